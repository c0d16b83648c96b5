/*
 * Builds and posts the app's status notifications. Channel setup runs first, from the constructor
 * or a direct call, so that later notifications have a channel to go to. showNotification turns an
 * integer id into a NotificationData through the createNotificationData dispatch switch, then adds
 * a ticker, fills in a default sub-text, applies flags and priority for that id, builds the
 * Notification and posts it under the same id. The create methods each fill a fresh
 * NotificationData with a title, sub-text, body and channel id. Some of them also add actions or,
 * in one case, launch an activity and write a setting.
 */
package app.blockpage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.ui.PasswordVerificationActivity;

import java.util.List;

/**
 * Instances hold the context and notification manager that the create methods and showNotification
 * need. The channel code and getChannelId are static and can be used without an instance.
 */
public final class NotificationHelper
{
    /**
     * May be null. Most create methods check it and return null, so showNotification then posts
     * nothing and returns false.
     */
    public Context context = null;
    /**
     * Set only when the constructor gets a non-null context. showNotification calls it without a
     * check, so it must be set whenever a create method returns data.
     */
    public NotificationManager notificationManager = null;
    
    /**
     * Five fixed int keys numbered 1 to 5: signed in, time limit, enabled, name and alert.
     * values() hands out the full set in that order.
     */
    public static final class NotificationArgs
    {
        public static final int ARG_SIGNED_IN = 1;
        public static final int ARG_TIME_LIMIT = 2;
        public static final int ARG_ENABLED = 3;
        public static final int ARG_NAME = 4;
        public static final int ARG_ALERT = 5;
        
        /**
         * Holds the order that values() reports. A new constant must be added here as well, or
         * values() will not include it.
         */
        private static final int[] ALL_ARGS = { ARG_SIGNED_IN, ARG_TIME_LIMIT, ARG_ENABLED, ARG_NAME, ARG_ALERT, };
        
        public static int[] values()
        {
            // Returns a copy, so a caller that changes the returned array cannot change the shared
            // ALL_ARGS seen by later callers.
            return ALL_ARGS.clone();
        }
        
        /**
         * A protected no-argument constructor, so the class is used through its static members.
         */
        protected NotificationArgs() 
        {
        }
    }

    /**
     * With a non-null context this looks up the system notification manager and makes sure the
     * channels exist before any notification is posted. With a null context both steps are skipped
     * and notificationManager stays null.
     */
    public NotificationHelper(Context context)
    {
        this.context = context;
        
        if(this.context != null)
        {
            this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
            // Passing false means channels are only created when the family rules service channel
            // is missing. Calling this from every construction costs only a lookup once the
            // channels exist.
            createNotificationChannels(context, false);
        }
    }

    /**
     * Creates the app's notification channels on API 26 and later. If either of two older channel
     * ids is present, it first deletes every channel the app owns. It then creates the full set
     * when the family rules service channel is missing or recreate is true. Passing recreate as
     * true re-runs every createNotificationChannel call; for a channel that already exists this
     * updates its user-visible name, for example after a locale change.
     */
    public static void createNotificationChannels(Context context, boolean recreate)
    {
        String des;
        
        // Below API 26 there are no channels, so the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Each check is a lookup by id that returns null when the channel is absent. Finding
            // either older id triggers the full reset below.
            final boolean hasDeprecatedDefaultChannel = manager.getNotificationChannel("com.f-secure.safe.notification.channel.default") != null;
            final boolean hasDeprecatedHarmfulItemsChannel = manager.getNotificationChannel("com.telteno.z.safe.notification.channel.010.harmful_items") != null;
            
            if (hasDeprecatedDefaultChannel || hasDeprecatedHarmfulItemsChannel)
            {
                // The list is read before the loop starts, so deleting channels while walking it
                // does not affect the iteration.
                final List<NotificationChannel> channels = manager.getNotificationChannels();
                // Delete all channels (this also deletes all related notifications)
                for (NotificationChannel c : channels)
                {
                    manager.deleteNotificationChannel(c.getId());
                }
            }
            
            
            // The family rules service channel stands in for the whole set, because every channel
            // except finder is created in the same pass. If that channel is deleted by itself, the
            // next call recreates all of them.
            if (manager.getNotificationChannel("com.telteno.z2.nc.020.family_rules_service") == null || recreate)
            {
                // Each channel takes its name from a string resource read from the given context,
                // so the names follow that context's locale.
                des = context.getString(R.string.notification_channel_default);
                String channelId = "com.telteno.ufo.2";
                
                NotificationChannel ufoDefaultChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // This default channel has low importance and shows no launcher badge.
                    // createChannelNotification posts to this id.
                    ufoDefaultChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                    ufoDefaultChannel.setShowBadge(false);
                }
                else
                {
                    ufoDefaultChannel = null;
                }
    
                // Creating a channel whose id already exists does not duplicate it. This is what
                // lets recreate=true run the same calls again.
                manager.createNotificationChannel(ufoDefaultChannel);
                
                des = context.getString(R.string.notification_channel_harmful_items);
                channelId = "com.telteno.z2.nc.010.harmful_items";
    
                NotificationChannel ufoHarmfulItemsChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // Harmful items use default importance rather than low, so these notifications
                    // are more intrusive than most; showNotification also forces the harmful-app
                    // notification (-5) onto this channel with high priority.
                    ufoHarmfulItemsChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_DEFAULT);
                    ufoHarmfulItemsChannel.setShowBadge(false);
                }
                else
                {
                    ufoHarmfulItemsChannel = null;
                }
                manager.createNotificationChannel(ufoHarmfulItemsChannel);
    
                des = context.getString(R.string.notification_channel_family_rules_service);
                channelId = "com.telteno.z2.nc.020.family_rules_service";
    
                NotificationChannel familyRulesServiceChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The service channel has low importance, for status text such as time left.
                    // Alerts about restrictions and exhausted time go to the separate
                    // default-importance alerts channel below.
                    familyRulesServiceChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                    familyRulesServiceChannel.setShowBadge(false);
                }
                else
                {
                    familyRulesServiceChannel = null;
                }
                manager.createNotificationChannel(familyRulesServiceChannel);
                
                des = context.getString(R.string.notification_channel_family_rules_alerts);
                channelId = "com.telteno.z2.nc.030.family_rules_alerts";
                
                NotificationChannel familyRulesAlertsChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // Family rules alerts use default importance. createNotificationByType moves
                    // id -45 here when a restriction is active or the time limit is reached.
                    familyRulesAlertsChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_DEFAULT);
                    familyRulesAlertsChannel.setShowBadge(false);
                }
                else
                {
                    familyRulesAlertsChannel = null;
                }
                manager.createNotificationChannel(familyRulesAlertsChannel);
    
                des = context.getString(R.string.notification_channel_installed_app_safe);
                channelId = "com.telteno.z2.nc.040.installed_app_safe";
    
                NotificationChannel installedAppSafeChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The installed-app channel gets ids -26, -10 and -7 through overrides in
                    // createNotificationData, and id -23 is not among them.
                    installedAppSafeChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                    installedAppSafeChannel.setShowBadge(false);
                }
                else
                {
                    installedAppSafeChannel = null;
                }
                manager.createNotificationChannel(installedAppSafeChannel);
                
                // Finder space will be initialized only with product flavor
                {
                    // The finder channel is created only when one of these two boolean resources
                    // is true. Anything that posts to the finder channel relies on that resource
                    // setting.
                    if (context.getResources().getBoolean(ProductFeature.FINDER.productResId) ||
                            context.getResources().getBoolean(ProductFeature.FINDER.fullResId) )
                    {
                        des = context.getString(R.string.notification_channel_finder);
                        channelId = "com.telteno.z2.nc.050.finder";
                        
                        NotificationChannel finderChannel;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            finderChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                            finderChannel.setShowBadge(false);
                        }
                        else
                        {
                            finderChannel = null;
                        }
                        manager.createNotificationChannel(finderChannel);
                    }
                }
    
                des = context.getString(R.string.notification_channel_fraasahelper_browsing);
                channelId = "com.telteno.z2.nc.060.browsing";
    
                NotificationChannel browsingChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The browsing channel receives ids -13, -14 and -44, and getChannelId also
                    // maps the browser enforcement type here.
                    browsingChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                    browsingChannel.setShowBadge(false);
                }
                else
                {
                    browsingChannel = null;
                }
    
                manager.createNotificationChannel(browsingChannel);
                
                MobileSecurityApplication.getInstance();
                {
                    // Unlike the finder block above, the banking channel is created with no
                    // condition, in the same pass as the others.
                    des = context.getString(R.string.notification_channel_bankingintegrity);
                    channelId = "com.telteno.z2.nc.080.banking";
                
                    NotificationChannel bankingChannel;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        bankingChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                        bankingChannel.setShowBadge(false);
                    }
                    else
                    {
                        bankingChannel = null;
                    }
                
                    manager.createNotificationChannel(bankingChannel);
                }
    
                des = context.getString(R.string.notification_channel_lifecycle);
                channelId = "com.telteno.z2.nc.090.lifecycle";
    
                NotificationChannel lifecycleChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The lifecycle channel is the most shared one: detail, push, lifecycle and
                    // several message notifications all post here.
                    lifecycleChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                    lifecycleChannel.setShowBadge(false);
                }
                else
                {
                    lifecycleChannel = null;
                }
    
                manager.createNotificationChannel(lifecycleChannel);
    
                des = context.getString(R.string.notification_channel_subscription);
                channelId = "com.telteno.z2.nc.100.subscription";
                
                NotificationChannel subscriptionChannel;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    subscriptionChannel = new NotificationChannel(channelId, des, NotificationManager.IMPORTANCE_LOW);
                    // Among the channels created here, only the subscription channel shows a
                    // launcher badge.
                    subscriptionChannel.setShowBadge(true);
                }
                else
                {
                    subscriptionChannel = null;
                }
                
                manager.createNotificationChannel(subscriptionChannel);
            }
        }
    }

    /**
     * Returns channel id for predefined notification item, or null if the item
     * has no dedicated channel.
     * 
     * @param type of notification item
     * 
     * @return channel id
     */
    public static String getChannelId(FsmsNotification type)
    {
        // Starts as null, which is the answer for SHOW_APP_NOTIFICATIONS and for any enum constant
        // the switch does not list.
        String channel_id = null;
        
        // Switching on a null type throws a NullPointerException, so callers must pass a real
        // constant.
        switch(type)
        {
            case SHOW_APP_NOTIFICATIONS:
                channel_id = null;
                break;
                
            case SHOW_BROWSER_ENFORCEMENT_NOTIFICATION:
                channel_id = "com.telteno.z2.nc.060.browsing";
                break;

            case SHOW_WIFI_WARN_NOTIFICATION:
                channel_id = "com.telteno.z2.nc070.wifi";
                break;

            case SHOW_TRUSTED_BANKING_SITE_NOTIFICATION:
                channel_id = "com.telteno.z2.nc.080.banking";
                break;

            case SHOW_IN_APP_PUSH_NOTIFICATION:
                channel_id = "com.telteno.z2.nc.090.lifecycle";
                break;
                
            case SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION:
                channel_id = "com.telteno.z2.nc.040.installed_app_safe";
                break;
        }
        
        return channel_id;
    }

    /**
     * Returns true only when a NotificationData was produced and posted. Posting uses
     * notificationId as the system notification id, so showing the same id again replaces the
     * earlier notification instead of adding a second one.
     */
    public final boolean showNotification(int notificationId, Object... params)
    {
        boolean showNotification = false;
        // Returns null for unlisted ids such as -1, -16 or -28, and for most ids when context is
        // null or the argument count is wrong. In those cases nothing is posted.
        NotificationData nd = createNotificationData(notificationId, params);
        
        if(nd != null)
        {
            // Id -5, the harmful-app notification, gets a dedicated small icon. The other ids keep
            // the icon that NotificationData starts with.
            if (notificationId == -5)
            {
                nd.iconResId = R.drawable.ic_wifi_black_24dp;
            }
            
            // Several create methods put a heading or a message title into appName, and the push
            // path may leave it null or empty. This step falls back to the fixed product name so
            // the sub-text is never blank.
            if(nd.appName == null || nd.appName.length() == 0)
            {
                nd.appName = "Acme Shield";
            }

            // The ticker is worked out from the same id and parameters, separately from the create
            // methods.
            nd.ticker = NotificationUtils.getTicker(context, notificationId, params);            
            // Must run before buildNotification, because the builder reads nd.priority. Flags are
            // set here too, but they are applied only after the build.
            applyNotificationFlags(nd, notificationId);
            Notification notification = buildNotification(nd);
            // Replaces whatever flags the builder computed with exactly the set chosen by
            // applyNotificationFlags. Without this, the no-clear, ongoing and insistent choices
            // would not take effect.
            notification.flags = nd.flags;
            notificationManager.notify(notificationId, notification);
            showNotification = true;
        }
        
        return showNotification;
    }
    
    /**
     * Builds notification from priorly filled NotificationData style pattern. 
     * 
     * @param notificationData
     * @return Notification
     */
    public final Notification buildNotification(NotificationData notificationData)
    {
        // Copies one NotificationData onto a builder bound to its channel id. The channel-aware
        // builder constructor is available from API 26 on, which matches the API 26 check in the
        // channel setup.
        Notification.Builder builder = new Notification.Builder(context, notificationData.channelId);
        
        builder.setSmallIcon(notificationData.iconResId);
        builder.setContentTitle(notificationData.title);
        builder.setTicker(notificationData.ticker);
        builder.setSubText(notificationData.appName);
        builder.setContentText(notificationData.text);
        // The time shown is the moment of building, not when the underlying event happened.
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(notificationData.priority);
        // Secret visibility keeps these notifications off the lock screen.
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        // When bigText is set, the expanded view shows the longer text while the collapsed view
        // still shows text. Leaving it null keeps the default style.
        if(notificationData.bigText != null)
        {
            builder.setStyle(new Notification.BigTextStyle().bigText(notificationData.bigText));
        }
        // The actions list must not be null. Only createNotificationByType adds to it, for ids -45
        // and -44.
        for (Notification.Action action : notificationData.actions)
        {
            builder.addAction(action);
        }
        
        return builder.build();
    }

    /**
     * Updates flags for notification settings based on predefined notification type
     * @param nd
     * @param notificationId
     */
    private static void applyNotificationFlags(NotificationData nd, int notificationId)
    {
        // Every id gets its flags replaced by one fixed set. Priority is changed only for -47, -5
        // and the default branch, so other ids keep the priority NotificationData starts with.
        // Example: id -5 ends with no-clear plus auto-cancel and high priority, and ids that are
        // not listed, such as -52 or -48, end with auto-cancel and high priority.
        switch(notificationId)
        {
            case -51:
            case -50:
            case -49:
            {
                // The lifecycle notice, lifecycle alert and subscription prompt cannot be cleared
                // by the user's clear-all action.
                nd.flags = Notification.FLAG_NO_CLEAR;
                break;
            }
            case -47:
            case -5:
            {
                nd.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
                nd.priority = Notification.PRIORITY_HIGH;
                break;
            }
            case -41:
            case -30:
            case -27:
            case -10:
            case -7:
            {
                // These ids disappear when the user taps them and keep their existing priority.
                nd.flags = Notification.FLAG_AUTO_CANCEL;
                break;
            }
            case -18:
            {
                // Insistent makes the sound repeat until the user responds. This is used for the
                // lifecycle text notification, id -18.
                nd.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                break;
            }
            case -14:
            case -13:
            {
                // The two browsing notifications, -13 and -14, stay in place as ongoing events.
                nd.flags = Notification.FLAG_ONGOING_EVENT;
                break;
            }
            case -9:
            case -6:
            {
                // The sdcard purge and SMS scan failure notifications combine all three
                // behaviours: ongoing, no clear-all, and removal on tap.
                nd.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
                break;
            }
            default:
            {
                nd.flags = Notification.FLAG_AUTO_CANCEL;
                nd.priority = Notification.PRIORITY_HIGH;
                break;
            }
        }
    }

    /**
     * A dispatch table from notification id to the create method that builds its data. Ids not
     * listed fall through and return null. The params go on only to the methods that read them,
     * and each of those checks the count it expects.
     */
    public final NotificationData createNotificationData(int notificationId, Object... params)
    {
        NotificationData nd = null;
        
        switch(notificationId)
        {
            case -52:   nd = createLifecycleReminderNotification();                                         break;
            case -51:   nd = createLifecycleNoticeNotification();                                           break;
            case -50:   nd = createLifecycleAlertNotification();                                            break;
            case -49:   nd = createSubscriptionPromptNotification();                                        break;
            case -48:   nd = createPushNotification(params);                                                break;
            case -47:
            case -46:
            case -45:
            case -44:
            // These five ids share one builder that branches on the id again, and they are passed
            // the full params.
            case -23:   nd = createNotificationByType(notificationId, params);                              break;
            case -43:   nd = createSubscriptionMessageNotification();                                       break;
            case -42:   nd = createLifecycleMessageNotification();                                          break;
            case -41:   nd = createBankingNotification();                                                   break;
            case -33:   nd = createSubscriptionRenewalNotification();                                       break;
            case -32:   nd = createSubscriptionExpiryNotification();                                        break;
            case -31:   nd = createSubscriptionWarningNotification();                                       break;
            case -30:   nd = createLifecycleNotification();                                                 break;
            case -29:   nd = createFinderNotification(params);                                              break;
            case -27:   nd = createDefaultNotification();                                                   break;
            case -26:   nd = createChannelNotification(R.string.app_is_safe_notification_title);
                        // Cases -26, -10, -7 and -5 use the generic builder and then override its
                        // default channel. They dereference the result right away, so they rely on
                        // context being non-null.
                        nd.channelId = "com.telteno.z2.nc.040.installed_app_safe";                          break;
            case -25:   nd = createChannelNotification(R.string.page_always_on_vpn_notification_title);     break;
            case -24:   nd = createChannelNotification(R.string.safe_status_item_os_update_available);      break;
            case -22:   nd = createSubscriptionNotification();                                              break;
            case -20:   nd = createExpiredSessionNotification();                                            break;
            case -19:   nd = createSafeStatusNotification();                                                break;
            case -18:   nd = createLifecycleTextNotification(params);                                       break;
            case -15:   nd = createAppInfoNotification();                                                   break;
            case -14:
            case -13:   nd = createBrowsingNotification(notificationId);                                    break;
            // For the single-argument forms, params[0] becomes the format argument of the string
            // resource. Any other count makes createChannelNotification return null.
            case -12:   nd = createChannelNotification(R.string.app_retrieving_data, params);               break;
            case -11:   nd = createChannelNotification(R.string.launch_browsecure_nopage);                  break;
            case -10:   nd = createChannelNotification(R.string.app_installed_upem, params);
                        nd.channelId = "com.telteno.z2.nc.040.installed_app_safe";                          break;
            case -9:    nd = createChannelNotification(R.string.msg_purge_sdcard_toast);                    break;
            case -8:    nd = createChannelNotification(R.string.toast_for_new_breach, params);              break;
            case -7:    nd = createChannelNotification(R.string.app_installed_upem, params);
                        nd.channelId = "com.telteno.z2.nc.040.installed_app_safe";                          break;
            case -6:    nd = createChannelNotification(R.string.int3_scanning_sms_failed_message_popup, params);
                                                                                                            break;
            case -5:    nd = createChannelNotification(R.string.app_is_harmful);
                        nd.channelId = "com.telteno.z2.nc.010.harmful_items";                               break;
            case -4:    nd = createSingleValueNotification(params);                                         break;
            case -3:    nd = createDetailNotification(params);                                              break;
            case -2:    nd = createSubscriptionCountNotification();                                         break;
        }

        // Null here means the id is not handled, or that the chosen builder rejected its input.
        return nd;
    }

    /**
     * Counts the product as activated if ActivationState says so or, failing that, if a non-empty
     * activation code is stored in settings. It then appends the matching status sentence after a
     * blank line. For example, the message "Session expired" with a stored code returns "Session
     * expired", an empty line, and then the activated-status text.
     */
    private String appendActivationStatus(String message)
    {
        boolean productActivated;
        {
            ActivationState.getInstance();
            productActivated = ActivationState.isActivated();
            if (!productActivated)
            {
                productActivated = !TextUtils.isEmpty(ApplicationSettings.getSettings().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE));
            }
        }
        
        // Both status strings are formatted with the fixed product name as their only argument.
        return String.format("%s\n\n%s", message, context.getString(productActivated ? R.string.message_product_activated : R.string.message_product_not_activated, "Acme Shield"));
    }

    /**
     * Besides building the notification, this has a one-time side effect. When the subscription is
     * not active and the stored launch counter is 0, it opens the app's launch screen and sets the
     * counter to 1, so later calls only build the notification.
     */
    private NotificationData createExpiredSessionNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            if (!SubscriptionStatus.getInstance(context).isActive() && ApplicationSettings.getSettings().getInt(ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT) == 0)
            {
                {
                    Intent intent = NotificationUtils.getLaunchIntent(context);
                    // Starting an activity from a non-activity context needs the new-task flag.
                    // Without it the start call fails.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                {
                    final SettingsEditor editor = ApplicationSettings.getSettings();
                    // The counter write goes through the settings editor's converter as an int,
                    // and it is what keeps the launch above from happening again.
                    editor.put(ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT, editor.converter.convert(Integer.valueOf(1), int.class));
                }
            }
        }
        {
            nd = new NotificationData();
            nd.title = context.getString(R.string.notification_expired_session_title);
            nd.appName = "Acme Shield";
            String rbText = null;
            {
                boolean offerActivation;
                {
                    ActivationState.getInstance();
                    offerActivation = !"https://portal.vendor.example/activate/v2/".isEmpty();
                }
                
                // When offerActivation holds, the body stays short and the expanded text adds the
                // activation status. Otherwise a text asking for activation is used and bigText
                // stays null, so the default style is kept.
                if (offerActivation)
                {
                    nd.text = context.getString(R.string.notification_expired_session_text);
                    rbText = appendActivationStatus(nd.text);
                }
                else
                {
                    nd.text = context.getString(R.string.notification_expired_session_text_activation_needed);
                }
            }
            nd.bigText = rbText;
            // Always posted on the subscription channel, whichever text was chosen.
            nd.channelId = "com.telteno.z2.nc.100.subscription";
        }
        
        return nd;
    }
    
    /**
     * Builds the expired-session heading with a body that depends on the remaining count from the
     * subscription. It reads context without a null check, so it needs an instance built with a
     * non-null context.
     */
    private NotificationData createSubscriptionCountNotification()
    {
        // The remaining count is narrowed to int before it is used as a format argument and
        // compared with 1.
        final int subscriptionEstimateCount = (int)SubscriptionManager.getInstance().getSubscription().getRemainingCount();
        final int headingStrId = R.string.notification_expired_session_title;
        
        final NotificationData nd;
        {
            final String title;
            String bigText = null;
            final String text;
            {
                title = context.getString(headingStrId);
                {
                    boolean offerActivation;
                    {
                        ActivationState.getInstance();
                        offerActivation = !"https://portal.vendor.example/activate/v2/".isEmpty();
                    }
                    
                    // The branches are tried in order. The activation-offer form always shows the
                    // count and adds the activation status in the expanded text. Otherwise a count
                    // of exactly 1 gets the singular text, and any other count, for example 3,
                    // gets the plural text formatted with 3.
                    if (offerActivation)
                    {
                        text = context.getString(R.string.notification_subscription_count, subscriptionEstimateCount);
                        bigText = appendActivationStatus(text);
                    }
                    else if (subscriptionEstimateCount == 1)
                    {
                        text = context.getString(R.string.notification_expired_session_text_activation_needed_single);
                    }
                    else
                    {
                        text = context.getString(R.string.notification_expired_session_text_activation_needed_multiple, subscriptionEstimateCount);
                    }
                }
            }
            
            nd = new NotificationData();
            nd.title = title;
            nd.appName = "Acme Shield";
            nd.text = text;
            nd.bigText = bigText;
            nd.channelId = "com.telteno.z2.nc.100.subscription";
        }
        
        return nd;
    }
    
    private NotificationData createDetailNotification(Object... params)
    {
        // Details of an affected object
        if (context == null) { return null; }
        // Exactly two parameters are required, and any other count returns null. params[1] must be
        // an Integer, or the cast throws.
        if (2 != params.length) { return null; }
        
        final NotificationData nd;
        {
            final String header = context.getString(R.string.drm_issues_and_items);
            // params[0] is passed as it is to the format string, and params[1] is the numeric
            // argument.
            final String details = context.getString(R.string.drm_affected_object_details, params[0], (Integer)params[1]);
            {
                nd = new NotificationData();
                {
                    nd.title = header;
                    nd.appName = "Acme Shield";
                    nd.text = details;
                    nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                }
            }
        }
        
        return nd;
    }
    
    private NotificationData createSingleValueNotification(Object... params)
    {
        // Details of an affected object
        if (context == null) { return null; }
        // Exactly one parameter is required. It fills the single format argument of the detail
        // string.
        if (1 != params.length) { return null; }
        
        final NotificationData nd;
        {
            final String header = context.getString(R.string.drm_issues_and_items);
            final String details = context.getString(R.string.drm_affected_object_details_n, params[0]);
            {
                nd = new NotificationData();
                {
                    nd.title = header;
                    nd.appName = "Acme Shield";
                    nd.text = details;
                    nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                }
            }
        }
        
        return nd;
    }
    
    /**
     * Used for many simple ids. The same formatted string becomes both title and body, on the
     * default channel. Callers in createNotificationData override channelId where needed.
     */
    private NotificationData createChannelNotification(int notificationText, Object... params) 
    {
        if (context == null) { return null; }
        // Zero or one format argument is accepted. Two or more returns null instead of silently
        // dropping the extras.
        if (0 != params.length && 1 != params.length) { return null; }
        
        final NotificationData nd;
        {
            String header = "";
        
            // With no parameters the resource is read as it is. With one, params[0] fills its
            // format argument.
            if (params.length == 0)
            {
                header = context.getString(notificationText);
            }
            else
            {
                header = context.getString(notificationText, params[0]);
            }
            
            {
                nd = new NotificationData();
                {
                    nd.title = header;
                    nd.appName = "Acme Shield";
                    nd.text = header;
                    nd.channelId = "com.telteno.ufo.2";
                }
            }
        }
        return nd;
    }
    
    /**
     * Title and body both come from the same status string, posted on the default channel.
     */
    private NotificationData createDefaultNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String header = context.getString(R.string.durationsync_status);
            {
                nd = new NotificationData();
                {
                    nd.title = header;
                    nd.appName = "Acme Shield";
                    nd.text = context.getString(R.string.durationsync_status);
                    nd.channelId = "com.telteno.ufo.2";
                }
            }
        }
        
        return nd;
    }
    
    private NotificationData createFinderNotification(Object... params)
    {
        if (context == null) { return null; }
        // Exactly one parameter, a String used as the body. Anything else returns null, and a
        // non-String first parameter makes the cast throw.
        if (1 == params.length) 
        { 
            final NotificationData nd;
            {
                final String header = context.getString(R.string.shortened_product_name);
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        nd.appName = "Acme Shield";
                        nd.text = (String)params[0];
                        // Posts to the finder channel, which exists only when one of the two
                        // finder resources was true during channel setup.
                        nd.channelId = "com.telteno.z2.nc.050.finder";
                    }
                }
            }
            
            return nd;
        }
        else
        {
            return null;
        }
    }
    /**
     * Title and body both use the same alert string, on the lifecycle channel.
     */
    private NotificationData createLifecycleNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String header = context.getString(R.string.int_alert_upem);
            {
                nd = new NotificationData();
                {
                    nd.title = header;
                    nd.appName = "Acme Shield";
                    nd.text = context.getString(R.string.int_alert_upem);
                    nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                }
            }
        }
        
        return nd;
    }

    /**
     * Handles both browsing ids. Id -13 gets the catch variant of the text, and every other value,
     * in practice -14, gets the plain text. Both are formatted with the fixed browser product
     * name.
     */
    private NotificationData createBrowsingNotification(int type)
    {
        if (context == null) { return null; }
        
        String text;
        if(type == -13)
        {
            text = context.getString(R.string.trusted_chrome_notification_text_catch, "Acme Navigator");
        }
        else
        {
            text = context.getString(R.string.trusted_chrome_notification_text, "Acme Navigator");
        }
        
        final NotificationData nd;
        {
            // No title is set, so only the sub-text and body are shown.
            final String header = null;
            {
                nd = new NotificationData();
                {
                    nd.title = header;
                    nd.appName = "Acme Shield";
                    nd.text = text;
                    nd.channelId = "com.telteno.z2.nc.060.browsing";
                }
            }
        }
        
        return nd;
    }
    
    /**
     * The fixed product name serves as both title and sub-text, above a fixed security subtitle.
     */
    private NotificationData createAppInfoNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String text = context.getString(R.string.notification_pm_app_security_subtitle);
            {
                nd = new NotificationData();
                {
                    nd.title = "Acme Shield";
                    nd.appName = "Acme Shield";
                    nd.text = text;
                    nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                }
            }
        }
        return nd;
    }
    
    /**
     * The body is always the activation-needed welcome text, whatever the activation state is,
     * under the upem toast heading.
     */
    private NotificationData createSafeStatusNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String text;
            {
                final String header = context.getString(R.string.upem_toast);
                ActivationState.getInstance();
                text = context.getString(R.string.page_tutorial_welcome_message_activation_needed);
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        nd.appName = "Acme Shield";
                        nd.text = text;
                        nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                    }
                }
            }
        }
        
        return nd;
    }
    
    /**
     * The body is formatted with the product name, and the notification is posted on the
     * subscription channel.
     */
    private NotificationData createSubscriptionNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String text = context.getString(R.string.wps_toast_delete, "Acme Shield");
            {
                nd = new NotificationData();
                {
                    nd.title = "Acme Shield";
                    nd.appName = "Acme Shield";
                    nd.text = text;
                    nd.channelId = "com.telteno.z2.nc.100.subscription";
                }
            }
        }
        
        return nd;
    }
    
    /**
     * The warning, expiry and renewal builders share one shape: a fixed title and body from
     * resources, on the subscription channel. Renewal reuses the warning title with its own body.
     */
    private NotificationData createSubscriptionWarningNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            {
                nd = new NotificationData();
                {
                    nd.title = context.getString(R.string.notification_subscription_warning_title);
                    nd.appName = "Acme Shield";
                    nd.text = context.getString(R.string.notification_subscription_warning_text);
                    nd.channelId = "com.telteno.z2.nc.100.subscription";
                }
            }
        }
        
        return nd;
    }
    
    private NotificationData createSubscriptionExpiryNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            {
                nd = new NotificationData();
                {
                    nd.title = context.getString(R.string.notification_subscription_expiry_title);
                    nd.appName = "Acme Shield";
                    nd.text = context.getString(R.string.notification_subscription_expiry_text);
                    nd.channelId = "com.telteno.z2.nc.100.subscription";
                }
            }
        }
        
        return nd;
    }
    
    private NotificationData createSubscriptionRenewalNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            {
                nd = new NotificationData();
                {
                    nd.title = context.getString(R.string.notification_subscription_warning_title);
                    nd.appName = "Acme Shield";
                    nd.text = context.getString(R.string.notification_subscription_auto_renewal_text);
                    nd.channelId = "com.telteno.z2.nc.100.subscription";
                }
            }
        }
        
        return nd;
    }

    /**
     * Title and body are both the banking tutorial title.
     */
    private NotificationData createBankingNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            String text = context.getString(R.string.page_banking_tutorial_title);
            {
                String header = context.getString(R.string.page_banking_tutorial_title);
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        nd.appName = "Acme Shield";
                        nd.text = text;
                        nd.channelId = "com.telteno.z2.nc.080.banking";
                    }
                }
            }
        }
        
        return nd;
    }

    private NotificationData createLifecycleTextNotification(Object... params)
    {
        if (context == null) { return null; }
        // Exactly two parameters are required. Only the first, a String, is read, and it serves as
        // both title and body.
        if (2 != params.length) { return null; }
        
        final NotificationData nd;
        {
            final String text = (String)params[0];
            {
                String header = (String)params[0];
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        nd.appName = "Acme Shield";
                        nd.text = text;
                        nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                    }
                }
            }
        }
        
        return nd;
    }

    /**
     * Shared builder for ids -47, -46, -45, -44 and -23. Each case sets the sub-text (appName),
     * the channel and sometimes the text or actions, and the common tail at the end copies them
     * into nd. It reads context without a null check, so it needs an instance with a non-null
     * context.
     */
    private NotificationData createNotificationByType(int type, Object... params)
    {
        NotificationData nd = new NotificationData();
        String appName = null;
        // The default body. Cases that do not replace it, namely -46, -44 and -23, show the user
        // consent text.
        String text = context.getString(R.string.user_consent_body);
        
        String channelId = null;

        // An id outside the five cases keeps the default text, a null appName and a null channel.
        switch(type)
        {
            case -47:
            {
                channelId = "com.telteno.z2.nc.030.family_rules_alerts";
                appName = context.getString(R.string.notification_family_rules_alert_title);
                {
                    ActivationState.getInstance();
                    // When safeServerGroup holds, the plain alert text is used. Otherwise the
                    // variant text is chosen.
                    boolean safeServerGroup = "https://%1$s.gateway.vendor.example/client-api/v3/clients/me/products/app".isEmpty(); 
                    if (safeServerGroup)
                    {
                        text = context.getString(R.string.notification_family_rules_alert_text);
                    }
                    else
                    {
                        text = context.getString(R.string.notification_family_rules_alert_text_ts);
                    }
                }
         
                break;
            }
            case -46:
            {
                channelId = "com.telteno.z2.nc.090.lifecycle";
                appName = context.getString(R.string.sso_notification_text);
                break;
            }
            // Family rules status for id -45. It expects at least five parameters: [0] an Integer
            // of remaining milliseconds, [1] a Boolean for rules enabled, [2] a Boolean for an
            // active restriction, [3] the restriction name as a String, and [4] a Boolean for an
            // active time limit. A null in any slot being unboxed, or a shorter array, throws.
            case -45:
            {
                channelId = "com.telteno.z2.nc.020.family_rules_service";
                final boolean signedIn = ApplicationSettings.getSettings().getBoolean(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING).booleanValue();
                // The signed-in state chooses both the heading here and the wording of the
                // time-left texts below.
                appName = signedIn ? context.getString(R.string.family_rules_title_signed_in) : context.getString(R.string.family_rules_title);
                
                final int remainingMillis = ((Integer)params[0]).intValue();
                final boolean rulesEnabled = (Boolean)params[1];
                final boolean restrictionActive = (Boolean)params[2];
                final boolean timeLimitActive = (Boolean)params[4];
                
                // The three outcomes are checked in priority order, and each break leaves the
                // whole switch. An active restriction wins first, then time left, then limit
                // reached. When none of them matches, the signed-in or plain heading is shown over
                // the consent text on the service channel.
                if (signedIn && rulesEnabled && restrictionActive)
                {
                    String restrictionName = (String)params[3];
                    text = context.getString(R.string.family_rules_restriction_text, restrictionName);
                    channelId = "com.telteno.z2.nc.030.family_rules_alerts";
                    break;
                }
                
                // Time left is shown only for a positive remainder. A remainder of 0 or less falls
                // through to the limit-reached check.
                if (rulesEnabled && timeLimitActive && remainingMillis > 0)
                {
                    // Split the remaining time into whole hours and minutes
                    final int totalMinutes = remainingMillis / 60000;
                    // Integer division drops any partial minute. For example, 5,400,000 ms gives
                    // 90 minutes, so 1 hour and 30 minutes and the hours-and-minutes text.
                    // 3,600,000 ms gives 1 hour and 0 minutes and the hours-only text. 59,999 ms
                    // gives 0 hours and 0 minutes and the minutes text with 0.
                    final int hours = totalMinutes / 60;
                    final int minutes = totalMinutes - hours * 60;
                    // The signed-in and plain groups make the same three-way choice: minutes only
                    // when hours is 0, hours only when minutes is 0, and both otherwise. Only the
                    // string resources differ.
                    if (signedIn)
                    {
                        if (hours == 0)
                        {
                            text = context.getString(R.string.family_rules_time_left_minutes_signed_in, minutes);
                            break;
                        }
                        if (minutes == 0)
                        {
                            text = context.getString(R.string.family_rules_time_left_hours_signed_in, hours);
                            break;
                        }
                        text = context.getString(R.string.family_rules_time_left_hours_minutes_signed_in, hours, minutes);
                        break;
                    }
                    if (hours == 0)
                    {
                        text = context.getString(R.string.family_rules_time_left_minutes, minutes);
                        break;
                    }
                    if (minutes == 0)
                    {
                        text = context.getString(R.string.family_rules_time_left_hours, hours);
                        break;
                    }
                    text = context.getString(R.string.family_rules_time_left_hours_minutes, hours, minutes);
                    break;
                }
                
                ActivationState.getInstance();
                // This branch needs the same empty-string test as above, rules enabled, and no
                // time remaining. It replaces the text with the limit-reached message, adds a
                // button for requesting more time, and moves the notification to the alerts
                // channel.
                if ("https://%1$s.gateway.vendor.example/client-api/v3/clients/me/products/app".isEmpty() && rulesEnabled && remainingMillis <= 0)
                {
                    Intent intent = new Intent(context, PasswordVerificationActivity.class);
                    // New-task is required to start from a non-activity context. Clear-top brings
                    // an existing password screen to the front instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.telteno.activitymonitor.extra.EXTRA_ADD_ADHOC_TIME_REQUESTED", true);
                    // Request code 0 with cancel-current means that posting again invalidates the
                    // previous pending intent for this same intent and replaces it with a fresh
                    // one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    text = context.getString(R.string.family_rules_time_limit_reached);
                    Notification.Action requestTimeAction = new Notification.Action(R.drawable.ic_add_time, context.getText(R.string.family_rules_request_more_time), pendingIntent);
                    nd.actions.add(requestTimeAction);
                    channelId = "com.telteno.z2.nc.030.family_rules_alerts";
                }
                break;
            }
            case -44:
            {
                // Builds a button that opens the system app-details settings screen for this
                // package. The package URI is what makes the screen show this app and not a list.
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // This also uses request code 0 with cancel-current. Since the intent differs from
                // the time-request one, the two pending intents do not replace each other.
                PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                Notification.Action settingsAction = new Notification.Action(R.drawable.ic_settings, context.getText(R.string.remove_actions_link), settingsPendingIntent);
                nd.actions.add(settingsAction);
                
                appName = context.getString(R.string.trusted_chrome_notification_action_title);
                channelId = "com.telteno.z2.nc.060.browsing";
                break;
            }
            case -23:
            {
                appName = context.getString(R.string.safe_notification_not_signed_in);
                
                boolean usePortalFirmware;
                {
                    ActivationState.getInstance();
                    usePortalFirmware = !"https://portal.vendor.example/iframe/-sso/isp_ch".isEmpty();
                }
                
                // When usePortalFirmware holds, id -23 goes to the finder channel. Otherwise it
                // goes to the family rules service channel. The body stays the default consent
                // text.
                if (usePortalFirmware)
                {
                    channelId = "com.telteno.z2.nc.050.finder";    
                }
                else
                {
                    channelId = "com.telteno.z2.nc.020.family_rules_service";
                }
                break;
            }
        }

        // Common tail for every case. The body is also copied into bigText, so long texts can
        // expand, and appName may still be null here, in which case showNotification fills in the
        // product name.
        nd.appName = appName;
        nd.text = text;
        nd.bigText = text;
        nd.channelId = channelId;
        return nd;
    }
    
    /**
     * No title. The message text is formatted from a resource and posted on the lifecycle channel.
     */
    private NotificationData createLifecycleMessageNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String text = context.getString(R.string.notification_room_se_upem_message_text);
            {
                final String header = null;
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        nd.appName = "Acme Shield";
                        nd.text = text;
                        nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                    }
                }
            }
        }

        return nd;
    }
    
    /**
     * No title. The body is formatted with the product name and posted on the subscription
     * channel.
     */
    private NotificationData createSubscriptionMessageNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String text = context.getString(R.string.notification_subscription_message_text, "Acme Shield");
            {
                final String header = null;
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        nd.appName = "Acme Shield";
                        nd.text = text;
                        nd.channelId = "com.telteno.z2.nc.100.subscription";
                    }
                }
            }
        }
        
        return nd;
    }

    /**
     * Exactly two parameters are required. The first must be a PushNotificationMessage, or the
     * cast throws, and its title and text are copied over.
     */
    private NotificationData createPushNotification(Object... params)
    {
        if (context == null) { return null; }
        if (2 != params.length) { return null; }
        
        PushNotificationMessage message = (PushNotificationMessage)params[0];
        final NotificationData nd;
        {
            {
                {
                    nd = new NotificationData();
                    {
                        // The push title goes into the sub-text and the notification title stays
                        // unset. A null or empty push title is replaced by the product name in
                        // showNotification.
                        nd.appName = message.title;
                        nd.text = message.text;
                        nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                    }
                }
            }
        }
        
        return nd;
    }
    
    /**
     * The prompt heading is placed in the sub-text, formatted with the product name, and the title
     * is left null. This pattern is shared by the notice builder below.
     */
    private NotificationData createSubscriptionPromptNotification()
    {
        if (context == null) { return null; }

        final NotificationData nd;
        {
            {
                nd = new NotificationData();
                {
                    nd.title = null;
                    nd.appName = context.getString(R.string.notification_subscription_prompt_title, "Acme Shield");
                    nd.text = context.getString(R.string.notification_subscription_prompt_text);
                    nd.channelId = "com.telteno.z2.nc.100.subscription";
                }
            }
        }
        
        return nd;
    }

    /**
     * The alert text is formatted with the product name, shown without a title, on the lifecycle
     * channel.
     */
    private NotificationData createLifecycleAlertNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String text = context.getString(R.string.room_se_upem_message_text, "Acme Shield");
            {
                final String header = null;
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        nd.appName = "Acme Shield";
                        nd.text = text;
                        nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                    }
                }
            }
        }
        
        return nd;
    }

    /**
     * The nag heading goes into the sub-text and the formatted nag message becomes the body, with
     * no title.
     */
    private NotificationData createLifecycleNoticeNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String header = context.getString(R.string.room_se_upem_nag_title);
            {
                final String text = context.getString(R.string.notification_room_se_upem_nag_message_text, "Acme Shield");
                {
                    nd = new NotificationData();
                    {
                        nd.title = null;
                        nd.appName = header;
                        nd.text = text;
                        nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                    }
                }
            }
        }
        
        return nd;
    }
    
    /**
     * Only bigText is set, and text is left null. The reminder wording therefore appears through
     * the big-text style, with no separate collapsed body.
     */
    private NotificationData createLifecycleReminderNotification()
    {
        if (context == null) { return null; }
        
        final NotificationData nd;
        {
            final String text = context.getString(R.string.room_se_notification_remainder, "Acme Shield");
            {
                final String header = null;
                {
                    nd = new NotificationData();
                    {
                        nd.title = header;
                        // The sub-text is taken from a separate resource and not from the product
                        // name, so showNotification's fallback does not apply unless that string
                        // is empty.
                        nd.appName = context.getString(R.string.imps_delete_success);
                        nd.bigText = text;
                        nd.channelId = "com.telteno.z2.nc.090.lifecycle";
                    }
                }
            }
        }
        
        return nd;
    }
}
