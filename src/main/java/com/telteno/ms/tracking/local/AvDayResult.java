/*
 * Holds one day's anti-virus counts as fixed values that LocalStatsManager fills and hands out.
 */
package com.telteno.ms.tracking.local;

/**
 * One day of anti-virus results.
 */
public class AvDayResult {
	public final int detectedCount;
	public final int cleanedCount;
	public final int quarantinedCount;

	public AvDayResult(int detectedCount, int cleanedCount, int quarantinedCount) {
		this.detectedCount = detectedCount;
		this.cleanedCount = cleanedCount;
		this.quarantinedCount = quarantinedCount;
	}
}
