/*
 * Holds six public counters that are serialized to JSON under the keys 0, 1, 2, 4, 8 and 16. It
 * also offers two static device-feature checks whose answers are cached in static Boolean fields
 * after the first call.
 */
package app.blockpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class Counters {
   public long bucket0;
   public long bucket1;
   public long bucket2;
   public long bucket4;
   public long bucket8;
   public long bucket16;
   private static Boolean hasCnFeature;
   private static Boolean isWatchCache;
   public static Boolean cnFeatureCache;

   @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
   public static boolean isWatch(Context context) {
      // A null cache means the feature has not been checked yet; the first Context queried decides
      // the cached answer for the rest of the process.
      if (isWatchCache == null) {
         // Below API 20 the feature is not queried and the answer is false.
         boolean hasWatchFeature = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
         isWatchCache = hasWatchFeature;
      }

      return isWatchCache;
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public static boolean isCnDevice(Context context) {
      if (hasCnFeature == null) {
         // Below Lollipop the feature is not queried and the answer is false.
         boolean hasCn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context.getPackageManager().hasSystemFeature("cn.google");
         hasCnFeature = hasCn;
      }

      return hasCnFeature;
   }

   public final JSONObject toJson() throws JSONException {
      JSONObject obj = new JSONObject();

      obj.put("0", this.bucket0);
      obj.put("1", this.bucket1);
      obj.put("2", this.bucket2);
      obj.put("4", this.bucket4);
      obj.put("8", this.bucket8);
      obj.put("16", this.bucket16);
      return obj;
   }
}
