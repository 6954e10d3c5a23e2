/*
 * Checks that the beacon listener hears not available and then available as a campaign without
 * beacons and then one with beacons is set. It also checks that the beacon URLs are requested once
 * on resume, again after one interval, and never while the activity is paused.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.greedygame.android.core.campaign.beacons.BeaconManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The beacon listener, and session beacons while an activity is resumed. */
public class BeaconManagerTest extends CampaignTestBase {

	@Test
	public void beaconsAreRequestedWhileResumedOnly() throws Exception {
		final List<String> heard = new ArrayList<>();
		mManager.setBeaconListener(new BeaconListener() {
			public void onBeaconAvailable() {
				heard.add("available");
			}

			public void onBeaconNotAvailable() {
				heard.add("not available");
			}
		});
		mManager.setCampaign(campaign("b0", ""));
		mManager.setCampaign(campaign("b1", ", \"beacons\": [\"" + mServer.getUrl() + "/beacon/1\", \""
				+ mServer.getUrl() + "/beacon/2\"]"));
		assertEquals(Arrays.asList("not available", "available"), heard);

		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// Two requests, one per beacon URL, show that the first round ran when the activity
		// resumed.
		waitFor(() -> requestCount("GET /beacon/") == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BeaconManager.BEACON_INTERVAL));
		waitFor(() -> requestCount("GET /beacon/1") == 2 && requestCount("GET /beacon/2") == 2);

		activity.pause();
		// Three intervals pass while paused, and the sleep lets any stray request land before the
		// count. Two URLs times two rounds gives 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BeaconManager.BEACON_INTERVAL * 3));
		Thread.sleep(300);
		assertEquals(4, requestCount("GET /beacon/"));
		mManager.removeBeaconListener();
	}
}
