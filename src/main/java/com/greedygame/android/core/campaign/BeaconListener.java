/*
 * Callback pair through which the app learns whether the current campaign carries session beacons.
 */
package com.greedygame.android.core.campaign;

/**
 * Handed in by the app to hear whether the campaign has session beacons.
 */
public interface BeaconListener {

	void onBeaconAvailable();

	void onBeaconNotAvailable();
}
