package com.telteno.ms.tracking;

import android.app.Activity;

/**
 * Base of the app's tracked screens.
 */
public class TrackableActivity extends Activity {
}
