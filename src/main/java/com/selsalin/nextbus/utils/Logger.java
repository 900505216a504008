/*
 * Thin wrappers over android.util.Log. The format overloads run String.format even with no args,
 * so a literal % must be written %%.
 */
package com.selsalin.nextbus.utils;

import android.util.Log;

/**
 * android.util.Log with String.format messages.
 */
public class Logger {

	public static void debug(String tag, String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}

	public static void info(String tag, String format, Object... args) {
		Log.i(tag, String.format(format, args));
	}

	public static void error(String tag, String format, Object... args) {
		Log.e(tag, String.format(format, args));
	}

	/**
	 * When the last argument is a Throwable, Java picks this overload over the varargs one, so msg
	 * is logged unformatted along with the stack trace.
	 */
	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
