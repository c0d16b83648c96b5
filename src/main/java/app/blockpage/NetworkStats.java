/*
 * Groups query, byte, error and timeout counters with a round-trip-time LatencyHistogram, and
 * serializes them into one JSON object with the histogram nested under rtt_hist.
 */
package app.blockpage;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkStats {
   public long txBytes;
   public long rxBytes;
   public long queries;
   public long errors;
   public long timeouts;
   public LatencyHistogram rttHistogram;

   public NetworkStats() {
      this.rttHistogram = new LatencyHistogram();
   }

   public final JSONObject toJson() throws JSONException {
      JSONObject obj = new JSONObject();

      obj.put("queries", this.queries);
      obj.put("tx_bytes", this.txBytes);
      obj.put("rx_bytes", this.rxBytes);
      obj.put("errors", this.errors);
      obj.put("timeouts", this.timeouts);
      obj.put("rtt_hist", this.rttHistogram.toJson());
      return obj;
   }

   /**
    * True on API 15, Ice Cream Sandwich MR1, and later.
    */
   public static boolean isSupported() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
   }
}
