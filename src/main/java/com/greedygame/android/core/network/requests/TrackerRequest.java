/*
 * Queues one GET on VolleyMan's shared queue with null listeners, so the reply and any failure are
 * dropped.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.toolbox.StringRequest;
import com.greedygame.android.core.network.VolleyMan;

/**
 * Fires a tracker URL (an impression or a beacon) with a GET.
 */
public class TrackerRequest {
	private final String mUrl;

	public TrackerRequest(String url) {
		mUrl = url;
	}

	public void submit() {
		VolleyMan.getInstance().addToRequestQueue(new StringRequest(mUrl, null, null));
	}
}
