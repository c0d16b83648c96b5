/*
 * Tracks which activity of this process is in the foreground. The lifecycle callbacks write the
 * resumed activity's class name into a shared volatile field and clear it on pause.
 */
package app.blockpage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the name of the activity in front; registered once per process by AppInitProvider.
 */
final class ActivityTracker {
   static final AtomicBoolean initialized = new AtomicBoolean();
   /**
    * Null while no activity is resumed, for example between a pause and the next resume, or while
    * the app is in the background.
    */
   static volatile String resumedActivity;

   private ActivityTracker() {
   }

   static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
      @Override
      public void onActivityResumed(Activity activity) {
         resumedActivity = activity.getClass().getName();
      }

      @Override
      public void onActivityPaused(Activity activity) {
         // Android pauses the old activity before it resumes the next, so clearing here does not
         // wipe the name of the activity coming to the front.
         resumedActivity = null;
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
   }
}
