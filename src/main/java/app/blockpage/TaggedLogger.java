package app.blockpage;

import android.util.Log;

public final class TaggedLogger {
   private final String prefix;
   private final String tag;
   private final int logLevel;
   private final LogWriter logWriter;

   private TaggedLogger(String tag, String prefix) {
      this.prefix = prefix;
      this.tag = tag;
      this.logWriter = new LogWriter(tag, (byte)0);

      // find the lowest priority that is loggable for this tag
      int level;
      // Tests VERBOSE through ASSERT. If none is loggable, level ends one above ASSERT, which is
      // above every level tested.
      for(level = Log.VERBOSE; Log.ASSERT >= level && !Log.isLoggable(this.tag, level); ++level) {
      }

      this.logLevel = level;
   }

   public TaggedLogger(String tag, String... parts) {
      this(tag, "");
   }

   public final void logWarn(String message, Object... args) {
   }

   public final void logDebug(String message, Object... args) {
   }
}
