package cn.weldabex.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import cn.weldabex.lib.log.Logger;

import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * Rotation (0, 90, 180 or 270) that the photo's EXIF orientation asks for; 0 when there is none
	 * or the file cannot be read.
	 */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag counts as normal and gives 0. Flipped, transposed and unknown values
			// also give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Logger.e("ImageUtil", "readPictureDegree " + path, e);
			return 0;
		}
	}

	/**
	 * The bitmap turned clockwise by angle degrees (a new bitmap; null stays null).
	 */
	public static Bitmap rotaintBitmap(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// filter true smooths the turned pixels. For 90 and 270 the result has width and height
		// swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
