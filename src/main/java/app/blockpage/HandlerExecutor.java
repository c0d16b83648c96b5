/*
 * Runs each submitted task by posting it to a Handler on the given Looper, so tasks run in order
 * on that looper's thread.
 */
package app.blockpage;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
   private final Handler handler;

   public HandlerExecutor(Looper looper) {
      this.handler = new Handler(looper);
   }

   @Override
   public final void execute(Runnable runnable) {
      this.handler.post(runnable);
   }
}
