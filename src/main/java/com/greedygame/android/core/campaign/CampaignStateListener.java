package com.greedygame.android.core.campaign;

/**
 * Receives campaign state changes. Callbacks run on whichever thread changed the state, which can
 * be a download callback thread.
 */
public interface CampaignStateListener {

	/**
	 * This event fires whenever a new campaign is found It could mean that a
	 * new is found and is just in its download stage
	 */
	void onFound();

	/**
	 * Fires whenever new no campaign found or the found campaign could not be
	 * downloaded.
	 */
	void onUnavailable();

	/**
	 * Fires whenever the a campaign is active with a valid campaign object and
	 * it is ready to be consumed
	 *
	 * @param campaignID
	 *            Id of the received campaign
	 */
	void onAvailable(String campaignID);

	/**
	 * Whenever an Volley un-recoverable error occurs, error listener will be
	 * fired
	 * 
	 * @param errMessage
	 *            Error message returned by the volley adapter 
	 */
	void onError(String errMessage);

}
