package com.app.taozhihang.util;

/**
 * The page to ask for next, from how many items a paged list already holds.
 */
public class PageCount {

	/** Pages of 10 items: 0 held asks page 1, 10 held page 2. */
	public static int countNextPageNumber(int count) {
		return count / 10 + 1;
	}

	/** Pages of 20 items. */
	public static int countNextPageNumber20(int count) {
		return count / 20 + 1;
	}
}
