/*
 * Drives the refresh countdown by advancing its looper's clock while an activity pauses and
 * resumes it, and records the listener's callbacks in mHeard. It covers pausing with the activity,
 * finishing when time runs out, setting the interval again from onFinished, and intervals under a
 * minute.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The refresh countdown pauses with the activity and finishes when it runs out. */
public class LifecycleCountDownManagerTest extends CampaignTestBase {
	private final List<String> mHeard = new ArrayList<>();

	private final CountDownListener mListener = new CountDownListener() {
		public void onPaused() {
			mHeard.add("paused");
		}

		public void onResumed() {
			mHeard.add("resumed");
		}

		public void onFinished() {
			mHeard.add("finished");
		}
	};

	@Test
	public void countdownPausesWithTheActivityAndFinishes() throws Exception {
		mManager.setCampaign(campaign("r1", ""));
		LifecycleCountDownManager.getInstance().setRefreshInterval(90000, mListener);
		List<Looper> loopers = timerLoopers();
		assertEquals(1, loopers.size());
		for (Looper looper : loopers)
			shadowOf(looper).idle();

		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		activity.pause();
		for (Looper looper : loopers)
			shadowOf(looper).idleFor(Duration.ofMillis(120000));
		assertEquals(Arrays.asList("resumed", "paused"), mHeard);

		activity.resume();
		// 89 s after resuming leaves 1 s, so nothing finishes yet. The next 1000 ms completes 90 s
		// of running time and fires finished.
		for (Looper looper : loopers)
			shadowOf(looper).idleFor(Duration.ofMillis(89000));
		assertEquals(Arrays.asList("resumed", "paused", "resumed"), mHeard);
		for (Looper looper : loopers)
			shadowOf(looper).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList("resumed", "paused", "resumed", "finished"), mHeard);
	}

	@Test
	public void refreshSetAgainWhenItFinishesRunsOnTheSameThread() {
		final LifecycleCountDownManager manager = LifecycleCountDownManager.getInstance();
		manager.setRefreshInterval(60000, mListener);
		// Setting the interval again replaces the first listener, which never hears a finish. The
		// second listener sets the interval again from its first onFinished, which gives the
		// second finish.
		manager.setRefreshInterval(60000, new CountDownListener() {
			public void onPaused() {
			}

			public void onResumed() {
			}

			public void onFinished() {
				mHeard.add("finished");
				if (mHeard.size() == 1)
					manager.setRefreshInterval(60000, this);
			}
		});
		List<Looper> loopers = timerLoopers();
		// Still one looper, so the countdown runs on the same thread rather than a new one.
		assertEquals(1, loopers.size());
		shadowOf(loopers.get(0)).idleFor(Duration.ofMillis(60000));
		shadowOf(loopers.get(0)).idleFor(Duration.ofMillis(60000));
		assertEquals(Arrays.asList("finished", "finished"), mHeard);
	}

	@Test
	public void intervalUnderAMinuteStartsNothing() {
		int before = timerLoopers().size();
		// 59999 ms, one below 60000, must start no countdown thread.
		LifecycleCountDownManager.getInstance().setRefreshInterval(59999, mListener);
		assertEquals(before, timerLoopers().size());
	}
}
