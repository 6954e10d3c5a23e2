/*
 * Static holder of a copy of the last activity's display metrics, which FloatUnitManager reads
 * back.
 */
package com.greedygame.android.core.helper;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the display metrics of the last activity seen, for placing the float units.
 */
public class DisplayHelper {
	private static DisplayMetrics mMetrics;

	private DisplayHelper() {
	}

	public static void saveMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// setTo copies the values into a new object, so later changes to the resources' metrics
		// don't reach the saved copy.
		metrics.setTo(activity.getResources().getDisplayMetrics());
		mMetrics = metrics;
	}

	/**
	 * @return The saved metrics, or null before any activity was seen
	 */
	public static DisplayMetrics getMetrics() {
		return mMetrics;
	}
}
