/*
 * Logging facade whose every method writes nothing and returns 0. The level overloads and longer
 * names such as debug, info, warn and error all forward to the short v, d, i, w and e methods.
 */
package com.lorvotor.elementary.utils;

public final class LogUtils {
	private static boolean enabled = true;

	public static int v(String msg) {
		return 0;
	}

	public static int v(String TAG, String msg) {
		return 0;
	}

	public static int d(String msg) {
		return 0;
	}

	public static int d(String TAG, String msg) {
		return 0;
	}

	/**
	 * Numbers are turned into text first, so they end up in the same d method as strings.
	 */
	public static int d(String TAG, int msg) {
		return d(TAG, String.valueOf(msg));
	}

	public static int d(String TAG, float msg){
		return d(TAG, String.valueOf(msg));
	}

	public static int i(String TAG, String msg) {
		return 0;
	}

	public static int i(String msg) {
		return 0;
	}

	public static int w(String TAG, String msg) {
		return 0;
	}

	public static int e(String msg, Throwable t) {
		return 0;
	}

	public static int e(String TAG, String msg, Throwable t) {
		return 0;
	}

	public static int debug(String msg) {
		return d(msg);
	}

	public static int debug(String TAG, String msg) {
		return d(TAG, msg);
	}

	public static int debugWithTag(String TAG, String msg) {
		return d(TAG, msg);
	}

	public static int verbose(String TAG, String msg) {
		return v(TAG, msg);
	}

	public static int info(String msg) {
		return i(msg);
	}

	public static int info(String TAG, String msg) {
		return i(TAG, msg);
	}

	public static int warn(String TAG, String msg) {
		return w(TAG, msg);
	}

	public static int log(String msg) {
		return d(msg);
	}

	public static int log(String TAG, String msg) {
		return d(TAG, msg);
	}

	/**
	 * The code is passed as the message text, with no throwable.
	 */
	public static int error(String TAG, int code) {
		return e(TAG, String.valueOf(code), null);
	}

	public static int error(String msg, Throwable t) {
		return e(msg, t);
	}

	public static int error(String TAG, String msg, Throwable t) {
		return e(TAG, msg, t);
	}
}
