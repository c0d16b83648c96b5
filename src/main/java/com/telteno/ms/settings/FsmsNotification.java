package com.telteno.ms.settings;

/**
 * The kinds of notification the user can turn on or off; NotificationHelper.getChannelId maps
 * each to its channel.
 */
public enum FsmsNotification
{
    SHOW_APP_NOTIFICATIONS,
    SHOW_BROWSER_ENFORCEMENT_NOTIFICATION,
    SHOW_WIFI_WARN_NOTIFICATION,
    SHOW_TRUSTED_BANKING_SITE_NOTIFICATION,
    SHOW_IN_APP_PUSH_NOTIFICATION,
    SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION
}
