package app.blockpage;

import android.content.Context;

/**
 * Gives the application context of any context, and answers which packages a uid owns.
 */
final class AppContextHolder {
   static final AppContextHolder instance = new AppContextHolder();

   final Holder from(Context context) {
      return new Holder(context.getApplicationContext());
   }

   static final class Holder {
      final Context appContext;

      Holder(Context appContext) {
         this.appContext = appContext;
      }

      /** Whether the uid's packages include the package. */
      final boolean isPackageAllowed(int uid, String packageName) {
         String[] packages = appContext.getPackageManager().getPackagesForUid(uid);
         if (packages != null) {
            for (String each : packages) {
               if (each.equals(packageName)) {
                  return true;
               }
            }
         }
         return false;
      }
   }
}
