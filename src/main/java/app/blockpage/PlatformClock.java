/*
 * Implements Clock with the system clocks: System.nanoTime, wall-clock milliseconds, and
 * milliseconds since boot from SystemClock. The private constructor leaves one shared instance.
 */
package app.blockpage;

import android.os.SystemClock;

public final class PlatformClock implements Clock {
   public static final PlatformClock instance = new PlatformClock();

   private PlatformClock() {
   }

   public static Clock getInstance() {
      return instance;
   }

   @Override
   public final long nanos() {
      return System.nanoTime();
   }

   @Override
   public final long currentMillis() {
      return System.currentTimeMillis();
   }

   @Override
   public final long elapsedRealtime() {
      return SystemClock.elapsedRealtime();
   }
}
