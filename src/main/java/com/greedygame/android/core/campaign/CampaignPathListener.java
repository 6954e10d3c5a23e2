package com.greedygame.android.core.campaign;

/**
 * This interface acts as a listener, whenever a path of a unit is supplied from
 * the campaign manager.
 */
interface CampaignPathListener {

	/**
	 * Whenever a valid path of an unitId is supplied, this callback is fired.
	 * 
	 * @param unitId
	 *            unitId of the supplied path.
	 */
	void pathSupplied(String unitId);

}
