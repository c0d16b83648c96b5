/*
 * Keeps a process-wide enabled flag behind a started service. start sends an intent with a fixed
 * action and a boolean extra, onStartCommand copies that extra into the static field, and
 * isEnabled reads it back; binding is refused by returning null.
 */
package app.blockpage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AppControlStateService extends Service {

    /**
     * Static, so the value reads false until the first matching start command is handled, and it
     * is lost with the process.
     */
    private static boolean enabled;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, or any other action, leaves the flag unchanged.
        final String action = intent != null ? intent.getAction() : null;
        if (action != null && action.equals("3cb1b9d0-ce09-4aef-bf16-6e80a6eaf913")) {
            enabled = intent.getBooleanExtra("8aabdcd4-926f-4c7f-993a-5625c7b8ba06", false);
        }
        // The service is not recreated after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start(final Context context, final boolean enabled) {
        Intent intent = new Intent(context, AppControlStateService.class);
        intent.setAction("3cb1b9d0-ce09-4aef-bf16-6e80a6eaf913");
        intent.putExtra("8aabdcd4-926f-4c7f-993a-5625c7b8ba06", enabled);
        context.startService(intent);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
