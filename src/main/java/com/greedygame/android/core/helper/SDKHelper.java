/*
 * Process-wide singleton for the Context and server URL set by init. VolleyMan, EventRequest and
 * the storage path read them, so init must run before any request or storage call.
 */
package com.greedygame.android.core.helper;

import android.content.Context;

import java.io.File;

/**
 * Holds the app's Context and the ad server's base URL, both given by the app at set-up.
 */
public class SDKHelper {
	private Context mContext;
	private String mServerUrl;

	private SDKHelper() {
	}

	private static class SingletonHelper {
		private static final SDKHelper INSTANCE = new SDKHelper();
	}

	public static synchronized SDKHelper getInstance() {
		return SingletonHelper.INSTANCE;
	}

	/**
	 * @param context
	 *            The app's context
	 * @param serverUrl
	 *            Base URL of the ad server, e.g. http://127.0.0.1:8080
	 */
	public void init(Context context, String serverUrl) {
		// The application context is kept rather than the one passed in, so holding it for the
		// whole process holds no activity.
		mContext = context.getApplicationContext();
		mServerUrl = serverUrl;
	}

	public Context getContext() {
		return mContext;
	}

	public String getServerUrl() {
		return mServerUrl;
	}

	/**
	 * @return The app's files dir, under which the campaigns are stored
	 */
	public File getStorageBasePath() {
		return mContext.getFilesDir();
	}
}
