/*
 * Binds and unbinds services through a Context, and refuses to bind when the target component's
 * package is marked stopped. One lazily created instance is shared through double-checked locking
 * on a volatile field. bind() forwards to bindChecked with the Context's class name as the prefix.
 * noteBind and noteUnbind have empty bodies.
 */
package app.blockpage;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Collections;
import java.util.List;

public final class ServiceBinder {
   private static volatile ServiceBinder instance;
   private static final Object instanceLock = new Object();
   private final List<String> blockedPackages;
   private final List<String> blockedActions;
   private final List<String> blockedClasses;
   private final List<String> blockedIntents;

   public final boolean bindChecked(Context context, String prefix, Intent intent, ServiceConnection connection, int flags) {
      ComponentName componentName = intent.getComponent();
      boolean blocked;
      // An intent without an explicit component is never refused and goes straight to bindService.
      if (componentName == null) {
         blocked = false;
      } else {
         String packageName = componentName.getPackageName();
         // A package that is not installed counts as not stopped, because isPackageStopped returns
         // false on NameNotFoundException.
         blocked = UsageBuckets.isPackageStopped(context, packageName);
      }

      boolean result;
      // A refused bind returns false without calling bindService at all.
      if (blocked) {
         result = false;
      } else {
         result = context.bindService(intent, connection, flags);
      }

      return result;
   }

   private ServiceBinder() {
      this.blockedPackages = Collections.emptyList();
      this.blockedActions = Collections.emptyList();
      this.blockedClasses = Collections.emptyList();
      this.blockedIntents = Collections.emptyList();
   }

   public static ServiceBinder getInstance() {
      // The second null check under the lock means that only one instance is built, even when
      // threads race on the first call.
      if (instance == null) {
         synchronized(instanceLock) {
            if (instance == null) {
               instance = new ServiceBinder();
            }
         }
      }

      return instance;
   }

   @SuppressLint({"UntrackedBindService"})
   public final void unbind(Context context, ServiceConnection connection) {
      context.unbindService(connection);
   }

   public final boolean bind(Context context, Intent intent, ServiceConnection connection, int flags) {
      return this.bindChecked(context, context.getClass().getName(), intent, connection, flags);
   }

   public final void noteBind(Context context, ServiceConnection connection, String prefix, Intent intent) {
   }

   public final void noteUnbind(Context context, ServiceConnection connection) {
   }
}
