package com.app.taozhihang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Server dates ("yyyy-MM-dd", optionally followed by a time) in Chinese form.
 */
public class ConvertTimeFormat {

	/**
	 * Type 1 gives "2015年06月01日", type 2 "06月01日"; text that is no such date comes back as
	 * it is.
	 */
	public static String changeToChinese(String date, int type) {
		// Text shorter than 10 characters can't hold yyyy-MM-dd, so it is returned unchanged, null
		// included.
		if (date == null || date.length() < 10) {
			return date;
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// Strict parsing: "2015-02-30" is rejected and returned as it is.
			in.setLenient(false);
			String pattern = type == 1 ? "yyyy年MM月dd日" : "MM月dd日";
			// Only the first 10 characters are parsed, so a trailing time is dropped. E.g.
			// "2015-06-01 10:00" with type 2 gives "06月01日". Any type other than 1 gives the short
			// form.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(in.parse(date.substring(0, 10)));
		} catch (ParseException e) {
			return date;
		}
	}
}
