package cn.weldabex.lib.log;

import android.util.Log;

/**
 * Log calls of the library and the app, written to the Android log.
 */
public class Logger {

	/**
	 * Each method passes straight to the android.util.Log call of the same name and level.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
