package app.blockpage;

/**
 * Writes a tagged logger's lines; the level byte is the lowest priority it writes.
 */
final class LogWriter {
   final String tag;
   final byte level;

   LogWriter(String tag, byte level) {
      this.tag = tag;
      this.level = level;
   }
}
