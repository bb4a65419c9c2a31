/*
 * Builds, shows and returns a dialog in one call. The picture named by qrCode is loaded through
 * the caller's loader from a fixed upload folder, and a tap on the picture dismisses the dialog.
 */
package com.app.taozhihang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.weldabex.lib.loader.DefaultImageLoader;

import com.app.taozhihang.R;

/**
 * Shows an order's code picture large; a tap closes it.
 */
public class QrCodeDialog {

	public static Dialog createDailog(Context context, DefaultImageLoader imageLoader, String qrCode) {
		// Final so the click listener below can dismiss it.
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.qr_code_dialog);
		ImageView img = (ImageView) dialog.findViewById(R.id.qr_code_img);
		imageLoader.loadImage(img, "http://www.media-host.example/Public/upload/" + qrCode);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
}
