/*
 * Sends debug, info and error messages to the Android log, all under the single tag Sip.
 */
package com.voipswitch.util;

import android.util.Log;

public final class Logger {

	private static final String TAG = "Sip";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
