/*
 * Checks that RelativeDateFormat.format turns a past moment into a Chinese relative phrase,
 * stepping from just now through minutes and hours to yesterday and then days; ago subtracts the
 * offset from the current clock.
 */
package com.torbenor.serverside;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class RelativeDateFormatTest {
	private static final long MINUTE = 60000L;

	private static String ago(long ms) {
		return RelativeDateFormat.format(new Date(System.currentTimeMillis() - ms));
	}

	@Test
	public void stepsFromJustNowToDays() {
		assertEquals("刚刚", ago(30 * 1000L));
		assertEquals("5分钟前", ago(5 * MINUTE));
		assertEquals("3小时前", ago(3 * 60 * MINUTE));
		assertEquals("昨天", ago(30 * 60 * MINUTE));
		assertEquals("5天前", ago(5 * 24 * 60 * MINUTE + MINUTE));
	}
}
