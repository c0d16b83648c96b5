/*
 * Checks that ProtectionStatisticsFragment, attached to a bare activity, turns per-day antivirus
 * and browsing-protection results into a 30-day date range, total texts and one coloured bar per
 * day. One test fills LocalStatsManager before the fragment is added, so the fragment loads the
 * results itself; the other passes arrays straight to onStatsLoaded. The helpers read texts, chart
 * data and colours from the activity that add keeps.
 */
package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.telteno.ms.tracking.local.AvDayResult;
import com.telteno.ms.tracking.local.BpDayResult;
import com.telteno.ms.tracking.local.LocalStatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import app.blockpage.BarChartView;
import app.blockpage.BarDataSet;

@RunWith(RobolectricTestRunner.class)
public class ProtectionStatisticsFragmentTest {

	private Activity activity;

	/**
	 * commitNow attaches the fragment synchronously, so its views are in the activity when add
	 * returns. add must run before text, bars or color, because they read the activity it sets.
	 */
	private ProtectionStatisticsFragment add() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProtectionStatisticsFragment fragment = new ProtectionStatisticsFragment();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private BarDataSet bars(int id) {
		return ((BarChartView) activity.findViewById(id)).getData().dataSet;
	}

	private int color(int id) {
		return activity.getResources().getColor(id);
	}

	@Test
	public void showsDateRangeTotalsAndOneBarPerDayFromTheStore() {
		// All three results are counted on today, so the totals add up: threats 2+1=3, and each of
		// the two other AV counts sums to 1. BP gives 4 blocked and 1 warning.
		LocalStatsManager store = new LocalStatsManager();
		store.addAvResult(2, 0, 1);
		store.addAvResult(1, 1, 0);
		store.addBpResult(4, 1);
		add();

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM d");
		String today = df.format(calendar.getTime());
		// The range covers 30 days including today, so it starts 29 days back. Bar index 0 is that
		// first day and index 29 is today.
		calendar.add(Calendar.DATE, -29);
		String start = df.format(calendar.getTime());
		assertEquals(start + " - " + today, text(R.id.period_text));
		assertEquals(start, text(R.id.av_x_axis_label_1));
		assertEquals(today, text(R.id.bp_x_axis_label_2));

		assertEquals("3 threats detected", text(R.id.av_primary_title));
		assertEquals("1 quarantined", text(R.id.av_secondary_title));
		assertEquals("1 cleaned", text(R.id.av_tertiary_title));
		assertEquals("4 websites blocked", text(R.id.bp_primary_title));
		assertEquals("1 warnings", text(R.id.bp_secondary_title));

		BarDataSet av = bars(R.id.chart_av);
		assertEquals(30, av.entries.size());
		assertEquals(3f, av.entries.get(29).value, 0f);
		assertEquals(0f, av.entries.get(0).value, 0f);
		// Today's bar has a non-zero cleaned or quarantined count and gets the cleaned colour,
		// while empty days get the clear colour.
		assertEquals(color(R.color.protection_clear), (int) av.colors.get(0));
		assertEquals(color(R.color.protection_cleaned), (int) av.colors.get(29));
		assertEquals(4f, bars(R.id.chart_bp).entries.get(29).value, 0f);
	}

	@Test
	public void dayColoursPreferCleanedOverQuarantined() {
		ProtectionStatisticsFragment fragment = add();
		// Day 1 has a threat but neither other count, and still gets the clear colour. Day 2 has
		// both other counts and gets cleaned, so cleaned wins over quarantined. Day 3 has only the
		// third count and gets quarantined. For BP, a day with only the second count gets the
		// cleaned colour.
		fragment.onStatsLoaded(new AvDayResult[] {new AvDayResult(1, 0, 0), new AvDayResult(2, 1, 1), new AvDayResult(1, 0, 1)},
				new BpDayResult[] {new BpDayResult(1, 0), new BpDayResult(0, 2)});
		assertEquals(Arrays.asList(color(R.color.protection_clear), color(R.color.protection_cleaned),
				color(R.color.protection_quarantined)), bars(R.id.chart_av).colors);
		assertEquals(Arrays.asList(color(R.color.protection_clear), color(R.color.protection_cleaned)),
				bars(R.id.chart_bp).colors);
	}
}
