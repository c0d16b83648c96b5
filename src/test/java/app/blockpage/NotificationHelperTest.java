/*
 * Checks that NotificationHelper registers its notification channels, builds and posts a
 * notification for each negative id from that id's parameters, refuses unknown ids and wrong
 * argument counts, words the family-rules text from the time left and any restriction, and maps
 * notification types to channel ids. Robolectric's shadow NotificationManager is used to read back
 * posted notifications by id.
 */
package app.blockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    /**
     * Shared prefix of most of the channel ids checked below.
     */
    private static final String P = "com.telteno.z2.nc.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * A sorted set makes the comparison independent of the order in which channels come back.
     */
    private Set<String> channelIds() {
        final Set<String> ids = new TreeSet<>();
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            ids.add(channel.getId());
        }
        return ids;
    }

    /**
     * Returns the notification last posted under that id.
     */
    private Notification posted(int id) {
        return shadowOf(manager).getNotification(id);
    }

    private static String extra(Notification n, String key) {
        final CharSequence value = n.extras.getCharSequence(key);
        // An extra that was never set comes back as null.
        return value == null ? null : value.toString();
    }

    @Test
    public void constructorRegistersEveryChannelOnce() {
        new NotificationHelper(app);
        // The constructor registers ten channels: nine under the prefix and one other id.
        assertEquals(new TreeSet<>(Arrays.asList("com.telteno.ufo.2", P + "010.harmful_items",
                P + "020.family_rules_service", P + "030.family_rules_alerts", P + "040.installed_app_safe",
                P + "050.finder", P + "060.browsing", P + "080.banking", P + "090.lifecycle", P + "100.subscription")),
                channelIds());
        // Subscription notifications may show a badge, while banking ones may not.
        assertTrue(manager.getNotificationChannel(P + "100.subscription").canShowBadge());
        assertFalse(manager.getNotificationChannel(P + "080.banking").canShowBadge());

        // While the marker channel exists only recreate registers the set again.
        manager.deleteNotificationChannel(P + "080.banking");
        // Passing false leaves the deleted channel missing; passing true registers the full set
        // again.
        NotificationHelper.createNotificationChannels(app, false);
        assertFalse(channelIds().contains(P + "080.banking"));
        NotificationHelper.createNotificationChannels(app, true);
        assertTrue(channelIds().contains(P + "080.banking"));

    }

    @Test
    public void finderChannelOnlyWithFinderFlag() {
        // These resources report the finder feature flag as false and every other boolean
        // unchanged, so only finder support is switched off.
        final Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id != ProductFeature.FINDER.productResId && super.getBoolean(id);
            }
        };
        final Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        NotificationHelper.createNotificationChannels(context, false);
        assertFalse(channelIds().contains(P + "050.finder"));
        // Nine is the full set of ten without the finder channel.
        assertEquals(9, channelIds().size());
    }

    @Test
    public void showNotificationPostsWhatTheIdBuilds() {
        final NotificationHelper helper = new NotificationHelper(app);

        // Id -5 uses the same harmful-item string for title and text, cannot be cleared by the
        // user but cancels when tapped, and posts at high priority.
        assertTrue(helper.showNotification(-5));
        Notification n = posted(-5);
        assertEquals(P + "010.harmful_items", n.getChannelId());
        assertEquals(app.getString(R.string.app_is_harmful), extra(n, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.app_is_harmful), extra(n, Notification.EXTRA_TEXT));
        assertEquals("Acme Shield", extra(n, Notification.EXTRA_SUB_TEXT));
        assertEquals(app.getString(R.string.app_name), n.tickerText.toString());
        assertEquals(R.drawable.ic_wifi_black_24dp, n.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL, n.flags);
        assertEquals(Notification.PRIORITY_HIGH, n.priority);

        // Id -44 has no title, puts the action title in the sub text and the consent body in the
        // big text, and its first action carries a package: data URI for the app.
        assertTrue(helper.showNotification(-44));
        n = posted(-44);
        assertEquals(P + "060.browsing", n.getChannelId());
        assertNull(extra(n, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.trusted_chrome_notification_action_title), extra(n, Notification.EXTRA_SUB_TEXT));
        assertEquals(app.getString(R.string.user_consent_body), extra(n, Notification.EXTRA_BIG_TEXT));
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
        assertEquals(app.getString(R.string.remove_actions_link), n.actions[0].title.toString());
        assertEquals("package:com.telteno.ms", shadowOf(n.actions[0].actionIntent).getSavedIntent().getDataString());

        // Ongoing, at the starting priority, with the browser named in the text.
        assertTrue(helper.showNotification(-13));
        n = posted(-13);
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags);
        assertEquals(Notification.PRIORITY_DEFAULT, n.priority);
        assertEquals(app.getString(R.string.trusted_chrome_notification_text_catch, "Acme Navigator"), extra(n, Notification.EXTRA_TEXT));

        final PushNotificationMessage message = new PushNotificationMessage();
        message.title = "Offer";
        message.text = "Half price";
        // Id -48 takes a push message and a second argument; the message title becomes the sub
        // text and the message text the text.
        assertTrue(helper.showNotification(-48, message, null));
        n = posted(-48);
        assertEquals("Offer", extra(n, Notification.EXTRA_SUB_TEXT));
        assertEquals("Half price", extra(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void expiredSessionLaunchesTheAppOnlyOnce() {
        final NotificationHelper helper = new NotificationHelper(app);
        // The first expired-session notification also starts the runtime permissions activity; a
        // second one is posted without starting it again.
        assertTrue(helper.showNotification(-20));
        assertEquals("com.telteno.ms.ui.RuntimePermissionsActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.notification_expired_session_title), extra(posted(-20), Notification.EXTRA_TITLE));
        assertTrue(helper.showNotification(-20));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showNotificationRefusesUnknownIdsAndWrongParameterCounts() {
        final NotificationHelper helper = new NotificationHelper(app);
        // Id -1 is unknown, -3, -12 and -48 get the wrong number of arguments, and a helper built
        // with a null context cannot post; none of these posts anything.
        assertFalse(helper.showNotification(-1));
        assertFalse(helper.showNotification(-3, "one"));
        assertFalse(helper.showNotification(-12, "a", "b"));
        assertFalse(helper.showNotification(-48, new PushNotificationMessage()));
        assertFalse(new NotificationHelper(null).showNotification(-27));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void familyRulesTextFollowsRemainingTimeAndRestriction() {
        final NotificationHelper helper = new NotificationHelper(app);
        // 5,400,000 ms is 90 minutes, shown as "1 h 30 min"; the last argument marks the time
        // limit as active.
        helper.showNotification(-45, 5_400_000, true, false, null, true);
        Notification n = posted(-45);
        assertEquals("1 h 30 min left today", extra(n, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.family_rules_title), extra(n, Notification.EXTRA_SUB_TEXT));
        assertEquals(P + "020.family_rules_service", n.getChannelId());

        // 3,600,000 ms shows as "1 h" with no minutes part, and 59,999 ms, just under a minute,
        // rounds down to "0 min".
        helper.showNotification(-45, 3_600_000, true, false, null, true);
        assertEquals("1 h left today", extra(posted(-45), Notification.EXTRA_TEXT));
        helper.showNotification(-45, 59_999, true, false, null, true);
        assertEquals("0 min left today", extra(posted(-45), Notification.EXTRA_TEXT));
        // Without an active time limit the default text stays.
        helper.showNotification(-45, 59_999, true, false, null, false);
        assertEquals(app.getString(R.string.user_consent_body), extra(posted(-45), Notification.EXTRA_TEXT));

        // Signed in, an active restriction wins over the time left and moves to the alerts channel.
        ApplicationSettings.getSettings().put(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING, true);
        helper.showNotification(-45, 5_400_000, true, true, "Games", true);
        n = posted(-45);
        assertEquals("Restricted: Games", extra(n, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.family_rules_title_signed_in), extra(n, Notification.EXTRA_SUB_TEXT));
        assertEquals(P + "030.family_rules_alerts", n.getChannelId());
    }

    @Test
    public void channelIdForEachNotificationType() {
        // App notifications have no channel, so the lookup gives null.
        assertNull(NotificationHelper.getChannelId(FsmsNotification.SHOW_APP_NOTIFICATIONS));
        assertEquals(P + "060.browsing", NotificationHelper.getChannelId(FsmsNotification.SHOW_BROWSER_ENFORCEMENT_NOTIFICATION));
        assertEquals("com.telteno.z2.nc070.wifi", NotificationHelper.getChannelId(FsmsNotification.SHOW_WIFI_WARN_NOTIFICATION));
        assertEquals(P + "080.banking", NotificationHelper.getChannelId(FsmsNotification.SHOW_TRUSTED_BANKING_SITE_NOTIFICATION));
        assertEquals(P + "090.lifecycle", NotificationHelper.getChannelId(FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION));
        assertEquals(P + "040.installed_app_safe", NotificationHelper.getChannelId(FsmsNotification.SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION));
    }
}
