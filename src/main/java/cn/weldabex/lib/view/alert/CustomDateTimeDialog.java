/*
 * Builds and shows a picker made of three NumberPickers and a 24-hour TimePicker. The pickers
 * start from the date parsed out of text, and the day limit follows the chosen year and month. On
 * confirm, the value is formatted, written into target and only then passed on to the listener.
 */
package cn.weldabex.lib.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.weldabex.lib.R;
import cn.weldabex.lib.utils.DateUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框: starts at the date in text (yyyy-MM-dd, else today); confirming writes the
 * picked value into target as yyyy-MM-dd (type 1) or yyyy-MM-dd HH:mm (any other type) and then
 * calls onPositiveButton; cancelling calls onNegativeButton.
 */
public class CustomDateTimeDialog {

	public static final int TYPE_DATE = 1;

	public static Dialog createDailog(Context context, final OnDailogListener listener, String text,
			final int type, final TextView target) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.custom_datetime);
		final NumberPicker year = (NumberPicker) dialog.findViewById(R.id.year);
		final NumberPicker month = (NumberPicker) dialog.findViewById(R.id.month);
		final NumberPicker day = (NumberPicker) dialog.findViewById(R.id.day);
		final TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker1);
		time.setIs24HourView(true);
		// For TYPE_DATE the time picker is hidden and its value ignored when formatting.
		time.setVisibility(type == TYPE_DATE ? View.GONE : View.VISIBLE);
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		// Splitting on a dash or a space turns a yyyy-MM-dd HH:mm value into four parts. Only the
		// first three are read, so the time picker keeps its own default.
		String[] parts = text == null ? new String[0] : text.trim().split("[- ]");
		if (parts.length >= 3) {
			try {
				int py = Integer.parseInt(parts[0]), pm = Integer.parseInt(parts[1]), pd = Integer.parseInt(parts[2]);
				// If any part is out of range, all three fields stay at today, not just the bad
				// one.
				if (DateUtil.isYear(py) && pm >= 1 && pm <= 12 && pd >= 1 && pd <= DateUtil.getDays(py, pm)) {
					y = py;
					m = pm;
					d = pd;
				}
			} catch (NumberFormatException e) {
				// not a date: keep today
			}
		}
		year.setMinValue(1900);
		year.setMaxValue(2100);
		year.setValue(y);
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(m);
		day.setMinValue(1);
		// The day maximum is set before the day value, so the starting day always lies within the
		// range.
		day.setMaxValue(DateUtil.getDays(y, m));
		day.setValue(d);
		NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A current day above the lowered maximum is pulled down to it by NumberPicker.
				// Changing the day itself needs no listener.
				day.setMaxValue(DateUtil.getDays(year.getValue(), month.getValue()));
			}
		};
		year.setOnValueChangedListener(days);
		month.setOnValueChangedListener(days);
		dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locale.US keeps the digits ASCII on any device locale; the pad widths give forms
				// such as 0005-03-07.
				String value = String.format(Locale.US, "%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
				if (type != TYPE_DATE) {
					// With the 24-hour view the hour runs 0 to 23, so 9:05 is written as " 09:05".
					value += String.format(Locale.US, " %02d:%02d", time.getCurrentHour(), time.getCurrentMinute());
				}
				// target is set before the callback, so the listener can already read the picked
				// value from it.
				target.setText(value);
				dialog.dismiss();
				if (listener != null) {
					listener.onPositiveButton();
				}
			}
		});
		dialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onNegativeButton();
				}
			}
		});
		dialog.show();
		return dialog;
	}
}
