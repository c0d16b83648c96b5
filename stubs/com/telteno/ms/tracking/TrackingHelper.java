/*
 * Stand-in for the app's analytics service, which cannot be had here: trackEvent sends nothing
 * and only writes the event to the local log. The settings it keeps (the install referrer) are
 * real, stored on this device.
 */
package com.telteno.ms.tracking;

import android.text.TextUtils;
import android.util.Log;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.HashMap;

import app.blockpage.KeyedSetting;
import app.blockpage.SettingsStore;

public final class TrackingHelper {

    public enum TrackingSettingsKey implements KeyedSetting {
        REFERRER(0);

        private final int id;

        TrackingSettingsKey(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    private static TrackingHelper instance;

    public final SettingsStore<TrackingSettingsKey> settings =
            new SettingsStore<>(MobileSecurityApplication.getContext(), "tracking", new HashMap<TrackingSettingsKey, Object>());

    public static synchronized TrackingHelper getInstance() {
        if (instance == null) {
            instance = new TrackingHelper();
        }
        return instance;
    }

    public void trackEvent(int event, String... labels) {
        Log.i("TrackingHelper", event + " " + TextUtils.join(" ", labels));
    }
}
