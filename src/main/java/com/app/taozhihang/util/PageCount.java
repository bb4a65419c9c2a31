package com.app.taozhihang.util;

/**
 * The page to ask for next, from how many items a paged list already holds.
 */
public class PageCount {

	/** Pages of 10 items: the page after those held, so 0 held asks page 1, 6 or 10 held page 2. */
	public static int countNextPageNumber(int count) {
		// Rounds a part page up: 11 held gives (11 + 9) / 10 = 2 pages, so page 3 is next.
		return (count + 9) / 10 + 1;
	}
}
