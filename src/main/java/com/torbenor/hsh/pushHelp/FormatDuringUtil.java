/*
 * Formats time spans and moves a timestamp string forward. The static formatDuring overloads split
 * milliseconds into days, hours, minutes and seconds. An instance parses its date string, adds one
 * second on each dateFormat call, and writes the result back with parseDay zero-padding.
 */
package com.torbenor.hsh.pushHelp;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FormatDuringUtil {
	private SimpleDateFormat d;
	private Calendar calendar;
	public static String date;
	//毫秒数转时间字符串
	public static String formatDuring(long mss) {
		// Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, so "1天1时1分1秒"; a
		// negative span gives negative parts.
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return days + "天" + hours + "时" + minutes + "分" + seconds + "秒";
	}
	@SuppressLint("SimpleDateFormat")
	public FormatDuringUtil(String date){
		this.date=date;
		d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar = new GregorianCalendar();
	}
	//时间字符串每秒加一
	public void dateFormat() {
		try {
			// The calendar carries the added second into minutes, hours, days, months and years;
			// if parsing fails, the trace is printed and date is left as it was.
			Date date= d.parse(this.date);
			calendar.setTime(date);

			calendar.add(Calendar.SECOND, 1);
			String year=calendar.get(Calendar.YEAR) + "";

			// Calendar months count from zero, hence the plus one.
			String month = calendar.get(Calendar.MONTH) + 1 + "";
			month=parseDay(month);

			String day=calendar.get(Calendar.DAY_OF_MONTH) + "";
			day=parseDay(day);

			String hour=calendar.get(Calendar.HOUR_OF_DAY) + "";
			hour=parseDay(hour);

			String minute=calendar.get(Calendar.MINUTE) + "";
			minute=parseDay(minute);

			String second=calendar.get(Calendar.SECOND) + "";
			second=parseDay(second);

			this.date=year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//两个时间之差转时间字符串
	public static String formatDuring(Date begin, Date end) {
		return formatDuring(end.getTime()-begin.getTime());
	}
	//时间字符串每秒加一的时候，如果得到的月日时分秒是个位数前面加0
	public synchronized static String parseDay(String str){
		if(str.length()==1){
			return "0"+str;
		}
		return str;
	}
}
