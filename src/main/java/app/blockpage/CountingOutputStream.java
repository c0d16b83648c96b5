/*
 * Wraps a stream and adds to a public counter each byte written, counted after the underlying
 * write returns.
 */
package app.blockpage;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it.
 */
public final class CountingOutputStream extends FilterOutputStream {
   public long bytesWritten;

   public CountingOutputStream(OutputStream out) {
      super(out);
   }

   @Override
   public void write(int b) throws IOException {
      this.out.write(b);
      // Counted after the write, so a write that throws adds nothing.
      this.bytesWritten++;
   }

   @Override
   public void write(byte[] b, int off, int len) throws IOException {
      // One underlying call replaces the superclass's byte-by-byte loop; all len bytes are
      // counted.
      this.out.write(b, off, len);
      this.bytesWritten += len;
   }
}
