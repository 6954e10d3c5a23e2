/*
 * Exercises CampaignManager against the local AdServer. It covers unit downloads into per-campaign
 * folders and the paths answered for them, progress percentages, and units already on disk. It
 * also covers a new campaign replacing one still downloading, campaigns without assets, failure
 * cases, and removal of older versions that share a base_id. States arrive through the base
 * class's listener as strings in mStates.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Download, progress, state, unit paths and queries, old versions removed. */
public class CampaignManagerTest extends CampaignTestBase {

	@Test
	public void downloadsEachUnitAndAnswersItsPath() throws Exception {
		Campaign campaign = campaign("c1", "", "float f1.png", "native n1.png");
		mManager.setCampaign(campaign);
		// Checked right after setCampaign, before the main looper delivers the download, so no
		// path exists yet.
		assertNull(mManager.getPath("f1.png"));
		waitFor(() -> mManager.hasCampaign());

		assertEquals(Arrays.asList("found", "available c1"), mStates);
		File saved = unitFile("c1", "f1.png");
		// The AdServer's files hold their own names as bytes, so the saved file must equal
		// "f1.png".
		assertArrayEquals("f1.png".getBytes(), Files.readAllBytes(saved.toPath()));
		assertEquals(saved.getAbsolutePath(), mManager.getPath("f1.png"));
		assertEquals(unitFile("c1", "n1.png").getAbsolutePath(), mManager.getPath("n1.png"));
		assertEquals(Asset.Type.NATIVE, mManager.getAsset("n1.png").getType());
		assertEquals("c1", mManager.getActiveCampaignId());
		assertEquals(campaign, mManager.getCampaign());
		assertEquals("s-c1", mManager.getSessionId());

		// Once the file is deleted, getPath returns null again, which shows that paths are checked
		// against the disk and not only remembered.
		saved.delete();
		assertNull(mManager.getPath("f1.png"));
		assertNull(mManager.getPath("other"));
	}

	@Test
	public void reportsWholePercentagesToListenersStillAdded() throws Exception {
		final List<Integer> progress = new ArrayList<>();
		CampaignProgressListener listener = value -> progress.add(value);
		mManager.addProgressListener(listener);
		mManager.setCampaign(campaign("c2", "", "float f1.png", "float f2.png", "native n1.png"));
		waitFor(() -> mManager.hasCampaign());
		// Three units give whole percentages: 1/3 of 100 is 33.3, kept as 33, and 2/3 is 66.7,
		// kept as 66.
		assertEquals(Arrays.asList(33, 66, 100), progress);

		mManager.removeProgressListener(listener);
		mManager.setCampaign(campaign("c3", ""));
		// After removal, the next campaign adds nothing, even though with no assets it completes
		// at once.
		assertEquals(3, progress.size());
	}

	@Test
	public void countsUnitOnDiskWithoutRequest() throws Exception {
		File cached = unitFile("c4", "f1.png");
		cached.getParentFile().mkdirs();
		// A file already at the unit path counts as downloaded. The campaign is available
		// synchronously, and the server sees no request.
		Files.write(cached.toPath(), new byte[] { 1 });
		mManager.setCampaign(campaign("c4", "", "float f1.png"));

		assertTrue(mManager.hasCampaign());
		assertEquals(0, mServer.getRequests().size());
		assertEquals(cached.getAbsolutePath(), mManager.getPath("f1.png"));
	}

	@Test
	public void newCampaignWaitsForItsOwnUnitsNotThoseOfTheOneBefore() throws Exception {
		mManager.setCampaign(campaign("old", ", \"base_id\": \"old\"", "float f1.png"));
		// the old unit's response then waits on the main looper, where Volley delivers
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
		final List<Boolean> unitsOnDisk = new ArrayList<>();
		CampaignStateListener listener = new CampaignStateListener() {
			public void onFound() {
			}

			public void onUnavailable() {
			}

			// Records whether both new units were on disk when available fired. This shows the old
			// unit's late delivery did not count toward the new campaign.
			public void onAvailable(String campaignID) {
				unitsOnDisk.add(unitFile("new", "f2.png").exists()
						&& unitFile("new", "n1.png").exists());
			}

			public void onError(String errMessage) {
			}
		};
		mManager.addStateChangeListener(listener);
		mManager.setCampaign(campaign("new", ", \"base_id\": \"new\"", "float f2.png",
				"native n1.png"));
		waitFor(() -> mManager.hasCampaign());
		mManager.removeStateChangeListener(listener);
		assertEquals(Arrays.asList(true), unitsOnDisk);
	}

	@Test
	public void noAssetsIsAvailableAtOnce() throws Exception {
		final List<Integer> progress = new ArrayList<>();
		mManager.addProgressListener(value -> progress.add(value));
		mManager.setCampaign(campaign("c5", ""));

		// With no assets, 100 and available both arrive synchronously inside setCampaign, with no
		// looper pumping.
		assertEquals(Arrays.asList(100), progress);
		assertEquals(Arrays.asList("found", "available c5"), mStates);
	}

	@Test
	public void emptyIdNoFileNameOrFailedDownloadIsUnavailable() throws Exception {
		// An empty id is rejected before found is reported, and no campaign becomes active.
		mManager.setCampaign(campaign("", "", "float f1.png"));
		assertEquals(Arrays.asList("unavailable"), mStates);
		assertNull(mManager.getActiveCampaignId());

		mStates.clear();
		// A URL path ending in a slash gives an empty file name. getPath then returns null, and
		// the campaign turns unavailable right after found, with no request.
		mManager.setCampaign(new Campaign(new org.json.JSONObject("{\"id\": \"c6\", \"assets\": "
				+ "[{\"type\": \"float\", \"unit\": {\"id\": \"u\", \"url\": \"" + mServer.getUrl()
				+ "/dir/\"}}]}")));
		assertEquals(Arrays.asList("found", "unavailable"), mStates);

		int closedPort;
		// Binding port 0 and then closing the socket gives a port nothing listens on, so the
		// download fails with a connection error.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		mStates.clear();
		mManager.setCampaign(new Campaign(new org.json.JSONObject("{\"id\": \"c7\", \"assets\": "
				+ "[{\"type\": \"float\", \"unit\": {\"id\": \"u\", \"url\": \"http://127.0.0.1:"
				+ closedPort + "/f1.png\"}}]}")));
		waitFor(() -> mStates.contains("unavailable"));
		assertFalse(mManager.hasCampaign());
		assertNull(mManager.getPath("u"));
	}

	@Test
	public void setCampaignDeletesOlderVersionsOfItsBaseIdOnly() throws Exception {
		File older = unitFile("promo-v1", "f1.png");
		File otherBase = unitFile("sale-v1", "f1.png");
		older.getParentFile().mkdirs();
		otherBase.getParentFile().mkdirs();
		Files.write(older.toPath(), new byte[] { 1 });
		Files.write(otherBase.toPath(), new byte[] { 1 });

		mManager.setCampaign(campaign("promo-v2", ", \"base_id\": \"promo\"", "float f1.png"));
		// Waits for the grandparent of the old file, the promo-v1 folder, to be deleted. sale-v1
		// has another base_id and must stay.
		waitFor(() -> mManager.hasCampaign() && !older.getParentFile().getParentFile().exists());
		assertTrue(otherBase.exists());
		assertTrue(unitFile("promo-v2", "f1.png").exists());
	}
}
