package com.telteno.ms.accessibility;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * This app's accessibility service as the system settings list it.
 */
public final class FsAccessibility {

    private static final FsAccessibility INSTANCE = new FsAccessibility();

    private FsAccessibility() {
    }

    public static FsAccessibility getInstance() {
        return INSTANCE;
    }

    /** True when the system's enabled accessibility services include one of this app's. */
    public static boolean isServiceEnabled(final Context context) {
        final String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        for (String service : services.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }
}
