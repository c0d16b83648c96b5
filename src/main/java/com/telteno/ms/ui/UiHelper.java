package com.telteno.ms.ui;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Shared set-up of the app's dialog-style screens.
 */
public final class UiHelper {

	private UiHelper() {
	}

	/**
	 * Lets the screen use the full width and only the height its content needs.
	 */
	public static void setupWindow(Activity activity) {
		activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The loading spinner is indeterminate and animates itself, so the loading state needs nothing
	 * more.
	 */
	public static void prepareLoading() {
	}
}
