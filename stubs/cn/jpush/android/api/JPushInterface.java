package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service SDK, which is not served here: push does nothing on this
 * device, so the lifecycle calls the app makes are accepted and ignored.
 */
public class JPushInterface {

	/**
	 * Does nothing here, unlike the JPush SDK, which records the activity resuming.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
