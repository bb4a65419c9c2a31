package com.app.taozhihang.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PageCountTest {

	@Test
	public void nextPageFollowsTheItemsHeld() {
		assertEquals(1, PageCount.countNextPageNumber(0));
		assertEquals(1, PageCount.countNextPageNumber(9));
		assertEquals(2, PageCount.countNextPageNumber(10));
		assertEquals(5, PageCount.countNextPageNumber(49));
		assertEquals(2, PageCount.countNextPageNumber20(20));
	}
}
