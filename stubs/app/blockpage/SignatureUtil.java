/*
 * Stand-in for the Play services library's check of whether this device honours debug
 * certificates: only a debuggable build of this app does.
 */
package app.blockpage;

import android.content.Context;
import android.content.pm.ApplicationInfo;

final class SignatureUtil {

   private SignatureUtil() {
   }

   static boolean honorsDebugCertificates(Context context) {
      return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
   }
}
