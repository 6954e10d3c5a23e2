/*
 * With the lifecycle flag false, an activity's setup and pause still record its name but must
 * produce no /event request.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A campaign whose lifecycle flag is false sends no events. */
public class LifecycleFlagOffTest extends CampaignTestBase {

	@Test
	public void noEventsWhenTheFlagIsFalse() throws Exception {
		mManager.setCampaign(campaign("l2", ", \"lifecycle\": false"));
		Robolectric.buildActivity(Activity.class).setup().pause();
		// A missing request can't be waited for, so a fixed sleep gives any send time to arrive
		// before counting.
		Thread.sleep(300);
		assertEquals("Activity", mManager.getActivityName());
		assertEquals(0, requestCount("/event"));
	}
}
