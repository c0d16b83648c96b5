/*
 * Counts values into fifteen bins: the first starts at 0, the next starts at 20, each later lower
 * bound doubles up to 163840, and the last bin is open-ended. Bins can be filled from a list,
 * merged from another histogram, and saved to or loaded from JSON, keyed by each bin's lower
 * bound. The class also finds the current process name by reading /proc/<pid>/cmdline and caches
 * both the name and the pid in static fields.
 */
package app.blockpage;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class LatencyHistogram {
   private long bin0;
   private long bin20;
   private long bin40;
   private long bin80;
   private long bin160;
   private long bin320;
   private long bin640;
   private long bin1280;
   private long bin2560;
   private long bin5120;
   private long bin10240;
   private long bin20480;
   private long bin40960;
   private long bin81920;
   private long bin163840;
   public static String cachedProcessName = null;
   public static int cachedPid = 0;

   @Nullable
   public static String getProcessName() {
      // Only a null name triggers a read, so a failed read is retried on the next call; a nonzero
      // cached pid is reused as it is.
      if (cachedProcessName == null) {
         if (cachedPid == 0) {
            cachedPid = android.os.Process.myPid();
         }

         cachedProcessName = readProcessName(cachedPid);
      }

      return cachedProcessName;
   }

   @Nullable
   public static String readProcessName(int pid) {
      // Zero and negative pids return null without touching the file system.
      if (pid <= 0) {
         return null;
      } else {
         BufferedReader reader = null;
         String cmdline = null;

         String result;
         try {
            String path = "/proc/" + pid + "/cmdline";
            reader = openReader(path);
            // Only the first line is read; trim() strips leading and trailing characters up to and
            // including space, which also removes trailing NUL bytes.
            cmdline = reader.readLine();
            if (cmdline != null) {
               result = cmdline.trim();
               return result;
            }

            // An empty file gives null here.
            result = cmdline;
         } catch (IOException e) {
            // A missing file or a read failure yields null, and the finally block still closes any
            // reader that was opened.
            return cmdline;
         } finally {
            if (reader != null) {
               try {
                  reader.close();
               } catch (IOException e) {
               }
            }

         }

         return result;
      }
   }

   /**
    * Every key must be present, because getLong throws JSONException for a missing or non-numeric
    * key; bins assigned before the failing key keep their new values.
    */
   public final void fromJson(JSONObject obj) throws JSONException {
      this.bin0 = obj.getLong("0");
      this.bin20 = obj.getLong("20");
      this.bin40 = obj.getLong("40");
      this.bin80 = obj.getLong("80");
      this.bin160 = obj.getLong("160");
      this.bin320 = obj.getLong("320");
      this.bin640 = obj.getLong("640");
      this.bin1280 = obj.getLong("1280");
      this.bin2560 = obj.getLong("2560");
      this.bin5120 = obj.getLong("5120");
      this.bin10240 = obj.getLong("10240");
      this.bin20480 = obj.getLong("20480");
      this.bin40960 = obj.getLong("40960");
      this.bin81920 = obj.getLong("81920");
      this.bin163840 = obj.getLong("163840");
   }

   public final void recordAll(List<Long> longValues) {
      Iterator<Long> iterator = longValues.iterator();

      while(iterator.hasNext()) {
         Long longValue = iterator.next();
         // Each element is unboxed here, so a null element throws NullPointerException.
         this.record(longValue);
      }

   }

   private void record(long value) {
      // From 20 upward each bin covers the range from its lower bound up to twice that bound; for
      // example, 100 fails the test below 80 and passes the test below 160, so bin80 counts it.
      // Negative values land in bin0, and values of 163840 or more land in the last bin.
      if (value < 20L) {
         ++this.bin0;
      } else if (value < 40L) {
         ++this.bin20;
      } else if (value < 80L) {
         ++this.bin40;
      } else if (value < 160L) {
         ++this.bin80;
      } else if (value < 320L) {
         ++this.bin160;
      } else if (value < 640L) {
         ++this.bin320;
      } else if (value < 1280L) {
         ++this.bin640;
      } else if (value < 2560L) {
         ++this.bin1280;
      } else if (value < 5120L) {
         ++this.bin2560;
      } else if (value < 10240L) {
         ++this.bin5120;
      } else if (value < 20480L) {
         ++this.bin10240;
      } else if (value < 40960L) {
         ++this.bin20480;
      } else if (value < 81920L) {
         ++this.bin40960;
      } else if (value < 163840L) {
         ++this.bin81920;
      } else {
         ++this.bin163840;
      }

   }

   /**
    * Adds the other histogram bin by bin and leaves the other histogram unchanged.
    */
   public final void merge(LatencyHistogram other) {
      this.bin0 += other.bin0;
      this.bin20 += other.bin20;
      this.bin40 += other.bin40;
      this.bin80 += other.bin80;
      this.bin160 += other.bin160;
      this.bin320 += other.bin320;
      this.bin640 += other.bin640;
      this.bin1280 += other.bin1280;
      this.bin2560 += other.bin2560;
      this.bin5120 += other.bin5120;
      this.bin10240 += other.bin10240;
      this.bin20480 += other.bin20480;
      this.bin40960 += other.bin40960;
      this.bin81920 += other.bin81920;
      this.bin163840 += other.bin163840;
   }

   public final JSONObject toJson() throws JSONException {
      JSONObject obj = new JSONObject();

      obj.put("0", this.bin0);
      obj.put("20", this.bin20);
      obj.put("40", this.bin40);
      obj.put("80", this.bin80);
      obj.put("160", this.bin160);
      obj.put("320", this.bin320);
      obj.put("640", this.bin640);
      obj.put("1280", this.bin1280);
      obj.put("2560", this.bin2560);
      obj.put("5120", this.bin5120);
      obj.put("10240", this.bin10240);
      obj.put("20480", this.bin20480);
      obj.put("40960", this.bin40960);
      obj.put("81920", this.bin81920);
      obj.put("163840", this.bin163840);
      return obj;
   }

   private static BufferedReader openReader(String path) throws FileNotFoundException {
      // Disk reads are allowed only while the file is opened, and the previous policy is restored
      // in finally even if the open throws.
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();

      BufferedReader reader;
      try {
         reader = new BufferedReader(new FileReader(path));
      } finally {
         StrictMode.setThreadPolicy(policy);
      }

      return reader;
   }
}
