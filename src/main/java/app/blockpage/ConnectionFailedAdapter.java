/*
 * Adapts the service client's connection-failure listener to a ConnectionHelper delegate, passing
 * each ConnectionResult straight through with no filtering and no state of its own.
 */
package app.blockpage;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionFailedAdapter implements ServiceClient.ConnectionFailedListener {
   private final ConnectionHelper.ConnectionFailedDelegate connectionCallback;

   ConnectionFailedAdapter(ConnectionHelper.ConnectionFailedDelegate connectionCallback) {
      this.connectionCallback = connectionCallback;
   }

   @Override
   public final void onConnectionFailed(ConnectionResult result) {
      this.connectionCallback.onConnectionFailed(result);
   }
}
