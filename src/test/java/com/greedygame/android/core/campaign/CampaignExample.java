/*
 * Drives the SDK as an app would. It sets up the helpers and listeners, feeds each campaign file
 * named in -Dcampaign to setCampaign, and prints every callback. It then runs an activity through
 * a refresh countdown. Printed lines start with "example:" so they can be picked out of the test
 * log. The volatile flags let the callbacks stop the loops that pump the loopers.
 */
package com.greedygame.android.core.campaign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.greedygame.android.core.helper.SDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Not a test: plays an app's part under Robolectric, against the ad server given as -Dserver.
 * mvn -B -q test -Dtest=CampaignExample -Dcampaign=a.json,b.json -Dserver=http://127.0.0.1:8080
 * [-Drefresh=ms]
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignExample {
	/**
	 * Set by onAvailable or onUnavailable to end the wait for the current campaign.
	 */
	private volatile boolean mSettled;
	private volatile boolean mFinished;

	private static void print(String line) {
		System.out.println("example: " + line);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// init must come first, because the Volley queue and the storage paths read its context
		// and URL.
		SDKHelper.getInstance().init(app, System.getProperty("server"));
		CampaignManager manager = CampaignManager.getInstance();
		manager.setContext(app);
		TrackerManager.getInstance().initialize();
		manager.addStateChangeListener(new CampaignStateListener() {
			public void onFound() {
				print("campaign found");
			}

			public void onUnavailable() {
				print("campaign unavailable");
				mSettled = true;
			}

			public void onAvailable(String campaignID) {
				print("campaign available: " + campaignID);
				mSettled = true;
			}

			public void onError(String errMessage) {
				print("campaign error: " + errMessage);
			}
		});
		manager.addProgressListener(progress -> print("progress: " + progress + "%"));
		manager.setBeaconListener(new BeaconListener() {
			public void onBeaconAvailable() {
				print("beacons available");
			}

			public void onBeaconNotAvailable() {
				print("beacons not available");
			}
		});
		TrackerManager.getInstance().addImpressionListener(() -> print("impressions fired"));

		// Campaigns run one after another. mSettled is cleared before each setCampaign, so the
		// previous campaign's callback doesn't end this wait.
		for (String file : System.getProperty("campaign").split(",")) {
			Campaign campaign = new Campaign(new JSONObject(new String(Files.readAllBytes(Paths
					.get(file)))));
			mSettled = false;
			manager.setCampaign(campaign);
			// Pumps the main looper, where Volley delivers, for up to 500 × 20 ms = 10 s, or until
			// the campaign settles.
			for (int i = 0; i < 500 && !mSettled; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			for (Asset asset : campaign.getAssetsList()) {
				String unitId = asset.getUnitData().getId();
				print("path of " + unitId + ": " + manager.getPath(unitId));
			}
			print("active campaign: " + manager.getActiveCampaignId());
		}

		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// 60000 ms when -Drefresh is not given.
		long refresh = Long.getLong("refresh", 60000);
		LifecycleCountDownManager.getInstance().setRefreshInterval(refresh, new CountDownListener() {
			public void onPaused() {
				print("countdown paused");
			}

			public void onResumed() {
				print("countdown resumed");
			}

			public void onFinished() {
				print("countdown finished");
				mFinished = true;
			}
		});
		// Drains what setRefreshInterval posted on the countdown threads before the activity is
		// paused and resumed.
		for (Looper looper : CampaignTestBase.timerLoopers())
			shadowOf(looper).idle();
		activity.pause();
		activity.resume();
		// Advances the countdown loopers one second at a time, for at most refresh/1000 + 1 steps
		// (61 at the default). The main looper is idled between steps so its callbacks run, and
		// the loop stops early once onFinished fires.
		for (long second = 0; second <= refresh / 1000 && !mFinished; second++) {
			for (Looper looper : CampaignTestBase.timerLoopers())
				shadowOf(looper).idleFor(Duration.ofSeconds(1));
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.pause();
		// lets the last requests reach the server
		Thread.sleep(500);
	}
}
