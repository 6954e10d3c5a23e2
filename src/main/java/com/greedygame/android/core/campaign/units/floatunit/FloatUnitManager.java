/*
 * Singleton whose refresh reads the display metrics DisplayHelper last saved and logs the size and
 * density. It does nothing while no activity has been seen, because the metrics are then null.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.util.DisplayMetrics;

import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.logger.Logger;

/**
 * Stand-in: the float-unit views lie outside the campaign part. refresh() only reads the metrics
 * that DisplayHelper saved, where the real views would be laid out again, and logs them.
 */
public class FloatUnitManager {
	private static final String TAG = "FltMngr";

	private FloatUnitManager() {
	}

	private static class SingletonHelper {
		private static final FloatUnitManager INSTANCE = new FloatUnitManager();
	}

	public static synchronized FloatUnitManager getInstance() {
		return SingletonHelper.INSTANCE;
	}

	public void refresh() {
		DisplayMetrics metrics = DisplayHelper.getMetrics();
		if (metrics != null)
			Logger.i(TAG, "Refreshing float units for " + metrics.widthPixels + "x"
					+ metrics.heightPixels + " at " + metrics.densityDpi + "dpi");
	}
}
