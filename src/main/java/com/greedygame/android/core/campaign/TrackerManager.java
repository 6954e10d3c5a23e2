package com.greedygame.android.core.campaign;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.requests.TrackerRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class implements the impression tracking of the campaigns received.
 * 
 */
public class TrackerManager implements CampaignPathListener, CampaignStateListener {

	public static final String TAG = "TrkrMgr";
	/**
	 * Set once impressions have fired for the current campaign. Cleared on onFound and onError so
	 * the next campaign can fire again.
	 */
	private AtomicBoolean isImpressionSent = new AtomicBoolean();
	private List<ImpressionListener> mImpressionListeners = new ArrayList<>();
	private int mFloatCount;
	private int mNativeCount;

	private static final class SingleTonHelper {
		private static final TrackerManager INSTANCE = new TrackerManager();
	}

	private TrackerManager() {
	}

	public interface ImpressionListener {
		void onImpressionFired();
	}


	/**
	 * This method executes everytime a path is supplied from {@link CampaignManager}.
	 * If the campaign has only float or only native units, impressions are
	 * sent when the first path has been supplied. If it has both, impressions
	 * are sent when the first native and first float path have been supplied.
	 *
	 * @param unitId
	 *            Identifier of the unit unitId which has been displayed.
	 */
	@Override
	public void pathSupplied(String unitId) {
		Logger.d(TAG,
				"Path supplied by the campaign manager for unitId: " + unitId);
		if (isImpressionSent.get()) {
			Logger.d(TAG, "Impression Tracker already fired");
		} else {
			// Impression not fired yet
			Asset.Type type = CampaignManager.getInstance().getAsset(unitId)
					.getType();
			// The asset lookup above and the campaign here must both be non-null, so unitId must
			// belong to the current campaign.
			Campaign campaign = CampaignManager.getInstance().getCampaign();
			if (type == Asset.Type.FLOAT)
				mFloatCount++;
			else
				mNativeCount++;

			// With both unit kinds, impressions wait for at least one float and one native path.
			// With a single kind, the first path fires them.
			if (campaign.hasFloat() && campaign.hasNative()) {
				if (mFloatCount > 0 && mNativeCount > 0) {
					sendImpressions();
					isImpressionSent.set(true);
				}
			} else if (campaign.hasFloat()) {
				sendImpressions();
				isImpressionSent.set(true);
			} else if (campaign.hasNative()) {
				sendImpressions();
				isImpressionSent.set(true);
			}
		}
	}

	/**
	 * This method is fired when a campaign is found.
	 */
	@Override
	public void onFound() {
		// Resets the Impression status to be able to use the new campaign
		// object
		resetImpressionStatus();
	}

	@Override
	public void onUnavailable() {
		// Do nothing here
	}

	public void addImpressionListener(ImpressionListener impressionListener) {
		if (impressionListener != null) {
			mImpressionListeners.add(impressionListener);
		}
	}

	/**
	 * This method is fired when a campaign becomes available
	 */
	@Override
	public void onAvailable(String campaignID) {
		Campaign campaign = CampaignManager.getInstance().getCampaign();
		// A campaign without float or native units never supplies a path, so its impressions fire
		// as soon as it is available.
		if (!campaign.hasFloat() && !campaign.hasNative()) {
			// There is no path supplied as there is no float or native
			// assets(image)
			sendImpressions();
		}
	}

	@Override
	public void onError(String errMessage) {
		// An error resets the impression state, so the next campaign can fire impressions again.
		resetImpressionStatus();
	}

	/**
	 * Utility method which resets the status of the impression
	 */
	private void resetImpressionStatus() {
		isImpressionSent.set(false);
		mFloatCount = 0;
		mNativeCount = 0;
	}

	/**
	 * Sends all the pre-defined impressions contained inside {@link Campaign}
	 */
	private void sendImpressions() {
		Logger.d(TAG, "Impressions fired");
		// Impression listeners are notified before the tracker URLs are submitted, one request per
		// URL.
		for (ImpressionListener impressionListener : mImpressionListeners) {
			impressionListener.onImpressionFired();
		}

		List<String> impressionList = CampaignManager.getInstance()
				.getCampaign().getImpressionList();
		for (String url : impressionList) {
			TrackerRequest trackerRequest = new TrackerRequest(url);
			trackerRequest.submit();
		}
	}

	public static TrackerManager getInstance() {
		return SingleTonHelper.INSTANCE;
	}

	/**
	 * Initializes {@link TrackerManager}
	 */
	public void initialize() {
		// Setting the campaign manager's listeners
		CampaignManager.getInstance().setCampaignPathListener(this);
		// Listen the states of the campaign manager
		CampaignManager.getInstance().addStateChangeListener(this);

	}
}
