/*
 * Builds, shows and returns a dialog with a title, a message and up to two buttons. Each button
 * dismisses the dialog and then calls the listener, if it is not null. When cancelable is true,
 * closing with back calls neither listener method, because no cancel listener is set.
 */
package cn.weldabex.lib.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.weldabex.lib.R;
import cn.weldabex.lib.utils.StringUtil;

/**
 * 自定义提示框: title, content and up to two buttons; the left one is positive, the right one
 * negative and hidden when its text is empty.
 */
public class CustomAlterDialog {

	public static Dialog createDailog(Context context, final OnDailogListener listener,
			String title, String content, String positiveText, String negativeText,
			boolean cancelable) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.alert_title)).setText(title);
		((TextView) dialog.findViewById(R.id.alert_content)).setText(content);
		Button positive = (Button) dialog.findViewById(R.id.alert_lbtn);
		Button negative = (Button) dialog.findViewById(R.id.alert_rbtn);
		positive.setText(positiveText);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so a listener that opens another
				// dialog does not stack it on this one.
				dialog.dismiss();
				if (listener != null) {
					listener.onPositiveButton();
				}
			}
		});
		// Whitespace-only text counts as empty here, so a negativeText of spaces also hides the
		// right button.
		if (StringUtil.isNullOrEmpty(negativeText)) {
			negative.setVisibility(View.GONE);
		} else {
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onNegativeButton();
					}
				}
			});
		}
		// The dialog is already showing when it is returned; callers keep it only to dismiss it
		// themselves.
		dialog.show();
		return dialog;
	}
}
