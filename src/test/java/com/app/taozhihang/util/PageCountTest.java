package com.app.taozhihang.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PageCountTest {

	@Test
	public void nextPageFollowsTheItemsHeld() {
		assertEquals(1, PageCount.countNextPageNumber(0));
		assertEquals(2, PageCount.countNextPageNumber(6));
		assertEquals(2, PageCount.countNextPageNumber(10));
		assertEquals(3, PageCount.countNextPageNumber(11));
	}
}
