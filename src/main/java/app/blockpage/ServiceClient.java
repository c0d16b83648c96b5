package app.blockpage;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * The callbacks a service client reports its connection through.
 */
final class ServiceClient {

   private ServiceClient() {
   }

   interface ConnectionCallbacks {
      void onConnectionSuspended(int cause);

      void onConnectionReady(Bundle bundle);
   }

   interface ConnectionFailedListener {
      void onConnectionFailed(ConnectionResult result);
   }
}
