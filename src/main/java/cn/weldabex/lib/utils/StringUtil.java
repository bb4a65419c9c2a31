/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package cn.weldabex.lib.utils;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
