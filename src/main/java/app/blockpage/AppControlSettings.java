/*
 * Provides the app-control settings store: a SettingsStore over AppControlSetting keys, built on
 * the application context with a fixed store name and a value for every one of the nine keys.
 */
package app.blockpage;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.HashMap;

final class AppControlSettings extends SettingsStore<AppControlSetting> {

    private static boolean isEnabledByDefault() {
        return false;
    }

    AppControlSettings() {
        // In this map, new apps start blocked, while control, time limits, remote control and
        // consent start off. SETTINGS_VERSION starts at 1.
        super(MobileSecurityApplication.getContext(), "42c9cb94-d5a8-49a6-82a1-2c158122edbc", new HashMap<AppControlSetting, Object>() {{
            put(AppControlSetting.SETTINGS_VERSION, 1);
            put(AppControlSetting.APPLICATION_CONTROL_ENABLED, isEnabledByDefault());
            put(AppControlSetting.TIME_LIMITS_ENABLED, false);
            put(AppControlSetting.FORCE_REFRESH_APPS, false);
            put(AppControlSetting.AD_HOC_TIME, 0);
            put(AppControlSetting.MALFUNCTION_STATUS, false);
            put(AppControlSetting.BLOCK_NEW_APPS, true);
            put(AppControlSetting.HAS_APP_CONTROL_CONSENT, false);
            put(AppControlSetting.REMOTE_APP_CONTROL_ENABLED, false);
        }});
    }
}
