package app.blockpage;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares one ConnectionState per binding request among its clients. A bind still pending after
 * timeoutMillis (message 1) is turned into a disconnect.
 */
final class ServiceManagerRef implements Handler.Callback {
   final Object lock = new Object();
   final Handler handler;
   final ServiceBinder serviceBinder = ServiceBinder.getInstance();
   final Context context;
   final long timeoutMillis;
   private final Map<BindingRequests.BindingListener, ConnectionState> states = new HashMap<>();

   ServiceManagerRef(Context context, long timeoutMillis) {
      this.context = context.getApplicationContext();
      this.timeoutMillis = timeoutMillis;
      this.handler = new Handler(Looper.getMainLooper(), this);
   }

   /**
    * Adds the connection to the request's shared binding and binds it if it is not bound yet. A
    * connection that joins a connected binding is told at once.
    */
   final boolean bind(BindingRequests.BindingListener request, ServiceConnection connection, String tag) {
      synchronized (lock) {
         ConnectionState state = states.get(request);
         if (state == null) {
            state = new ConnectionState(this, request);
            states.put(request, state);
         }
         state.addConnection(connection, tag);
         if (state.getState() == 1) {
            connection.onServiceConnected(state.getComponentName(), state.getBinder());
         }
         if (!state.isBound()) {
            state.bind(tag);
         }
         return state.isBound();
      }
   }

   /** Removes the connection; the last one to leave unbinds the service if it is bound. */
   final void unbind(BindingRequests.BindingListener request, ServiceConnection connection, String tag) {
      synchronized (lock) {
         ConnectionState state = states.get(request);
         if (state != null && state.hasConnection(connection)) {
            state.removeConnection(connection, tag);
            if (state.isConnectionsEmpty()) {
               if (state.isBound()) {
                  state.unbind(tag);
               }
               states.remove(request);
            }
         }
      }
   }

   @Override
   public boolean handleMessage(Message msg) {
      if (msg.what != 1) {
         return false;
      }
      synchronized (lock) {
         BindingRequests.BindingListener request = (BindingRequests.BindingListener) msg.obj;
         ConnectionState state = states.get(request);
         if (state != null && state.getState() == 3) {
            ComponentName name = state.getComponentName();
            state.onServiceDisconnected(name != null ? name : request.createIntent(context).getComponent());
         }
      }
      return true;
   }
}
