package com.app.taozhihang.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * Facts about the installed app and the device.
 */
public class EnvUtil {

	/** The installed versionCode, 0 if it can't be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Only this exception maps to 0. The package queried is the app's own.
			return 0;
		}
	}

	/** Whether external storage (the SD card) is mounted. */
	public static boolean isExitSDCard() {
		// A read-only mount is a different state, so it counts as false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
