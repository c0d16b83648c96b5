package com.telteno.ms.ui;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the typefaces loaded from the app's font assets, keyed by asset path.
 */
public final class Typefaces {

	private static final Map<String, Typeface> cache = new HashMap<>();

	private Typefaces() {
	}

	/**
	 * Empties the cache once a view using the fonts goes away.
	 */
	public static void release() {
		synchronized (cache) {
			cache.clear();
		}
	}
}
