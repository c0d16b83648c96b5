/*
 * Tracks one bind to a service on behalf of a set of client ServiceConnections, and relays the
 * platform's connect and disconnect callbacks to every client in that set. bind() starts the bind
 * and queues handler message 1, keyed by the binding request, to fire after
 * serviceManager.timeoutMillis. A connect, a disconnect or an unbind removes that pending message.
 * The state moves to 3 on bind, to 1 on connect, and back to 2 on disconnect, unbind or a failed
 * bind. Both platform callbacks hold serviceManager.lock while they update the binder, the
 * component name and the state.
 */
package app.blockpage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class ConnectionState implements ServiceConnection {
   private ComponentName componentName;
   private IBinder binder;
   private final Set<ServiceConnection> connections;
   private boolean bound;
   private final BindingRequests.BindingListener bindingRequest;
   private final ServiceManagerRef serviceManager;
   /**
    * 2 means idle or disconnected and is the starting value, 3 means a bind is in flight, and 1
    * means the service is connected.
    */
   private int state;

   public ConnectionState(ServiceManagerRef serviceManager, BindingRequests.BindingListener bindingRequest) {
      this.serviceManager = serviceManager;
      this.bindingRequest = bindingRequest;
      this.connections = new HashSet<>();
      this.state = 2;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      synchronized(this.serviceManager.lock) {
         // Cancels the pending bind timeout so it cannot fire after the service has already
         // answered.
         this.serviceManager.handler.removeMessages(1, this.bindingRequest);
         this.binder = binder;
         this.componentName = name;
         // Replays the connect to every registered client with the same name and binder, so each
         // client sees the service as if it had bound directly.
         Iterator<ServiceConnection> iterator = this.connections.iterator();

         while(iterator.hasNext()) {
            ServiceConnection connection = iterator.next();
            connection.onServiceConnected(name, binder);
         }

         // The state becomes 1 only after every client has been notified.
         this.state = 1;
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      synchronized(this.serviceManager.lock) {
         this.serviceManager.handler.removeMessages(1, this.bindingRequest);
         // The binder is cleared, but the clients stay registered, so a later reconnect reaches
         // them again through onServiceConnected.
         this.binder = null;
         this.componentName = name;
         Iterator<ServiceConnection> iterator = this.connections.iterator();

         while(iterator.hasNext()) {
            ServiceConnection connection = iterator.next();
            connection.onServiceDisconnected(name);
         }

         this.state = 2;
      }
   }

   public final ComponentName getComponentName() {
      return this.componentName;
   }

   public final void removeConnection(ServiceConnection connection, String tag) {
      this.serviceManager.serviceBinder.noteUnbind(this.serviceManager.context, connection);
      this.connections.remove(connection);
   }

   public final boolean hasConnection(ServiceConnection connection) {
      return this.connections.contains(connection);
   }

   public final boolean isConnectionsEmpty() {
      return this.connections.isEmpty();
   }

   public final IBinder getBinder() {
      return this.binder;
   }

   public final void addConnection(ServiceConnection connection, String tag) {
      this.serviceManager.serviceBinder.noteBind(this.serviceManager.context, connection, tag, this.bindingRequest.createIntent(this.serviceManager.context));
      this.connections.add(connection);
   }

   public final void unbind(String tag) {
      // Cancels the timeout first so it cannot fire for a bind that is being torn down.
      this.serviceManager.handler.removeMessages(1, this.bindingRequest);
      this.serviceManager.serviceBinder.unbind(this.serviceManager.context, this);
      this.bound = false;
      this.state = 2;
   }

   public final boolean isBound() {
      return this.bound;
   }

   public final int getState() {
      return this.state;
   }

   public final void bind(String tag) {
      // Marked as in flight before bindChecked runs; a refused bind resets it to 2 below.
      this.state = 3;
      this.bound = this.serviceManager.serviceBinder.bindChecked(this.serviceManager.context, tag, this.bindingRequest.createIntent(this.serviceManager.context), this, this.bindingRequest.getFlags());
      if (this.bound) {
         // This is the timeout message that the callbacks and unbind remove by the same what (1)
         // and object.
         Message message = this.serviceManager.handler.obtainMessage(1, this.bindingRequest);
         this.serviceManager.handler.sendMessageDelayed(message, this.serviceManager.timeoutMillis);
      } else {
         this.state = 2;

         // A refused bind still calls unbindService on this connection, and the
         // IllegalArgumentException that unbindService throws for an unregistered connection is
         // swallowed.
         try {
            this.serviceManager.serviceBinder.unbind(this.serviceManager.context, this);
         } catch (IllegalArgumentException e) {
         }
      }

   }
}
