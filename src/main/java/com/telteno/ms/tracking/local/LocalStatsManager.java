package com.telteno.ms.tracking.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.time.LocalDate;

/**
 * Store of the daily protection results on this device, one set of counts per local day.
 */
public class LocalStatsManager {

	public interface ICallBack {
		void onStatsLoaded(AvDayResult[] avResults, BpDayResult[] bpResults);
	}

	public static final int DAYS = 30;

	private static final String PREFS_NAME = "local_stats";

	private static SharedPreferences prefs() {
		return MobileSecurityApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Adds to today's anti-virus counts.
	 */
	public void addAvResult(int detected, int cleaned, int quarantined) {
		long day = LocalDate.now().toEpochDay();
		SharedPreferences prefs = prefs();
		prefs.edit()
				.putInt("av_detected_" + day, prefs.getInt("av_detected_" + day, 0) + detected)
				.putInt("av_cleaned_" + day, prefs.getInt("av_cleaned_" + day, 0) + cleaned)
				.putInt("av_quarantined_" + day, prefs.getInt("av_quarantined_" + day, 0) + quarantined)
				.apply();
	}

	/**
	 * Adds to today's browsing-protection counts.
	 */
	public void addBpResult(int blocks, int warns) {
		long day = LocalDate.now().toEpochDay();
		SharedPreferences prefs = prefs();
		prefs.edit()
				.putInt("bp_block_" + day, prefs.getInt("bp_block_" + day, 0) + blocks)
				.putInt("bp_warn_" + day, prefs.getInt("bp_warn_" + day, 0) + warns)
				.apply();
	}

	/**
	 * Delivers the last {@link #DAYS} days, oldest first and today last; a day without results
	 * has zero counts.
	 */
	public void load(ICallBack callback) {
		SharedPreferences prefs = prefs();
		long first = LocalDate.now().toEpochDay() - (DAYS - 1);
		AvDayResult[] av = new AvDayResult[DAYS];
		BpDayResult[] bp = new BpDayResult[DAYS];
		for (int i = 0; i < DAYS; i++) {
			long day = first + i;
			av[i] = new AvDayResult(prefs.getInt("av_detected_" + day, 0), prefs.getInt("av_cleaned_" + day, 0),
					prefs.getInt("av_quarantined_" + day, 0));
			bp[i] = new BpDayResult(prefs.getInt("bp_block_" + day, 0), prefs.getInt("bp_warn_" + day, 0));
		}
		callback.onStatsLoaded(av, bp);
	}
}
