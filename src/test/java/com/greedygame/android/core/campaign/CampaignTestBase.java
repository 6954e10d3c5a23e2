/*
 * Shared setup for the campaign tests under Robolectric. Before each test it writes three creative
 * files into a temporary folder, starts an AdServer that serves the folder, and points SDKHelper
 * and CampaignManager at the app. It also adds a listener that records each state as a string. The
 * helpers build campaign JSON, locate unit files, pump the main looper until a condition holds,
 * find the countdown loopers and count the request lines the server logged.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.greedygame.android.core.helper.SDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.AdServer;

/**
 * Sets the SDK up as an app does, against the stand-in ad server, which serves the creatives
 * f1.png, f2.png and n1.png.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CampaignTestBase {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	protected Application mApp;
	protected AdServer mServer;
	/**
	 * The singleton lives across tests, so only the state listener is added and removed for each
	 * test.
	 */
	protected final CampaignManager mManager = CampaignManager.getInstance();
	protected final List<String> mStates = new ArrayList<>();

	private final CampaignStateListener mStateListener = new CampaignStateListener() {
		public void onFound() {
			mStates.add("found");
		}

		public void onUnavailable() {
			mStates.add("unavailable");
		}

		public void onAvailable(String campaignID) {
			mStates.add("available " + campaignID);
		}

		public void onError(String errMessage) {
			mStates.add("error");
		}
	};

	@Before
	public void setUpSdk() throws Exception {
		for (String name : new String[] { "f1.png", "f2.png", "n1.png" })
			Files.write(mFolder.getRoot().toPath().resolve(name), name.getBytes());
		// Port 0 lets the server pick a free port, so the URL is always read back through getUrl.
		mServer = new AdServer(0, mFolder.getRoot().toPath());
		mApp = RuntimeEnvironment.getApplication();
		SDKHelper.getInstance().init(mApp, mServer.getUrl());
		mManager.setContext(mApp);
		TrackerManager.getInstance().initialize();
		mManager.addStateChangeListener(mStateListener);
	}

	@After
	public void tearDownSdk() {
		// Removing the listener keeps late callbacks out of the next test's mStates, since the
		// manager outlives each test.
		mManager.removeStateChangeListener(mStateListener);
		mServer.stop();
	}

	/**
	 * A campaign whose units, given as "float f1.png" or "native n1.png", are served by the
	 * stand-in; more keys may follow, e.g. ", \"base_id\": \"b\"".
	 */
	protected Campaign campaign(String id, String more, String... units) throws Exception {
		StringBuilder assets = new StringBuilder();
		for (String unit : units) {
			// Splits "float f1.png" into type and file name. The name serves as both unit id and
			// URL path, giving {"type": "float", "unit": {"id": "f1.png", "url":
			// "<server>/f1.png"}}.
			String[] typeAndFile = unit.split(" ");
			assets.append(assets.length() == 0 ? "" : ",").append("{\"type\": \"")
					.append(typeAndFile[0]).append("\", \"unit\": {\"id\": \"")
					.append(typeAndFile[1]).append("\", \"url\": \"").append(mServer.getUrl())
					.append('/').append(typeAndFile[1]).append("\"}}");
		}
		// more is pasted right after the assets array, so it must start with a comma. The session
		// id is "s-" plus the id, e.g. "s-c1".
		return new Campaign(new JSONObject("{\"id\": \"" + id + "\", \"session_id\": \"s-" + id
				+ "\", \"assets\": [" + assets + "]" + more + "}"));
	}

	protected File unitFile(String campaignId, String fileName) {
		// The on-disk layout the tests expect: files dir, then greedygame, the campaign id, units
		// and the file name.
		return new File(mApp.getFilesDir(), "greedygame/" + campaignId + "/units/" + fileName);
	}

	/** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The loopers of the refresh countdowns, which run on threads of their own. */
	static List<Looper> timerLoopers() {
		// Chosen only by thread name, so every looper whose thread is named CountDownThread is
		// returned.
		return ShadowLooper.getAllLoopers().stream()
				.filter(looper -> looper.getThread().getName().equals("CountDownThread"))
				.collect(Collectors.toList());
	}

	protected long requestCount(String part) {
		// Substring match over the server's request lines, so "GET /beacon/" counts both beacon
		// URLs.
		return mServer.getRequests().stream().filter(line -> line.contains(part)).count();
	}
}
