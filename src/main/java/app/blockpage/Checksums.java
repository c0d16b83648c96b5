package app.blockpage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

/**
 * Checksums of installed packages.
 */
final class Checksums {

   private Checksums() {
   }

   /** The hash of the named package's signing certificates, or 0 when it is not installed. */
   @SuppressWarnings("deprecation")
   static int compute(Context context, String packageName) {
      try {
         Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
         return signatures == null ? 0 : Arrays.hashCode(signatures);
      } catch (PackageManager.NameNotFoundException e) {
         return 0;
      }
   }
}
