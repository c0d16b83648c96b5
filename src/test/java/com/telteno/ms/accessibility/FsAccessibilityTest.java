/*
 * Checks that the accessibility check counts only this app's service in the secure settings list.
 */
package com.telteno.ms.accessibility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FsAccessibilityTest {

    @Test
    public void onlyThisAppsServiceCounts() {
        final Context context = RuntimeEnvironment.getApplication();
        assertFalse(FsAccessibility.isServiceEnabled(context));
        final String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        // A package name that merely begins with this app's name must not match.
        Settings.Secure.putString(context.getContentResolver(), key, context.getPackageName() + "x/.Service");
        assertFalse(FsAccessibility.isServiceEnabled(context));
        // Entries are separated by colons, and a match anywhere in the list is enough.
        Settings.Secure.putString(context.getContentResolver(), key, "other.app/.Service:" + context.getPackageName() + "/.Service");
        assertTrue(FsAccessibility.isServiceEnabled(context));
    }
}
