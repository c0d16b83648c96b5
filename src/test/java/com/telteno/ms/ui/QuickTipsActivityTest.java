/*
 * Opens QuickTipsActivity under Robolectric with a tip type in its intent and compares the title
 * and body texts it shows. show(Intent) builds and sets up the activity and returns {title, body};
 * show(int) first puts the type into a fresh intent. Known types give fixed strings, the upgrade
 * type appends one string per resource id passed in, and an unknown or absent type leaves both
 * texts empty.
 */
package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickTipsActivityTest {

	/**
	 * Each call builds a new activity, so the texts of one tip never carry over to the next.
	 */
	private static String[] show(Intent intent) {
		QuickTipsActivity activity = Robolectric.buildActivity(QuickTipsActivity.class, intent).setup().get();
		return new String[] {((TextView) activity.findViewById(R.id.dialog_title)).getText().toString(),
				((TextView) activity.findViewById(R.id.dialog_body)).getText().toString()};
	}

	private static String[] show(int tip) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickTipsActivity.class);
		return show(intent.putExtra(QuickTipsActivity.QuickTipsIntentExtendedDataName.TIP_TYPE, tip));
	}

	@Test
	public void showsTheTipOfEachType() {
		assertEquals(Arrays.asList("Scanner", "Open Scanner to scan your device for harmful apps and files."),
				Arrays.asList(show(QuickTipsActivity.QuickTipsType.USE_SCANNER)));
		assertEquals("Update virus definitions", show(QuickTipsActivity.QuickTipsType.UPDATE_VIRUS_DEFINITIONS)[0]);
		assertEquals("Set up protection is done. Next, set up Safeguard Navigator for safe browsing.",
				show(QuickTipsActivity.QuickTipsType.FIRST_WIZARD_COMPLETED)[1]);
		assertEquals("Browsing protection", show(QuickTipsActivity.QuickTipsType.SECOND_WIZARD_COMPLETED)[0]);
		assertEquals(Arrays.asList("Finder", "All set. Use Finder to locate your device and Safeguard Mobile to keep it safe."),
				Arrays.asList(show(QuickTipsActivity.QuickTipsType.ALL_WIZARDS_COMPLETED)));
	}

	@Test
	public void upgradeTipListsEachFeatureString() {
		// The upgrade tip also reads an integer list of string resource ids. As the expected body
		// shows, each resolved string follows the intro text after three newlines, in list order.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickTipsActivity.class)
				.putExtra(QuickTipsActivity.QuickTipsIntentExtendedDataName.TIP_TYPE,
						QuickTipsActivity.QuickTipsType.SUBSCRIPTION_UPGRADE_NEEDED)
				.putIntegerArrayListExtra(QuickTipsActivity.QuickTipsIntentExtendedDataName.SUBSCRIPTION_TYPES,
						new ArrayList<>(Arrays.asList(R.string.browserprotectwizard_title, R.string.scanner_fragment_title)));
		assertEquals(Arrays.asList("Upgrade is recommended",
				"Your subscription does not include these features:\n\n\nBrowsing protection\n\n\nScanner"),
				Arrays.asList(show(intent)));
	}

	@Test
	public void unknownOrMissingTypeShowsEmptyTexts() {
		// The value 2 must match no tip type here. Both it and an intent with no type extra must
		// show an empty title and body rather than fail.
		assertEquals(Arrays.asList("", ""), Arrays.asList(show(2)));
		assertEquals(Arrays.asList("", ""), Arrays.asList(show(new Intent(RuntimeEnvironment.getApplication(), QuickTipsActivity.class))));
	}
}
