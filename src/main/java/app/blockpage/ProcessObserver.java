/*
 * Turns activity callbacks into process-wide lifecycle events by counting started and resumed
 * activities. A count rising from 0 to 1 fires ON_START or ON_RESUME, and a count falling back to
 * 0 fires ON_PAUSE or ON_STOP, so switching between two activities produces no event. The
 * callbacks take effect only once registered with an Application.
 */
package app.blockpage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * Moves the process lifecycle as its activities come and go: started while any activity is
 * started, resumed while any is resumed.
 */
final class ProcessObserver {
   static final ProcessObserver INSTANCE = new ProcessObserver();
   final Lifecycle lifecycle = new Lifecycle();
   Handler handler;
   /**
    * Activities between onActivityStarted and onActivityStopped; resumedCount likewise counts
    * activities between resume and pause.
    */
   private int startedCount;
   private int resumedCount;

   static final class ObserverCallbacks implements Application.ActivityLifecycleCallbacks {
      private final ProcessObserver observer;

      ObserverCallbacks(ProcessObserver observer) {
         this.observer = observer;
      }

      @Override
      public void onActivityStarted(Activity activity) {
         // Post-increment tests the old count: the first activity (0 to 1) fires ON_START, while a
         // second one (1 to 2) fires nothing.
         if (observer.startedCount++ == 0) {
            observer.lifecycle.handleEvent(Lifecycle.LifecycleEvent.ON_START);
         }
      }

      @Override
      public void onActivityResumed(Activity activity) {
         if (observer.resumedCount++ == 0) {
            observer.lifecycle.handleEvent(Lifecycle.LifecycleEvent.ON_RESUME);
         }
      }

      @Override
      public void onActivityPaused(Activity activity) {
         // Pre-decrement tests the new count, so ON_PAUSE fires only when the last resumed
         // activity pauses.
         if (--observer.resumedCount == 0) {
            observer.lifecycle.handleEvent(Lifecycle.LifecycleEvent.ON_PAUSE);
         }
      }

      @Override
      public void onActivityStopped(Activity activity) {
         // ON_STOP fires only when the last started activity stops (1 to 0).
         if (--observer.startedCount == 0) {
            observer.lifecycle.handleEvent(Lifecycle.LifecycleEvent.ON_STOP);
         }
      }

      /**
       * Creation, state saving and destruction leave both counts unchanged.
       */
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
   }
}
