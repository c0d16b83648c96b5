/*
 * Forwards the service client's connection-suspended and connection-ready callbacks unchanged to a
 * ConnectionHelper delegate, so one callback interface can stand in for the other without extra
 * state.
 */
package app.blockpage;

import android.os.Bundle;

final class ConnectionCallbackAdapter implements ServiceClient.ConnectionCallbacks {
   private final ConnectionHelper.ConnectionCallbacksDelegate delegate;

   ConnectionCallbackAdapter(ConnectionHelper.ConnectionCallbacksDelegate delegate) {
      this.delegate = delegate;
   }

   @Override
   public final void onConnectionSuspended(int cause) {
      this.delegate.onConnectionSuspended(cause);
   }

   @Override
   public final void onConnectionReady(Bundle bundle) {
      this.delegate.onConnectionReady(bundle);
   }
}
