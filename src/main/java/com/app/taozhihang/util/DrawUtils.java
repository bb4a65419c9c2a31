package com.app.taozhihang.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, read again by resetDensity.
 */
public class DrawUtils {

	/**
	 * These stay 0 until resetDensity runs. Rotation swaps them, so they must be read again after
	 * it.
	 */
	public static int sWidthPixels;
	public static int sHeightPixels;

	public static void resetDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sWidthPixels = dm.widthPixels;
		sHeightPixels = dm.heightPixels;
	}
}
