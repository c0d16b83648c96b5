/*
 * Declares two delegate interfaces, one for a connection being suspended or becoming ready and one
 * for a failed connection, and nothing else.
 */
package app.blockpage;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * The delegates that the connection adapters forward to.
 */
final class ConnectionHelper {

   private ConnectionHelper() {
   }

   interface ConnectionCallbacksDelegate {
      void onConnectionSuspended(int cause);

      void onConnectionReady(Bundle bundle);
   }

   interface ConnectionFailedDelegate {
      void onConnectionFailed(ConnectionResult result);
   }
}
