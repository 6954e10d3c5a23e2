/*
 * Sends the current campaign's session beacons from a runnable on the main looper that re-posts
 * itself every BEACON_INTERVAL ms. Each run reads the campaign afresh from CampaignManager, so a
 * campaign change takes effect on the next round. When there are no beacons, the runnable stops
 * rescheduling itself until startSessionBeacons is called again.
 */
package com.greedygame.android.core.campaign.beacons;

import android.os.Handler;
import android.os.Looper;

import com.greedygame.android.core.campaign.Campaign;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.requests.TrackerRequest;

import org.json.JSONArray;

/**
 * Requests the session beacons of the current campaign at once, then again every
 * BEACON_INTERVAL while started.
 */
public class BeaconManager {
	private static final String TAG = "BcnMngr";
	public static final long BEACON_INTERVAL = 30000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mBeaconRunnable = new Runnable() {
		@Override
		public void run() {
			Campaign campaign = CampaignManager.getInstance().getCampaign();
			JSONArray beacons = campaign != null ? campaign.getBeaconArray() : null;
			// Returning here also skips the re-post, which ends the chain.
			if (beacons == null || beacons.length() == 0)
				return;
			Logger.d(TAG, "Sending " + beacons.length() + " session beacons");
			for (int i = 0; i < beacons.length(); i++)
				new TrackerRequest(beacons.optString(i)).submit();
			mHandler.postDelayed(this, BEACON_INTERVAL);
		}
	};

	private BeaconManager() {
	}

	private static class SingletonHelper {
		private static final BeaconManager INSTANCE = new BeaconManager();
	}

	public static synchronized BeaconManager getInstance() {
		return SingletonHelper.INSTANCE;
	}

	public void startSessionBeacons() {
		// Dropping any pending run first keeps two calls to start from running two chains at once.
		mHandler.removeCallbacks(mBeaconRunnable);
		mBeaconRunnable.run();
	}

	public void pauseSessionBeacons() {
		mHandler.removeCallbacks(mBeaconRunnable);
	}
}
