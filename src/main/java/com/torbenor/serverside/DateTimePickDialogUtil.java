/*
 * Builds and shows a dialog whose date and time pickers start at the parsed initial string. On
 * confirm, it writes the picked moment into the given TextView.
 */
package com.torbenor.serverside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torbenor.hsh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：选择结果以"yyyy-MM-dd HH:mm"写入输入框
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;

	/**
	 * @param initDateTime 初始时间，如"2014年8月23日 17:44"
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		View layout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		final Calendar calendar = Calendar.getInstance();
		try {
			// If the string does not match the pattern, calendar keeps the current time from
			// getInstance.
			calendar.setTime(new SimpleDateFormat("yyyy年M月d日 H:m", Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			// 格式不对时从当前时间开始
		}
		// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
		// unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// show() is called here, so the returned dialog is already on screen; its title is the raw
		// initial string.
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same calendar is reused, so the seconds keep whatever they held; the
						// output format drops them.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
