/*
 * Drives RuntimePermissionsActivity for a category passed by ordinal under the extra
 * permission_query_category, and fakes the system's answers with Robolectric shadows. On start the
 * activity requests the category's missing permissions. After each answer it either finishes with
 * RESULT_OK, lists the groups still missing with an Enable button, or, when a rationale would not
 * be shown, points to the app's settings page. rationale must be called before answer, because
 * answer delivers the result and the activity then reads the shadowed rationale flags and granted
 * state.
 */
package com.telteno.ms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.ms.engine.RuntimePermissionCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsActivityTest {

	/**
	 * These are the three permissions the FINDER category requests, in the order the tests expect
	 * them to be requested.
	 */
	private static final String[] FINDER = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS};

	private static RuntimePermissionsActivity open(RuntimePermissionCategory category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RuntimePermissionsActivity.class)
				.putExtra("permission_query_category", category.ordinal());
		return Robolectric.buildActivity(RuntimePermissionsActivity.class, intent).setup().get();
	}

	private static void rationale(boolean show, String... permissions) {
		for (String permission : permissions) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.setShouldShowRequestPermissionRationale(permission, show);
		}
	}

	/**
	 * The given permissions are granted in the shadow before onRequestPermissionsResult runs, so
	 * the activity sees them as held. The result array holds a single denied entry for three
	 * permissions, yet the second answer of the first test still finishes with RESULT_OK, so the
	 * outcome follows the granted state, not grantResults. Request code 111 is the one the
	 * activity sends, as the first test checks.
	 */
	private static void answer(RuntimePermissionsActivity activity, String... granted) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		activity.onRequestPermissionsResult(111, FINDER, new int[] {PackageManager.PERMISSION_DENIED});
	}

	@Test
	public void requestsMissingThenListsGroupsStillMissingAndFinishesOnceGranted() {
		RuntimePermissionsActivity activity = open(RuntimePermissionCategory.FINDER);
		assertFalse(activity.isFinishing());
		assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(FINDER, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		rationale(true, FINDER);
		// Only location is granted, so the list holds a single row: the SMS group, which covers
		// both SMS permissions.
		answer(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		LinearLayout list = activity.findViewById(R.id.permissions_list);
		assertEquals(1, list.getChildCount());
		assertEquals("SMS", ((TextView) list.getChildAt(0).findViewById(R.id.description_text)).getText().toString());
		Button button = activity.findViewById(R.id.action_button);
		assertEquals("Enable", button.getText().toString());

		// Enable asks again for just the two SMS permissions still missing, not for the whole
		// category.
		button.performClick();
		assertArrayEquals(new String[] {Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		answer(activity, FINDER);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void listShowsEachMissingGroupOnce() {
		RuntimePermissionsActivity activity = open(RuntimePermissionCategory.FINDER);
		rationale(true, FINDER);
		// With nothing granted, three missing permissions give two rows: location first, then one
		// row for both SMS permissions.
		answer(activity);
		LinearLayout list = activity.findViewById(R.id.permissions_list);
		assertEquals(2, list.getChildCount());
		assertEquals("Location", ((TextView) list.getChildAt(0).findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void permanentDenialPromptsToOpenThisAppsSettings() {
		RuntimePermissionsActivity activity = open(RuntimePermissionCategory.WIFI_SECURITY);
		// A missing permission whose rationale flag is false is treated as permanently denied. The
		// settings text then shows instead of the list, and the button opens the app details
		// screen for this package.
		rationale(false, Manifest.permission.ACCESS_FINE_LOCATION);
		answer(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_state_description).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.list_state_description).getVisibility());
		Button button = activity.findViewById(R.id.action_button);
		assertEquals("Open settings", button.getText().toString());

		button.performClick();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
	}

	@Test
	public void finishesAtOnceWhenNothingIsMissing() {
		// The permission is granted before the activity is created, so it finishes during setup
		// and never requests permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		RuntimePermissionsActivity activity = open(RuntimePermissionCategory.WIFI_SECURITY);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
	}
}
