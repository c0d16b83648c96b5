package com.telteno.ms.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the browser's analytics service, which cannot be had here. It sends nothing and
 * only writes each event to the local log.
 */
public final class BrowserTrackingHelper {

    private static final String TAG = "BrowserTracking";

    private BrowserTrackingHelper() {
    }

    public static void trackEvent(Context context, String reason, String label) {
        Log.i(TAG, reason + " " + label);
    }
}
