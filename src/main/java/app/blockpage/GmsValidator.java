/*
 * Decides whether a calling uid may act as the com.google.android.gms package and whether that
 * installed package's signatures pass SignatureChecker. Each instance also carries six public
 * sample counters and its own StatsRecorder.
 */
package app.blockpage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class GmsValidator {
   public long sampleCount0;
   public long sampleCount1;
   public long sampleCount2;
   public long sampleCount3;
   public long sampleCount4;
   public long sampleCount5;
   public StatsRecorder statsRecorder;

   public GmsValidator() {
      this.statsRecorder = new StatsRecorder();
   }

   public static boolean isGoogleAppValid(Context context, int callingUid) {
      // Rejects the uid before any package lookup when AppContextHolder does not allow it for the
      // package.
      if (!AppContextHolder.instance.from(context).isPackageAllowed(callingUid, "com.google.android.gms")) {
         return false;
      } else {
         PackageManager pm = context.getPackageManager();

         PackageInfo pi;
         try {
            pi = pm.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
         } catch (PackageManager.NameNotFoundException e) {
            return false;
         }

         SignatureChecker checker = SignatureChecker.getInstance(context);
         if (pi != null) {
            // A pass with the flag set to false accepts at once; a pass with the flag set to true
            // counts only when the device honors debug certificates.
            if (SignatureChecker.isValid(pi, false)) {
               return true;
            }

            if (SignatureChecker.isValid(pi, true) && SignatureUtil.honorsDebugCertificates(checker.context)) {
               return true;
            }
         }

         return false;
      }
   }
}
