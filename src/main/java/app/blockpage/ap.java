package app.blockpage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Notification building blocks: a builder over Notification.Builder, a big-text style and an
 * action button.
 */
public final class ap
{
    public static final class Con
    {
        private final Notification.Builder builder;

        public Con(Context context, String channelId)
        {
            builder = new Notification.Builder(context, channelId);
        }

        /** Small icon. */
        public Con ˋ(int iconResId) { builder.setSmallIcon(iconResId); return this; }

        /** Title. */
        public Con ˊ(CharSequence title) { builder.setContentTitle(title); return this; }

        /** Ticker, read out by accessibility services. */
        public Con ˋ(CharSequence ticker) { builder.setTicker(ticker); return this; }

        /** App name, shown in the header as sub text. */
        public Con ˎ(CharSequence appName) { builder.setSubText(appName); return this; }

        /** Text. */
        public Con ˏ(CharSequence text) { builder.setContentText(text); return this; }

        /** Timestamp. */
        public Con ˋ(long when) { builder.setWhen(when); return this; }

        /** Priority. */
        public Con ˎ(int priority) { builder.setPriority(priority); return this; }

        /** Visibility on the lock screen. */
        public Con ˏ(int visibility) { builder.setVisibility(visibility); return this; }

        /** Style. */
        public Con ˏ(aux style) { builder.setStyle(style); return this; }

        /** Action button. */
        public Con ˊ(if_ action) { builder.addAction(action); return this; }

        /** Builds the notification. */
        public Notification ˊ() { return builder.build(); }
    }

    /** Big-text style. */
    public static final class aux extends Notification.BigTextStyle
    {
        public aux ˊ(CharSequence text) { bigText(text); return this; }
    }

    /** Action button with an icon, a title and the intent it sends. */
    public static final class if_ extends Notification.Action
    {
        public if_(int icon, CharSequence title, PendingIntent intent)
        {
            super(icon, title, intent);
        }
    }
}
