/*
 * Creates threads from the platform default factory and gives every thread the same fixed name.
 * Each task is wrapped so that it first sets the thread priority.
 */
package app.blockpage;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
   private final String name;
   private final int priority;
   private final ThreadFactory delegate;

   private NamedThreadFactory(String name, int priority) {
      this.delegate = Executors.defaultThreadFactory();
      if (name == null) {
         throw new NullPointerException("Name must not be null");
      } else {
         this.name = name;
         this.priority = priority;
      }
   }

   /**
    * The public constructor fixes the priority at 0, and a null name throws NullPointerException.
    */
   public NamedThreadFactory(String name) {
      this(name, 0);
   }

   @Override
   public final Thread newThread(Runnable runnable) {
      Thread thread = this.delegate.newThread(new PriorityRunnable(runnable, this.priority));
      thread.setName(this.name);
      return thread;
   }
}
