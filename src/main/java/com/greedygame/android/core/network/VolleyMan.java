/*
 * Singleton around one lazily built Volley RequestQueue that every SDK request goes through.
 * cancelAll cancels the queued requests that carry the given tag.
 */
package com.greedygame.android.core.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.greedygame.android.core.helper.SDKHelper;

/**
 * Holds the SDK's one Volley request queue, made on first use from SDKHelper's context.
 */
public class VolleyMan {
	private RequestQueue mRequestQueue;

	private VolleyMan() {
	}

	private static class SingletonHelper {
		private static final VolleyMan INSTANCE = new VolleyMan();
	}

	public static synchronized VolleyMan getInstance() {
		return SingletonHelper.INSTANCE;
	}

	private synchronized RequestQueue getRequestQueue() {
		// Built on first use rather than at class load, because SDKHelper.init must already have
		// set the context. The method is synchronized, so two threads can't make two queues.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(SDKHelper.getInstance().getContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	public void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}
}
