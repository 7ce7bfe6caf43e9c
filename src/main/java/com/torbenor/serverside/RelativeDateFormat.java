/*
 * Turns the gap between now and a date into a relative Chinese label, and falls back to the
 * yyyy-MM-dd date from 30 days on.
 */
package com.torbenor.serverside;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相对时间：刚刚、N分钟前、N小时前、昨天、N天前，更早的显示日期
 */
public class RelativeDateFormat {
	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	public static String format(Date date) {
		long delta = new Date().getTime() - date.getTime();
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		// Example: 36 hours ago gives 昨天, and 50 hours gives 2天前, since whole days are truncated.
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		if (delta < 30 * ONE_DAY) {
			return delta / ONE_DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
