package com.greedygame.android.core.campaign;

/**
 * Receives unit download progress as a whole percentage from 0 to 100.
 */
public interface CampaignProgressListener {

	/**
	 * Fires whenever a unit download has been successfully completed
	 * 
	 * @param progress
	 *            Returns the progress of the download of the unit corresponding
	 *            to the unitId in percentage
	 */
	public void onProgress(int progress);

}
