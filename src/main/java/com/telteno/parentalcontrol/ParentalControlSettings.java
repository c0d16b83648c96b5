/*
 * Reads the parental-control switch from its own private preferences file on every call, so a
 * change shows at once; the single instance holds no state.
 */
package com.telteno.parentalcontrol;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Parental control's stored switch; off until the user turns it on.
 */
public final class ParentalControlSettings {

    private static final ParentalControlSettings INSTANCE = new ParentalControlSettings();

    private ParentalControlSettings() {
    }

    public static ParentalControlSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        // Mode 0 is MODE_PRIVATE; a missing key reads as false.
        return MobileSecurityApplication.getContext().getSharedPreferences("parental_control", 0).getBoolean("enabled", false);
    }
}
