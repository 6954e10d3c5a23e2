package com.greedygame.android.core.campaign;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.EventRequest;

/**
 * Class to record lifecycle events of different activity of the ongoing
 * {@link Campaign}
 */
public final class LifecycleHelper implements Application.ActivityLifecycleCallbacks {

	private static final String TAG = "LfcHlpr";
	/**
	 * register works only once per process; later calls are ignored, including their
	 * lifecycleFlag.
	 */
	private boolean registered = false;
	// Activity Name Field
	private static String mActivityName;
	private boolean lifecycleFlag;

	// Necessary delay in orientation recognition
	private static final int ORIENTATION_RECOGNITION_WAIT = 500;

	private static final class SingleTonHelper {
		private static final LifecycleHelper INSTANCE = new LifecycleHelper();
	}

	private LifecycleHelper() {
		lifecycleFlag = true;
	}

	/**
	 * context must be an Application or the cast fails. Below API level 14 nothing is registered.
	 */
	public synchronized void register(Context context, boolean lifecycleFlag) {
		// Checking if the SDK is running in a device with SDK 14 or more and is
		// not registered
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !registered) {
			// Registering for callbacks
			((Application) context).registerActivityLifecycleCallbacks(this);
			
			Logger.d(TAG, "Lifecycle callbacks registered");
			registered = true;
			// lifecycleFlag controls only the GGSTOP and GGSTART events. Beacons and the refresh
			// timer are paused and resumed either way.
			this.lifecycleFlag = lifecycleFlag;
		}
	}

	public static LifecycleHelper getInstance() {
		return SingleTonHelper.INSTANCE;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Saving the metrics
		DisplayHelper.saveMetrics(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Do nothing
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (lifecycleFlag) {
			// Event request and mark GGStop event
			recordEvent(RequestConstants.EventType.GGSTOP, activity.getClass()
					.getSimpleName());
		}
		// Pausing session beacons
		BeaconManager.getInstance().pauseSessionBeacons();

		// Pausing the countDown timer
		LifecycleCountDownManager.getInstance().pauseTimer();
	}

	@Override
	public void onActivityResumed(final Activity activity) {
		// Static, and updated on every resume, so getActivityName reports the most recently
		// resumed activity.
		mActivityName = activity.getClass().getSimpleName();
		// Mark activity started and register a GGStart event
		final View contentView = activity.findViewById(android.R.id.content);
		// Metrics are re-read after 500 ms so the layout is measured after an orientation change
		// settles. The activity must already have its content view.
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisplayHelper.saveMetrics(activity);
				// Asking to relook the coordinates.
				FloatUnitManager.getInstance().refresh();
			}
		}, ORIENTATION_RECOGNITION_WAIT);

		if (lifecycleFlag) {
			recordEvent(RequestConstants.EventType.GGSTART, activity.getClass()
                    .getSimpleName());
        }
		
		// Resuming session beacons
		BeaconManager.getInstance().startSessionBeacons();

		// Resuming the countdown timer
		LifecycleCountDownManager.getInstance().resumeTimer();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// Do nothing
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Do nothing here

	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Do nothing here

	}

	/**
	 * Records the event and submits it
	 * 
	 * @param event
	 *            The type of the event {@link RequestConstants.EventType}
	 * @param curActivityName
	 *            Activity name in which the event was triggered
	 */
	private void recordEvent(RequestConstants.EventType event, String curActivityName) {
		Logger.d(TAG, "Recording event: " + event + " for activity: "
                + curActivityName);
		EventRequest eventRequest = new EventRequest(event);
		// Put the activity params to the request before commiting
		eventRequest.addParams("activity",
                curActivityName);
		eventRequest.submit();
	}

	/**
	 * Call this method to overwrite the current activity name
	 * 
	 * @param activityName
	 *            New activity name to be stored
	 */
	public void setActivityName(String activityName) {
		mActivityName = activityName;
	}

	/**
	 * @return The current activity name
	 */
	public String getActivityName() {
		return mActivityName;
	}
}
