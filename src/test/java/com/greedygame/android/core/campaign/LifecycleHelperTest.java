/*
 * Drives one activity through setup and pause under a plain campaign and checks the effects in
 * order: the name and display metrics at setup, the FltMngr log only after the main looper has
 * idled, then one GGSTART and one GGSTOP event.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.greedygame.android.core.helper.DisplayHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** GGSTART and GGSTOP events, the activity's name, metrics and the float refresh. */
public class LifecycleHelperTest extends CampaignTestBase {

	@Test
	public void resumeAndPauseSendEventsWithTheActivityName() throws Exception {
		mManager.setCampaign(campaign("l1", ""));
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		assertEquals("Activity", mManager.getActivityName());
		assertNotNull(DisplayHelper.getMetrics());
		assertTrue(ShadowLog.getLogsForTag("FltMngr").isEmpty());
		// The FltMngr log is absent right after setup and appears once 500 ms of posted
		// main-looper tasks have run, so the float refresh is posted with a delay, not run during
		// setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, ShadowLog.getLogsForTag("FltMngr").size());

		activity.pause();
		// Two POST /event lines are expected, one per lifecycle step; the checks below then tell
		// the start, which carries the activity name, from the stop.
		waitFor(() -> requestCount("POST /event") == 2);
		assertEquals(1, mServer.getRequests().stream().filter(line -> line.startsWith("POST /event")
				&& line.contains("event=GGSTART") && line.contains("activity=Activity")).count());
		assertEquals(1, requestCount("event=GGSTOP"));
	}
}
