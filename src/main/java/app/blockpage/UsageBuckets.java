/*
 * Holds six public counters that are saved to JSON under the keys 0, 28, 52, 76, 124 and 172. It
 * also offers two static PackageManager lookups made through the application context obtained from
 * AppContextHolder.
 */
package app.blockpage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageBuckets {
   public long bin0;
   public long bin28;
   public long bin52;
   public long bin76;
   public long bin124;
   public long bin172;

   /**
    * Returns null when the package is not installed; otherwise the result is fetched with
    * meta-data included.
    */
   public static PackageInfo getPackageInfo(Context context, String packageName) {
      try {
         return AppContextHolder.instance.from(context).appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }

   /**
    * True only for an installed package whose FLAG_STOPPED bit is set; a missing package reports
    * false, which lets ServiceBinder go ahead with the bind.
    */
   public static boolean isPackageStopped(Context context, String packageName) {
      try {
         ApplicationInfo appInfo = AppContextHolder.instance.from(context).appContext.getPackageManager().getApplicationInfo(packageName, 0);
         return (appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   public final JSONObject toJson() throws JSONException {
      JSONObject obj = new JSONObject();

      obj.put("0", this.bin0);
      obj.put("28", this.bin28);
      obj.put("52", this.bin52);
      obj.put("76", this.bin76);
      obj.put("124", this.bin124);
      obj.put("172", this.bin172);
      return obj;
   }
}
