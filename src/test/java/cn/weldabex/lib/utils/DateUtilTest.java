/*
 * Checks getNextDay with a null first argument and a step of one day, across a year end.
 */
package cn.weldabex.lib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void nextDayInTheDefaultFormat() {
		assertEquals("2027-01-01", DateUtil.getNextDay(null, "2026-12-31", 1));
	}
}
