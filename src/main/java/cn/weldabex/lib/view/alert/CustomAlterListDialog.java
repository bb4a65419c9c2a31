/*
 * Builds, shows and returns a single-choice list dialog with one row per string in data, each row
 * using the text_black_item layout. A tap dismisses the dialog and passes the position, autoboxed
 * to Integer, to onPositiveButton. Back reaches onNegativeButton only when cancelable is true.
 */
package cn.weldabex.lib.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldabex.lib.R;

import java.util.List;

/**
 * 单选列表框: tapping a row closes the dialog and hands the row index (Integer) to the listener;
 * cancelling it tells onNegativeButton.
 */
public class CustomAlterListDialog {

	public static Dialog createDailog(Context context, final OnWithDataDailogListener listener,
			int titleId, List<String> data, boolean cancelable) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.alert_list_dialog);
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.alert_title)).setText(titleId);
		ListView list = (ListView) dialog.findViewById(R.id.alert_list);
		// The adapter shows data in its given order, so the position handed back indexes that same
		// list.
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.text_black_item, R.id.text, data));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Calling dismiss does not fire the cancel listener, so picking a row never also
				// calls onNegativeButton.
				dialog.dismiss();
				if (listener != null) {
					listener.onPositiveButton(position);
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.onNegativeButton();
				}
			}
		});
		dialog.show();
		return dialog;
	}
}
