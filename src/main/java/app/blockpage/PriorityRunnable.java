/*
 * Wraps a task so that the thread running it has its priority set through android.os.Process
 * before the task starts.
 */
package app.blockpage;

final class PriorityRunnable implements Runnable {
   private final int priority;
   private final Runnable runnable;

   public PriorityRunnable(Runnable runnable, int priority) {
      this.runnable = runnable;
      this.priority = priority;
   }

   @Override
   public final void run() {
      android.os.Process.setThreadPriority(this.priority);
      this.runnable.run();
   }
}
