package com.app.taozhihang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a picture file for showing and uploading: its longer side is halved until it is at most
 * MAX_SIDE pixels, and the upload is a JPEG at quality QUALITY.
 */
public class ImageTools {

	private static final int MAX_SIDE = 800;
	private static final int QUALITY = 80;

	/** The picture at path, scaled down; null if it can't be read. */
	public static Bitmap getCompressionImg(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads bounds only and allocates no pixels. For an unreadable file the sides
		// stay -1, the loop never runs, and the decode below returns null.
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Powers of two only. E.g. a 3000-pixel side: 3000 and 1500 are over 800, and at 4 it
		// gives 750, so inSampleSize ends at 4.
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// Options are reused with the chosen inSampleSize, so the full-size picture is never
		// decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/** The scaled-down picture as JPEG bytes; an empty array if it can't be read. */
	public static byte[] getCompressionImgToByte(String path) {
		Bitmap bitmap = getCompressionImg(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With no bitmap the stream stays empty, giving a zero-length array.
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		}
		return out.toByteArray();
	}
}
