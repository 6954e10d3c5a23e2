/*
 * Static wrappers over android.util.Log. d is gated by the mutable DEBUG flag, and i always logs.
 */
package com.greedygame.android.core.logger;

import android.util.Log;

/**
 * Logs over android.util.Log. Debug lines, and the SDK's debug toasts, show only while DEBUG is
 * on.
 */
public class Logger {

	public static boolean DEBUG = false;

	private Logger() {
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
