package app.blockpage;

import android.content.Context;
import android.content.Intent;

/**
 * Texts and intents shared by the notifications.
 */
public final class NotificationUtils
{
    private NotificationUtils()
    {
    }

    /**
     * The ticker announced when the notification with this ID is posted: the application's label.
     */
    public static String getTicker(Context context, int id, Object... params)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The intent that starts the application as its launcher icon does.
     */
    public static Intent getLaunchIntent(Context context)
    {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
