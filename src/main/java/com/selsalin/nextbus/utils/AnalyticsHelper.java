package com.selsalin.nextbus.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which the library does not rebuild: each report is
 * written to the log.
 */
public class AnalyticsHelper {
	private static final String TAG = "AnalyticsHelper";
	private static final AnalyticsHelper instance = new AnalyticsHelper();

	public static AnalyticsHelper getInstance(Context context) {
		return instance;
	}

	public void logException(String message) {
		Log.e(TAG, message);
	}

	public void logException(String message, Throwable e) {
		Log.e(TAG, message, e);
	}
}
