/*
 * Checks when a campaign's impression fires, counted both by a registered listener and by GET
 * requests to two tracker URLs on the stub server: never on load, once per setting of a campaign
 * at the first path, only after every unit type has had a path, and at once with no units.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** Impressions fire once per campaign, at the first path or, with no units, at once. */
public class TrackerManagerTest extends CampaignTestBase {
	private final AtomicInteger mFired = new AtomicInteger();
	private String mImpressions;

	@Before
	public void listen() {
		TrackerManager.getInstance().addImpressionListener(() -> mFired.incrementAndGet());
		// The second tracker carries a query, so the request match below also checks that the
		// query is sent unchanged.
		mImpressions = ", \"impressions\": [\"" + mServer.getUrl() + "/imp/a\", \""
				+ mServer.getUrl() + "/imp/b?s=1\"]";
	}

	@Test
	public void firstPathFiresEachImpressionOncePerCampaign() throws Exception {
		mManager.setCampaign(campaign("t1", mImpressions, "float f1.png", "float f2.png"));
		waitFor(() -> mManager.hasCampaign());
		assertEquals(0, mFired.get());

		mManager.getPath("f1.png");
		mManager.getPath("f2.png");
		mManager.getPath("f1.png");
		// Three lookups, one of them a repeat, still fire just once.
		assertEquals(1, mFired.get());
		waitFor(() -> requestCount("GET /imp/a") == 1 && requestCount("GET /imp/b?s=1") == 1);

		// Setting the same campaign id again re-arms the once-per-campaign rule, so the next path
		// fires a second time.
		mManager.setCampaign(campaign("t1", mImpressions, "float f1.png", "float f2.png"));
		mManager.getPath("f2.png");
		assertEquals(2, mFired.get());
		waitFor(() -> requestCount("GET /imp/a") == 2);
	}

	@Test
	public void floatAndNativeCampaignWaitsForOneOfEach() throws Exception {
		mManager.setCampaign(campaign("t2", mImpressions, "float f1.png", "float f2.png",
				"native n1.png"));
		waitFor(() -> mManager.hasCampaign());
		mManager.getPath("f1.png");
		mManager.getPath("f2.png");
		// Both float units have had paths but the native unit has not, so nothing has fired yet.
		assertEquals(0, mFired.get());
		mManager.getPath("n1.png");
		assertEquals(1, mFired.get());
	}

	@Test
	public void campaignWithoutUnitsFiresWhenAvailable() throws Exception {
		mManager.setCampaign(campaign("t3", mImpressions));
		assertEquals(1, mFired.get());
		waitFor(() -> requestCount("GET /imp/") == 2);
	}
}
