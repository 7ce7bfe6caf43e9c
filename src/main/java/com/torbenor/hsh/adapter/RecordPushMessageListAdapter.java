/*
 * Lists push message records in an Android list view: a bracketed title, a time, and a description
 * padded with leading spaces. The caller's list is held by reference and altered in place by
 * setRecords and addLogs. getView inflates the row layout only for new rows and caches three text
 * views in a ViewHolder tag. bindViewDate rebuilds each text for the given position.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.RecordPushMessageListInfo;

import java.util.List;

/**
 * 消息信息
 */
public class RecordPushMessageListAdapter extends BaseAdapter {

	private List<RecordPushMessageListInfo> pushMessageRecordListInfo;
	private final LayoutInflater inflater;

	public RecordPushMessageListAdapter(Context context,
			List<RecordPushMessageListInfo> pushMessageRecordListInfo) {
		inflater = LayoutInflater.from(context);
		this.pushMessageRecordListInfo = pushMessageRecordListInfo;
	}

	@Override
	public int getCount() {
		return pushMessageRecordListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return pushMessageRecordListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row gets id 0.
		return 0;
	}

	/**
	 * Clearing comes before adding, so passing the adapter's own list empties it. The view redraws
	 * only after notifyDataSetChanged.
	 */
	public void setRecords(
			List<RecordPushMessageListInfo> pushMessageRecordListInfo) {
		this.pushMessageRecordListInfo.clear();
		this.pushMessageRecordListInfo.addAll(
				this.pushMessageRecordListInfo.size(), pushMessageRecordListInfo);
	}

	/**
	 * Appends after the current last record, so existing positions stay the same.
	 */
	public void addLogs(
			List<RecordPushMessageListInfo> pushMessageRecordListInfo) {
		this.pushMessageRecordListInfo.addAll(
				this.pushMessageRecordListInfo.size(), pushMessageRecordListInfo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_record_push, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_pushTime = (TextView) convertView
					.findViewById(R.id.tv_pushTime);
			viewHolder.tv_pushDes = (TextView) convertView
					.findViewById(R.id.tv_pushDes);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindViewDate(viewHolder, pushMessageRecordListInfo.get(position));
		return convertView;
	}

	private void bindViewDate(ViewHolder viewHolder,
			RecordPushMessageListInfo pushmessageRecordListInfo) {
		viewHolder.tv_title.setText("[" + pushmessageRecordListInfo.getTitle() + "]");

		// Indent the description so it starts after the bracketed title
		String des = "";
		// Adds five spaces per title character plus one more: a 4-character title gives 4 × 5 + 1
		// = 21 leading spaces. A null title throws NullPointerException here, because length() is
		// called on it.
		for (int i = 0; i < pushmessageRecordListInfo.getTitle().length(); i++) {
			des += "     ";
		}
		des += " " + pushmessageRecordListInfo.getPushDescription();
		viewHolder.tv_pushDes.setText(des);
		// The push time is shown as returned, with no prefix.
		viewHolder.tv_pushTime.setText(pushmessageRecordListInfo.getPushTime());
	}

	private static class ViewHolder {
		public TextView tv_title;
		public TextView tv_pushDes;
		public TextView tv_pushTime;
	}

}
