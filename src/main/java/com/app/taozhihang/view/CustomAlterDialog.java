package com.app.taozhihang.view;

import android.app.Dialog;
import android.content.Context;

import cn.weldabex.lib.view.alert.OnDailogListener;

import com.app.taozhihang.R;

/**
 * The library's prompt dialog in its short form: the title "提示" and a single button.
 */
public class CustomAlterDialog extends cn.weldabex.lib.view.alert.CustomAlterDialog {

	public static Dialog createDailog(Context context, OnDailogListener listener, String content,
			String positiveText, boolean cancelable) {
		// The title comes from the app's tips string, and null is passed as the second button's
		// text.
		return createDailog(context, listener, context.getString(R.string.tips), content,
				positiveText, null, cancelable);
	}
}
