/*
 * Holds one day's browsing-protection block and warning counts as fixed values.
 */
package com.telteno.ms.tracking.local;

/**
 * One day of browsing-protection results.
 */
public class BpDayResult {
	public final int blockCount;
	public final int warnCount;

	public BpDayResult(int blockCount, int warnCount) {
		this.blockCount = blockCount;
		this.warnCount = warnCount;
	}
}
