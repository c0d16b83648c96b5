/*
 * Creates threads from the platform default factory and names each one with the fixed name plus a
 * running index, such as "io[0]" and then "io[1]". Each task is wrapped so that it first sets the
 * thread priority. The public constructor fixes that priority at 0.
 */
package app.blockpage;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class CountedThreadFactory implements ThreadFactory {
   private final String name;
   private final int priority;
   private final AtomicInteger threadCount;
   private final ThreadFactory delegate;

   private CountedThreadFactory(String name, int priority) {
      this.threadCount = new AtomicInteger();
      this.delegate = Executors.defaultThreadFactory();
      if (name == null) {
         throw new NullPointerException("Name must not be null");
      } else {
         this.name = name;
         this.priority = priority;
      }
   }

   public CountedThreadFactory(String name) {
      this(name, 0);
   }

   @Override
   public final Thread newThread(Runnable runnable) {
      Thread thread = this.delegate.newThread(new PriorityRunnable(runnable, this.priority));
      // getAndIncrement gives each call a distinct index starting at 0, even when threads are
      // created concurrently.
      int index = this.threadCount.getAndIncrement();
      String name = this.name + "[" + index + "]";
      thread.setName(name);
      return thread;
   }
}
