/*
 * A styled progress dialog with a message under an image that turns. createDialog is the only way
 * to build one; it sets whether back can close the dialog and stops taps outside from closing it.
 */
package cn.weldabex.lib.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.weldabex.lib.R;

/**
 * 加载中对话框: a turning image and a message; created hidden, the caller shows it.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * The constructor is private, so every instance comes from createDialog with its message and
	 * flags set.
	 */
	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
	}

	public static CustomProgressDialog createDialog(Context context, boolean cancelable, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.progress_txt)).setText(message);
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The turn animation restarts from the beginning each time the window regains focus.
		if (hasFocus) {
			findViewById(R.id.progress_img).startAnimation(
					AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
		}
	}
}
