/*
 * Backs an Android list view of activity sign-up records. Each row shows the title, comment,
 * attendee, contact, sign time and a coloured status line picked from a numeric sign state. The
 * adapter keeps the caller's list by reference: setRecords and addLogs alter it in place, and
 * getRecordMyActivityListInfo hands it back out. getView inflates the row layout only when no view
 * is recycled and caches six text views in a ViewHolder tag. bindViewDate writes every field on
 * each call.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.RecordMyActivityListInfo;

import java.util.List;

/**
 * 商圈活动
 */
public class RecordMyActivityListAdapter extends BaseAdapter {

	/**
	 * Held by reference and never copied, so every row lookup reads this list directly.
	 */
	private List<RecordMyActivityListInfo> recordMyActivityListInfo;
	private final LayoutInflater inflater;

	public RecordMyActivityListAdapter(Context context,
			List<RecordMyActivityListInfo> recordMyActivityListInfo) {
		inflater = LayoutInflater.from(context);
		this.recordMyActivityListInfo = recordMyActivityListInfo;
	}

	@Override
	public int getCount() {
		return recordMyActivityListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return recordMyActivityListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	/**
	 * Clears then appends at index 0, leaving exactly the argument's records. If the argument is
	 * this same list, it ends up empty. No change notification is raised.
	 */
	public void setRecords(List<RecordMyActivityListInfo> recordMyActivityInfo) {
		recordMyActivityListInfo.clear();
		recordMyActivityListInfo.addAll(recordMyActivityListInfo.size(),
				recordMyActivityInfo);
	}

	/**
	 * The parameter shares the field's name, hence the this qualifier. New records go after the
	 * existing ones.
	 */
	public void addLogs(List<RecordMyActivityListInfo> recordMyActivityListInfo) {
		this.recordMyActivityListInfo.addAll(this.recordMyActivityListInfo.size(),
				recordMyActivityListInfo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_record_my_activity, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_activityTitle = (TextView) convertView
					.findViewById(R.id.tv_activityTitle);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.tv_attend = (TextView) convertView
					.findViewById(R.id.tv_attend);
			viewHolder.tv_connectWay = (TextView) convertView
					.findViewById(R.id.tv_connectWay);
			viewHolder.tv_signTime = (TextView) convertView
					.findViewById(R.id.tv_signTime);
			viewHolder.tv_signState = (TextView) convertView
					.findViewById(R.id.tv_signState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindViewDate(viewHolder, recordMyActivityListInfo.get(position));
		return convertView;
	}

	private void bindViewDate(ViewHolder view,
			RecordMyActivityListInfo recordMyActivityListInfo) {
		view.tv_activityTitle.setText(recordMyActivityListInfo
				.getAvtivityTitle());
		view.tv_comment.setText("备注:" + recordMyActivityListInfo.getComment());
		view.tv_attend.setText("参加者:" + recordMyActivityListInfo.getAttend());
		view.tv_connectWay.setText("联系方式:"
				+ recordMyActivityListInfo.getConnectWay());
		view.tv_signTime.setText("报名时间:"
				+ recordMyActivityListInfo.getSignTime());
		// Each handled state sets colour and text together. States 1 and 2 share one colour and
		// differ only in text. A code outside 0 to 3 changes neither, so a recycled row keeps the
		// colour and text of its earlier record.
		switch (recordMyActivityListInfo.getSignState()) {
		case 0:
			view.tv_signState.setTextColor(Color.parseColor("#007FFF"));
			view.tv_signState.setText("状态:已报名");
			break;
		case 1:
			view.tv_signState.setTextColor(Color.parseColor("#FF7F00"));
			view.tv_signState.setText("状态:审核通过");
			break;

		case 2:
			view.tv_signState.setTextColor(Color.parseColor("#FF7F00"));
			view.tv_signState.setText("状态:审核未通过");
			break;
		case 3:
			view.tv_signState.setTextColor(Color.parseColor("#AAAAAA"));
			view.tv_signState.setText("状态:取消报名");
			break;
		}
	}

	/**
	 * Returns the live list, not a copy, so edits made through it change what the adapter shows
	 * once the view redraws.
	 */
	public List<RecordMyActivityListInfo> getRecordMyActivityListInfo() {
		return recordMyActivityListInfo;
	}

	private static class ViewHolder {
		public TextView tv_activityTitle;
		public TextView tv_comment;
		public TextView tv_attend;
		public TextView tv_connectWay;
		public TextView tv_signTime;
		public TextView tv_signState;

	}

}
