package app.blockpage;

/**
 * The process's lifecycle: the last event it went through.
 */
final class Lifecycle {
   private LifecycleEvent lastEvent;

   enum LifecycleEvent {
      ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP
   }

   final void handleEvent(LifecycleEvent event) {
      this.lastEvent = event;
   }

   final LifecycleEvent getLastEvent() {
      return lastEvent;
   }
}
