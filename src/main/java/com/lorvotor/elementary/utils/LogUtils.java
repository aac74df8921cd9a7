package com.lorvotor.elementary.utils;

/**
 * Every overload returns 0 and writes nothing. The int and float d overloads only convert the
 * value to text and forward it.
 */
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
}
