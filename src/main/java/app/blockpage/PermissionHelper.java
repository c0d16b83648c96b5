package app.blockpage;

import android.app.Activity;

/**
 * Runtime permission requests. The result comes back to the activity's onRequestPermissionsResult
 * with the request code given.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
