package app.blockpage;

import android.app.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * What one notification shows, filled by NotificationHelper's builders and turned into a
 * Notification by buildNotification.
 */
public final class NotificationData
{
    public String title = null;
    public String text = null;
    public String appName = null;
    public String ticker = null;
    public String bigText = null;
    public String channelId = null;
    public int iconResId = R.drawable.ic_notification;
    public int flags = 0;
    @SuppressWarnings("deprecation")
    public int priority = Notification.PRIORITY_DEFAULT;
    public final List<Notification.Action> actions = new ArrayList<Notification.Action>();
}
