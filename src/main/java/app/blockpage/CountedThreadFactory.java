package app.blockpage;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads name[0], name[1] and so on. The counter is atomic and never reset.
 */
public final class CountedThreadFactory implements ThreadFactory {
   private final String name;
   private final int priority;
   private final AtomicInteger threadCount;
   private final ThreadFactory delegate;

   private CountedThreadFactory(String name, int priority) {
      this.threadCount = new AtomicInteger();
      this.delegate = Executors.defaultThreadFactory();
      if (name == null) {
         String message = String.valueOf("Name must not be null");
         throw new NullPointerException(message);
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
      String baseName = this.name;
      // getAndIncrement gives concurrent callers distinct indexes. After Integer.MAX_VALUE the
      // index wraps to negative.
      int index = this.threadCount.getAndIncrement();
      // The extra 13 cover the two brackets plus up to 11 digits, as in -2147483648.
      String name = (new StringBuilder(13 + String.valueOf(baseName).length())).append(baseName).append("[").append(index).append("]").toString();
      thread.setName(name);
      return thread;
   }
}
