package com.app.taozhihang.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates sent by the search filters, as yyyy-MM-dd; weeks run Monday to Sunday.
 */
public class DateUtil {

	public static String getCurrentDateString() {
		return format(Calendar.getInstance());
	}

	/** The Sunday ending this week. */
	public static String getWeekEnd() {
		// 6 days after Monday is this week's Sunday, even when today is Sunday.
		return format(mondayOfWeek(6));
	}

	public static String getNextMonday() {
		return format(mondayOfWeek(7));
	}

	public static String getNextSunday() {
		// 13 = 7 + 6: the Sunday of next week.
		return format(mondayOfWeek(13));
	}

	/** This week's Monday moved by days. */
	private static Calendar mondayOfWeek(int days) {
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and +5 mod 7 maps Monday to 0 and
		// Sunday to 6. E.g. Wednesday 4 gives 9 % 7 = 2.
		int sinceMonday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Adding to DAY_OF_MONTH rolls over into the next or previous month and year.
		cal.add(Calendar.DAY_OF_MONTH, days - sinceMonday);
		return cal;
	}

	private static String format(Calendar cal) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
	}
}
