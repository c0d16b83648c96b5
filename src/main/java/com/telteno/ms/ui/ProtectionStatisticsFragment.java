/*
 * Shows 30-day antivirus and browsing-protection statistics as two bar charts with summary texts.
 * onViewCreated hides the section of each product feature that is not available, styles the charts
 * of the available ones, writes the date range labels and registers the fragment as a
 * StatsRegistry callback; it returns before registering when neither chart exists. onStatsLoaded
 * later receives per-day results, moves to the UI thread, sums counts into the texts and turns
 * each day into one colored bar through populateChart. The chart fields stay null for hidden
 * sections, and that null is what later skips their update.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.tracking.local.AvDayResult;
import com.telteno.ms.tracking.local.BpDayResult;
import com.telteno.ms.tracking.local.LocalStatsManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import app.blockpage.BarChartView;
import app.blockpage.BarData;
import app.blockpage.BarDataSet;
import app.blockpage.BarEntry;
import app.blockpage.BaseFragment;
import app.blockpage.ColorUtils;
import app.blockpage.ProductFeature;
import app.blockpage.StatsRegistry;
import app.blockpage.ValueFormatter;
import app.blockpage.XAxisSettings;
import app.blockpage.YAxisSettings;

public class ProtectionStatisticsFragment extends BaseFragment implements LocalStatsManager.ICallBack {
	
	/**
	 * Null when the antivirus feature is unavailable; onStatsLoaded checks this before touching
	 * the chart or the av text views, which are assigned only together with it.
	 */
	private BarChartView avChart;
	/**
	 * Null when browsing protection is unavailable and, like avChart, guards use of the bp text
	 * views.
	 */
	private BarChartView browsingChart;
	
	private TextView avPrimaryText;
	private TextView avSecondaryText;
	private TextView avTertiaryText;
	
	private TextView bpPrimaryText;
	private TextView bpSecondaryText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stats_protection, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A multiply of 0 drops the icon's own RGB, so every pixel takes the add color while
		// keeping its alpha; the same color value styles the chart axes.
		LightingColorFilter filter = new LightingColorFilter(0, -14443880);
		
		if (!ProductFeature.ANTI_VIRUS.isAvailable(getActivity())) {
			(view.findViewById(R.id.section_av)).setVisibility(View.GONE);
		}
		else {
			avChart = (BarChartView)view.findViewById(R.id.chart_av);
			avPrimaryText = (TextView)view.findViewById(R.id.av_primary_title);
			avSecondaryText = (TextView)view.findViewById(R.id.av_secondary_title);
			avTertiaryText = (TextView)view.findViewById(R.id.av_tertiary_title);
			
			styleChart(avChart);
			
			((ImageView)view.findViewById(R.id.av_icon)).setColorFilter(filter);
		}
		
		if (!ProductFeature.BROWSING_PROTECTION.isAvailable(getActivity())) {
			(view.findViewById(R.id.section_bp)).setVisibility(View.GONE);
		}
		else {
			browsingChart = (BarChartView)view.findViewById(R.id.chart_bp);
			bpPrimaryText = (TextView)view.findViewById(R.id.bp_primary_title);
			bpSecondaryText = (TextView)view.findViewById(R.id.bp_secondary_title);
			
			styleChart(browsingChart);
			
			((ImageView)view.findViewById(R.id.bp_icon)).setColorFilter(filter);
		}
		
		// With both sections hidden there is nothing to fill, so neither the dates are written nor
		// the stats callback registered.
		if (avChart == null && browsingChart == null) {
			return;
		}
		
		Calendar calendar = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("MMM d");
		
		String todayDate = df.format(calendar.getTime());
		
		// Going back 29 days makes the labelled span 30 days long counting today: if today is day
		// 30 of the span, the start label shows day 1.
		calendar.add(Calendar.DATE, -29);
		
		String startDate = df.format(calendar.getTime());
		
		String dateRange = String.format("%s - %s", startDate, todayDate);
		
		((TextView)view.findViewById(R.id.period_text)).setText(dateRange);
		
		((TextView)view.findViewById(R.id.av_x_axis_label_1)).setText(startDate);
		((TextView)view.findViewById(R.id.av_x_axis_label_2)).setText(todayDate);
		
		((TextView)view.findViewById(R.id.bp_x_axis_label_1)).setText(startDate);
		((TextView)view.findViewById(R.id.bp_x_axis_label_2)).setText(todayDate);
		
		// The registry has to be initialized before getInstance is used to register this fragment
		// for onStatsLoaded.
		StatsRegistry.ensureInitialized();
		
		StatsRegistry.getInstance().registerCallback(this);
	}
	
	/**
	 * Turns off touch, zoom, shadows, legend and description so the charts are static, starts the
	 * left axis at 0 so bar heights are not offset, and sets the text shown before data arrives.
	 */
	private void styleChart(BarChartView chart) {
		chart.setDrawGridBackground(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.setPinchZoom(false);
		chart.setDrawBarShadow(false);
		chart.setTouchEnabled(false);
		chart.setDescription(null);
		chart.getLegend().enabled = false;
		
		YAxisSettings leftAxis = chart.getAxisLeft();
		leftAxis.axisMinimum = 0f;
		leftAxis.textColor = -14443880;
		
		YAxisSettings rightAxis = chart.getAxisRight();
		rightAxis.axisLineColor = -14443880;
		rightAxis.textColor = -14443880;
		rightAxis.drawGridLines = false;
		rightAxis.drawLabels = true;
		rightAxis.valueFormatter = new ValueFormatter() {

			@Override
			public final String getFormattedValue(float value) {
				// Counts are whole numbers, so axis values are rounded: 2.6 shows as 3 and 2.4 as
				// 2.
				return Integer.toString(Math.round(value));
			}
			
		};
		
		XAxisSettings xAxis = chart.getXAxis();
		
		xAxis.drawGridLines = false;
		xAxis.drawLabels = true;
		xAxis.position = XAxisSettings.Position.BOTTOM;
		
		chart.setNoDataText(getString(R.string.wizard_stats_notenabled_products));
	}

    /**
     * Wraps the entries in one unlabeled data set with one color per entry, in the same order, and
     * with values hidden on the bars.
     */
    private static void populateChart(List<BarEntry> data, int[] colors, BarChartView chart){
        BarDataSet set = new BarDataSet(data, "");
        set.colors = ColorUtils.createColors(colors);
        set.drawValues = false;
        int size = data.size();
        // BarData takes one x label per entry; blank strings keep the count equal to data.size()
        // while the axis shows no per-bar text, the ends being labelled by the separate date
        // TextViews.
        String[] stringData = new String[size];
        for(int i=0; i<size;i++){
            stringData[i] = "";
        }
        BarData barData = new BarData(stringData, set);
        chart.setData(barData);
        // Called after setData so the chart redraws with the new data.
        chart.refresh();
    }
	
	@Override
	public final void onStatsLoaded(final AvDayResult[] avResults, final BpDayResult[] bpResults) {
		// The callback may arrive when the fragment is no longer attached; without an activity
		// there is no UI thread to post to, so the result is dropped.
		final Activity activity = getActivity();
		
		if (activity != null && isAdded()) {
			final ProtectionStatisticsFragment fragment = this;
			
			activity.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					// Checked again because the fragment can be detached between posting and
					// running, and getResources and getString need an attached fragment.
					if (fragment.getActivity() == null || !fragment.isAdded()) {
						return;
					}
					
					if (fragment.avChart != null && avResults != null) {
						List<BarEntry> values = new LinkedList<>();
						
						int[] colors = new int[avResults.length];
						
						Resources res = fragment.getResources();
						
						// The bar x index is the position in the array, so the first result is the
						// leftmost bar; the same counter indexes colors, which is sized to match.
						int currentDay = 0;
						
						int detections = 0;
						int cleanups = 0;
						int quarantines = 0;
						
						for (AvDayResult day : avResults) {
							
							detections += day.detectedCount;
							cleanups += day.cleanedCount;
							quarantines += day.quarantinedCount;
							
							// Bar height is the detection count only; cleanups and quarantines
							// change only its color.
							values.add(new BarEntry(day.detectedCount, currentDay));
							
							int colorId = R.color.protection_clear;
							
							// Cleaned wins over quarantined, which wins over clear: a day with 3
							// detections, 0 cleaned and 1 quarantined gives a bar of height 3 in
							// the quarantined color.
							if (day.cleanedCount > 0) {
								colorId = R.color.protection_cleaned;
							}
							else if (day.quarantinedCount > 0) {
								colorId = R.color.protection_quarantined;
							}
							
							colors[currentDay++] = res.getColor(colorId);
						}
						
						fragment.avPrimaryText.setText(fragment.getString(R.string.protectfrag_av_primary, detections));
						fragment.avSecondaryText.setText(fragment.getString(R.string.protectfrag_av_secondary, quarantines));
						fragment.avTertiaryText.setText(fragment.getString(R.string.appviewfrag_last_scan_status_count, cleanups));
						
						populateChart(values, colors, fragment.avChart);
					}
					
					if (fragment.browsingChart != null && bpResults != null) {
						List<BarEntry> values = new LinkedList<>();
						
						int[] colors = new int[bpResults.length];
						
						Resources res = fragment.getResources();
						
						int currentDay = 0;
						
						int blocks = 0;
						int warns = 0;
						
						for (BpDayResult day : bpResults) {
							
							blocks += day.blockCount;
							warns += day.warnCount;
							
							// Bar height is the block count; a day with any warning, such as 0
							// blocks and 2 warns, gets a zero-height bar in the cleaned color.
							values.add(new BarEntry(day.blockCount, currentDay));
							
							int colorId = R.color.protection_clear;
							
							if (day.warnCount > 0) {
								colorId = R.color.protection_cleaned;
							}
							
							colors[currentDay++] = res.getColor(colorId);
						}
						
						// Totals cover every day passed in, including days whose bar has height 0.
						fragment.bpPrimaryText.setText(fragment.getString(R.string.protectfrag_bp_primary, blocks));
						fragment.bpSecondaryText.setText(fragment.getString(R.string.protectfrag_bp_secondary, warns));
						
						populateChart(values, colors, fragment.browsingChart);
					}
				}
			});
		}
	}

}
