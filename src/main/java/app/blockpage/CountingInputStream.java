/*
 * Wraps a stream and adds every byte taken through single reads, bulk reads and skips to a public
 * counter.
 */
package app.blockpage;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read or skipped through it.
 */
public final class CountingInputStream extends FilterInputStream {
   public long bytesRead;

   public CountingInputStream(InputStream in) {
      super(in);
   }

   @Override
   public int read() throws IOException {
      int b = this.in.read();
      // -1 marks the end of the stream and is not counted.
      if (b != -1) {
         this.bytesRead++;
      }
      return b;
   }

   @Override
   public int read(byte[] b, int off, int len) throws IOException {
      int n = this.in.read(b, off, len);
      // Only positive results add; -1 at the end, or 0 for an empty request, leaves the tally as
      // it was.
      if (n > 0) {
         this.bytesRead += n;
      }
      return n;
   }

   @Override
   public long skip(long n) throws IOException {
      long skipped = this.in.skip(n);
      // Skipped bytes count as consumed.
      this.bytesRead += skipped;
      return skipped;
   }
}
