/*
 * Collects form params, starting with event set to the EventType's name. On submit it posts them
 * to the server URL plus EVENT_PATH through the shared Volley queue.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts an event and its params, form-encoded, to the ad server's event URL.
 */
public class EventRequest {
	private final Map<String, String> mParams = new HashMap<>();

	public EventRequest(RequestConstants.EventType eventType) {
		mParams.put("event", eventType.name());
	}

	public void addParams(String key, String value) {
		mParams.put(key, value);
	}

	public void submit() {
		String url = SDKHelper.getInstance().getServerUrl() + RequestConstants.EVENT_PATH;
		VolleyMan.getInstance().addToRequestQueue(
				new StringRequest(Request.Method.POST, url, null, null) {
					@Override
					protected Map<String, String> getParams() {
						// Returns the live map, which Volley reads when it builds the form body.
						// The null listeners mean the response and any error are dropped.
						return mParams;
					}
				});
	}
}
