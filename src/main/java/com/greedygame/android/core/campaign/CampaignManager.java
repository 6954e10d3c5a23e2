package com.greedygame.android.core.campaign;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.DownloadRequest;
import com.greedygame.android.core.utilities.DefaultConcurrentHashMap;
import com.greedygame.android.core.utilities.FileUtils;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Singleton that takes a campaign, downloads each asset's unit file to disk and notifies the
 * state, progress, path and beacon listeners. Download callbacks arrive on other threads, so the
 * counters and state changes are guarded by this instance's monitor.
 */
public class CampaignManager implements DownloadRequest.DownloadListenerInterface {
	private static final String TAG = "CmpMngr";
	private static final String UNITS_PATH_PREFIX = "greedygame";
	private static final String UNITS_PATH_SUFFIX = "units";
	private Context mContext;
	private Campaign mCampaign;
	/**
	 * Set from the asset list size in setCampaign. mUnitDownloadCount counts finished units,
	 * including units already on disk, and the campaign activates when the two are equal.
	 */
	private int mUnitTotalCount;
	private int mUnitDownloadCount;

	// Download path for all the downloaded creatives
	private DefaultConcurrentHashMap<String, String> mUnitDiskMap = new DefaultConcurrentHashMap<>();
	private String mSessionId;
	private List<CampaignStateListener> mStateListenerList = Collections
			.synchronizedList(new ArrayList<CampaignStateListener>());
	private final Object mStateLock = new Object();

	// Beacon Listener
	private Object mBeaconListenerLock = new Object();

	private CampaignPathListener mCampaignPathListener = null;


	// Current state of the campaign
	private CampaignState mState = CampaignState.INITIALIZED;
	/**
	 * Download progress management
	 */
	private List<CampaignProgressListener> mProgressListenerList = Collections
			.synchronizedList(new ArrayList<CampaignProgressListener>());
	private final Object mPathLock = new Object();
	private final Object mProgressLock = new Object();
	private BeaconListener mBeaconListener = null;

	private CampaignManager() {
	}

	/**
	 * Order of states: FOUND when setCampaign runs, DOWNLOADING while units are fetched, then
	 * AVAILABLE or NOT_AVAILABLE. getPath and hasCampaign only answer in AVAILABLE.
	 */
	private enum CampaignState {
		INITIALIZED, FOUND, DOWNLOADING, AVAILABLE, NOT_AVAILABLE;
	}


	/**
	 * Instance holder, which is initialized when needed (Thread Safe and
	 * lazy load)
	 */
	private static class SingletonHelper {
		/**
		 * The holder class is loaded on the first getInstance call, so the instance is created
		 * lazily and class initialisation creates it only once.
		 */
		private static final CampaignManager INSTANCE = new CampaignManager();
	}

	public static synchronized CampaignManager getInstance() {
		return SingletonHelper.INSTANCE;
	}

	/**
	 * This method is called from the volley download thread, when a creative is
	 * downloaded
	 */
	@Override
	public synchronized void onDone(String assetUrl, byte[] result) {
		// Runs once per unit. setCampaign also calls it with an empty URL and null bytes for
		// cached units, so the arguments are not read.
		mUnitDownloadCount++;
		Logger.d(TAG, "Asset download count: " + mUnitDownloadCount);
		publishProgress();
		// Equality, not >=, so activation runs once, when the last unit is counted.
		if (mUnitDownloadCount == mUnitTotalCount) {
			activateCampaign();
			activateBeacons();
		}
	}

	@Override
	public synchronized void onError(VolleyError vError) {
		if (vError != null)
			Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign "
					+ vError.getMessage());
		else {
			Logger.d(TAG,
					"[ERROR] VolleyError while downloading the campaign with null error");
		}

		// One failed unit marks the whole campaign unavailable. Downloads already queued are not
		// cancelled here.
		dispatchCampaignNotAvailable();
	}

	/**
	 * If a failure is encountered while loading a file from disk, although
	 * Volley download was successful
	 */
	@Override
	public void onFileError() {
		Logger.d(
				TAG,
				"[ERROR] FileError while volley response was successful, file download failed.");
		dispatchCampaignNotAvailable();
	}

	/**
	 * Publishes the download progress with the progress listener
	 */
	private synchronized void publishProgress() {
		// Integer percentage rounded down, e.g. 2 of 3 units gives 200 / 3 = 66. Zero assets never
		// reach this method, because setCampaign reports 100 itself.
		int progress = (mUnitDownloadCount * 100) / mUnitTotalCount;
		synchronized (mProgressLock) {
			if (mProgressListenerList != null) {
				// Iterating over a copy lets a callback add or remove listeners without breaking
				// the loop.
				List<CampaignProgressListener> progressListeners = new ArrayList<>(
						mProgressListenerList);
				for (CampaignProgressListener localProgressListener : progressListeners) {
					if (localProgressListener != null)
						localProgressListener.onProgress(progress);
				}
			}
		}
		Logger.d(TAG, mUnitDownloadCount + "/" + mUnitTotalCount
				+ " units downloaded. Progress: " + progress + "%");
	}

	/**
	 * Dispatch a state event regarding campaign found
	 */
	private synchronized void dispatchCampaignFound() {
		// State is set before the listeners run, so a listener that queries the manager sees
		// FOUND.
		mState = CampaignState.FOUND;
		synchronized (mStateLock) {
			if (mStateListenerList != null) {
				Logger.i(TAG, "Campaign " + mCampaign.getId() + " found.");
				// Debug-only toast. mContext must already be set through setContext.
				if (Logger.DEBUG)
					Toast.makeText(mContext,
							"Campaign " + mCampaign.getId() + " found",
							Toast.LENGTH_SHORT)
							.show();

				List<CampaignStateListener> stateListeners = new ArrayList<>(
						mStateListenerList);
				for (CampaignStateListener listener : stateListeners) {
					if (listener != null) {
						listener.onFound();
					}
				}
			}
		}
	}

	/**
	 * Dispatch a state event regarding campaign not available
	 */
	private synchronized void dispatchCampaignNotAvailable() {
		mState = CampaignState.NOT_AVAILABLE;
		synchronized (mStateLock) {
			if (Logger.DEBUG) {
				Toast.makeText(mContext,
						"No Campaign available or not able to make a campaign.",
						Toast.LENGTH_SHORT).show();
			}

			if (mStateListenerList != null) {
				Logger.i(TAG, "No Campaign available at the moment.");
				List<CampaignStateListener> stateListeners = new ArrayList<>(
						mStateListenerList);
				for (CampaignStateListener listener : stateListeners) {
					listener.onUnavailable();
				}
			}
		}
	}

	/**
	 * Dispatch a state event regarding campaign available
	 */
	private synchronized void dispatchCampaignAvailable() {
		mState = CampaignState.AVAILABLE;
		synchronized (mStateLock) {
			// getActiveCampaignId depends on the AVAILABLE state set just above. Without that it
			// would return null here.
			Logger.i(TAG, "Campaign " + getActiveCampaignId() + " active.");

			if (Logger.DEBUG)
				Toast.makeText(
						mContext,
						mCampaign.getId() + " active. "
								+ mCampaign.getFloatCount() + "F"
								+ mCampaign.getNativeCount() + "N",
						Toast.LENGTH_SHORT).show();

			if (mStateListenerList != null) {
				List<CampaignStateListener> stateListeners = new ArrayList<>(
						mStateListenerList);
				for (CampaignStateListener listener : stateListeners) {
					if (listener != null) {
						listener.onAvailable(getActiveCampaignId());
					}
				}
			}
		}
	}

	/**
	 * Base path for storing the campaign
	 * 
	 * @return String to be joined with the base path for storing
	 *         the units of the campaign. The format follows:
	 *         greedygame/campaignid/units
	 */
	private String getCampaignBasePath() {
		// E.g. campaign id "abc" gives greedygame/abc/units, resolved under the SDK storage base
		// path.
		return UNITS_PATH_PREFIX + File.separator + mCampaign.getId()
				+ File.separator + UNITS_PATH_SUFFIX;
	}

	/**
	 * Set the context for the campaign manager
	 * 
	 * @param context
	 *            Context to be set.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Sets a found campaign to the SDK and downloads all the related units
	 * 
	 * @param campaignObj
	 *            Campaign object for which this campaign has to be set
	 */
	public void setCampaign(@NonNull Campaign campaignObj) {
		// Units are queued on the caller's thread, while completions arrive on download threads.
		// The previous campaign's downloads are cancelled, so none of them counts for this one.
		VolleyMan.getInstance().cancelAll(TAG);
		mSessionId = campaignObj.getSessionId();

		// Persisting the campaign object
		mCampaign = campaignObj;

		// An empty id counts as no campaign: state listeners get onUnavailable, and the beacon
		// listener is still told whether beacons exist.
		if (TextUtils.isEmpty(mCampaign.getId())) {
			// There is no campaign id case
			Logger.d(TAG, "[ERROR] Campaign received with no campaign id.");
			dispatchCampaignNotAvailable();
			activateBeacons();
		} else {
			dispatchCampaignFound();
			// Runs after mCampaign is replaced, because the filter compares against the new
			// campaign's base id and id.
			clearIfCampaignUpdate();

			ArrayList<Asset> allAssets = mCampaign.getAssetsList();
			// Initialize the counters with the total asset count
			mUnitTotalCount = allAssets.size();
			mUnitDownloadCount = 0;
			// Leaving any earlier AVAILABLE state lets activateCampaign register and dispatch
			// again for this campaign.
			mState = CampaignState.DOWNLOADING;
			// Cleared so getPath never returns a path from a previous campaign.
			mUnitDiskMap.clear();

			if (allAssets.size() > 0) {
				for (Asset asset : allAssets) {
					String unitId = asset.getUnitData().getId();

					// Create the path
					String fileName = asset.getUnitData().getFileName();

					// The campaign's units folder
					final File unitsDir = new File(SDKHelper.getInstance()
							.getStorageBasePath(), getCampaignBasePath());
					String downloadPath = FileUtils.getPath(unitsDir,
							fileName);

					// Set the download path
					if (!TextUtils.isEmpty(downloadPath))
						mUnitDiskMap.put(unitId, downloadPath);

					// An empty path stops the loop. Later assets are neither mapped nor
					// downloaded, and the campaign becomes NOT_AVAILABLE.
					if (TextUtils.isEmpty(downloadPath)) {
						onError(new VolleyError(
								"The downloaded path of the unit becomes null"));
						return;
					} else if (FileUtils.checkFileExists(downloadPath)) {
						// A cached unit counts as downloaded without a request. If every unit is
						// cached, the campaign becomes available before setCampaign returns.
						Logger.d(TAG, "Unit " + unitId + " already downloaded");
						onDone("", null);
						continue;
					}

					// Request to download
					URL creativeUrl = asset.getUnitData().getCreativeUrl();

					Logger.d(TAG, "Downloading the unitId: " + unitId);

					// Make the volley adapter request
					DownloadRequest unitDownloader = new DownloadRequest(
							creativeUrl.toString(), this);

					// Set the download path
					unitDownloader.setDownloadPath(downloadPath);
					unitDownloader.setTag(TAG);

					// Add the download request to the queue
					VolleyMan.getInstance().addToRequestQueue(unitDownloader);
				}
			} else {
				// There are no assets, considering campaign as active and
				// launching
				Logger.d(
						TAG,
						"Campaign has no assets, sending Campaign available. Registering lifecycle callbacks.");
				// With no assets onDone never runs, so progress 100 is reported here. Activation
				// then follows the same order as in onDone.
				synchronized (mProgressLock) {
					if (mProgressListenerList != null) {
						List<CampaignProgressListener> progressListeners = new ArrayList<>(
								mProgressListenerList);
						for (CampaignProgressListener localProgressListener : progressListeners) {
							if (localProgressListener != null)
								localProgressListener.onProgress(100);
						}
					}
				}
				activateCampaign();
				activateBeacons();
			}

		}

	}

	/**
	 * Reads getCampaign() without a null check, so it needs a campaign to be set. A null or empty
	 * beacon array reports beacons as not available.
	 */
	private void activateBeacons() {
		synchronized (mBeaconListenerLock) {
			if (getCampaign().getBeaconArray() == null
					|| getCampaign().getBeaconArray().length() == 0) {
				Logger.d(TAG,
						"No beacons found in campaign. Not activating beacons. Removing ");

				if (mBeaconListener != null)
					mBeaconListener.onBeaconNotAvailable();

			} else if (mBeaconListener != null) {
				mBeaconListener.onBeaconAvailable();

				LifecycleHelper.getInstance().register(mContext,
						mCampaign.getLifecycleFlag());
			}
		}
	}

	/**
	 * Returns the asset associated with the given unit Id
	 * 
	 * @param unitId
	 *            Id of the Unit
	 * @return {@link Asset} of the given unit Id
	 */
	public Asset getAsset(String unitId) {
		// null until a campaign has been set.
		return mCampaign != null ? mCampaign.getAssetFor(unitId) : null;
	}

	/**
	 * Checks if the downloaded campaign has been updated If yes deletes the
	 * older one. This is basically based on the basecampaign serialized in the
	 * filename, which has to match for older to get deleted.
	 */
	private synchronized void clearIfCampaignUpdate() {
		File appDir = SDKHelper.getInstance().getStorageBasePath();
		final File campaignDir = new File(appDir, UNITS_PATH_PREFIX);
		// Matches entries directly under greedygame/ whose names start with the base id but differ
		// from the current id (case-insensitive), i.e. folders of older versions. listFiles gives
		// null if the folder is missing, which is handled below.
		final File[] foundFiles = campaignDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(mCampaign.getBaseId())
						&& !filename.equalsIgnoreCase(mCampaign.getId());
			}
		}); // List operation which matches files with the same base ID but
			// different campaign id is sent.
		if (foundFiles != null && foundFiles.length > 0) {
			// Deletion runs on its own thread so setCampaign is not blocked by disk work. It can
			// overlap with downloads into the new campaign's folder.
			Logger.d(TAG, "Found updated campaign, deleting");
			// Deleting the files in the disk in a different thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (File file : foundFiles)
						FileUtils.delete(file);
				}
			}).start();
		}
	}

	/**
	 * Returns the activity name from the lifecycle helper to be sent with the
	 * tracker request for firing impression.
	 * 
	 * @return activity name
	 */
	public String getActivityName() {
		return LifecycleHelper.getInstance().getActivityName();
	}

	/**
	 * @return campaign Id of the active campaign, if there is no active
	 *         campaign, it will return null
	 */
	public String getActiveCampaignId() {
		// null until the state is AVAILABLE, even when a campaign object is already set.
		return hasCampaign() ? mCampaign.getId() : null;
	}


	public Campaign getCampaign() {
		return mCampaign;
	}

	/**
	 * Returns the path of the downloaded creative against the unitId. This
	 * method would be threadsafe as the map is a concurrenthashmap
	 * 
	 * @param unitId
	 *            unit Id against which the downloaded file must be returned
	 * @return Path of the downloaded file
	 */
	public String getPath(String unitId) {
		String unitPath = null;
		// A path is returned only while AVAILABLE and for a non-empty unitId; otherwise null.
		if (mState == CampaignState.AVAILABLE && !TextUtils.isEmpty(unitId)) {
			// Get the path for the given unit id
			unitPath = mUnitDiskMap.get(unitId);
			// A mapped file missing from disk gives null and no path notification.
			if (!FileUtils.checkFileExists(unitPath))
				unitPath = null;
			else {
				// Path has been supplied succesfully
				synchronized (mPathLock) {
					// Every successful lookup notifies the path listener, which drives impression
					// tracking.
					if (mCampaignPathListener != null)
						mCampaignPathListener.pathSupplied(unitId);
				}
			}
			Logger.d(TAG, "Returning Path for the unitId: " + unitId + " - "
					+ unitPath);
			return unitPath;
		}
		return null;
	}

	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * This method will register for the lifecycle callbacks with the
	 * application's context. This method will register the lifecycle callbacks
	 * only if the campaign is available for use
	 */
	private synchronized void activateCampaign() {
		// Prevents a second lifecycle registration and a second available event for the same
		// campaign.
		if (mState == CampaignState.AVAILABLE) {
			Logger.d(TAG, "Campaign already active.");
		} else {
			// Registration comes before dispatch, so lifecycle callbacks are in place when
			// listeners hear the campaign is available. mContext must be an Application because
			// register casts it.
			LifecycleHelper.getInstance().register(mContext,
					mCampaign.getLifecycleFlag());
			dispatchCampaignAvailable();
		}
	}

	/**
	 * Register a {@link CampaignStateListener} for getting found, not_available
	 * and available callback.
	 * 
	 * @param callback
	 *            Callback to be attached to the listener
	 */
	public void addStateChangeListener(CampaignStateListener callback) {

		synchronized (mStateLock) {
			if (callback != null && mStateListenerList != null) {
				// Rebuilding through a LinkedHashSet drops duplicates and keeps first-registration
				// order.
				mStateListenerList.add(callback);
				// Remove any possibility of duplication
				mStateListenerList = new ArrayList<>(new LinkedHashSet<>(
						mStateListenerList));
			}

		}
	}

	/**
	 * Remove the {@link CampaignStateListener} registered listeners.
	 * 
	 * @param callback
	 *            Callback of the listener which must be removed
	 */
	public void removeStateChangeListener(CampaignStateListener callback) {
		synchronized (mStateLock) {
			if (callback != null && mStateListenerList != null) {
				mStateListenerList.remove(callback);
			}
		}
	}

	/**
	 * Register a {@link CampaignProgressListener} listener for notifying about
	 * the campaign download progress.
	 * 
	 * @param callback
	 *            Callback to be attached
	 */
	public void addProgressListener(CampaignProgressListener callback) {
		synchronized (mProgressLock) {
			if (callback != null && mProgressListenerList != null) {
				mProgressListenerList.add(callback);
				// Remove any possibility of duplication
				mProgressListenerList = new ArrayList<>(new LinkedHashSet<>(
						mProgressListenerList));
			}
		}
	}

	/**
	 * Remove an attached {@link CampaignProgressListener} registered listener
	 * 
	 * @param callback
	 *            Callback of the listener which must be removed
	 */
	public void removeProgressListener(CampaignProgressListener callback) {
		synchronized (mProgressLock) {
			if (callback != null && mProgressListenerList != null) {
				mProgressListenerList.remove(callback);
			}
		}
	}

	/**
	 * Listener for notifying the {@link CampaignManager} whenever the a path of
	 * a given unitId is supplied.
	 * 
	 * @param campaignPathListener
	 *            The listener object which must be notified.
	 */
	void setCampaignPathListener(CampaignPathListener campaignPathListener) {
		synchronized (mPathLock) {
			// A null argument is ignored rather than clearing the listener;
			// removeCampaignPathListener clears it.
			if (campaignPathListener != null)
				mCampaignPathListener = campaignPathListener;
		}
	}

	/**
	 * To remove the {@link CampaignPathListener}
	 */
	void removeCampaignPathListener() {
		synchronized (mPathLock) {
			mCampaignPathListener = null;
		}
	}

	public void setBeaconListener(BeaconListener beaconListener) {

		synchronized (mBeaconListenerLock) {
			// A null argument is ignored; removeBeaconListener clears the listener.
			if (beaconListener != null)
				mBeaconListener = beaconListener;
		}
	}

	public void removeBeaconListener() {
		synchronized (mBeaconListenerLock) {
			mBeaconListener = null;
		}
	}

	/**
	 *
	 * @return true if the manager has an active campaign else false
	 */
	public boolean hasCampaign() {
		return mState == CampaignState.AVAILABLE;
	}
}
