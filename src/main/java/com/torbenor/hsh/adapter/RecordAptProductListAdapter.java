/*
 * Supplies an Android list view with product appointment records, each row showing a title, a
 * prefixed sign time and a status label chosen from a numeric state code. The adapter holds the
 * caller's list by reference and reads it directly in getCount, getItem and getView, so setRecords
 * and addLogs change that same list in place. getView inflates the row layout only when no
 * recycled view is offered, caches its three text views in a ViewHolder stored as the view's tag,
 * and has bindViewDate fill them for each position.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.RecordAptProductListInfo;

import java.util.List;

/**
 * 
 * 功能描述:商品预约适配器
 */
public class RecordAptProductListAdapter extends BaseAdapter {

	/**
	 * This is the list object the constructor received, not a copy, so changes made through the
	 * caller's reference show up on the next redraw.
	 */
	private List<RecordAptProductListInfo> recordAptProductListInfo;
	private final LayoutInflater inflater;

	public RecordAptProductListAdapter(Context context,
			List<RecordAptProductListInfo> aptProductListInfo) {
		inflater = LayoutInflater.from(context);
		this.recordAptProductListInfo = aptProductListInfo;
	}

	@Override
	public int getCount() {
		return recordAptProductListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return recordAptProductListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Clears first and then appends at index 0, leaving exactly the argument's records. If the
	 * argument is this same list, it ends up empty. Neither this method nor addLogs notifies the
	 * view, so rows refresh only after notifyDataSetChanged.
	 */
	public void setRecords(List<RecordAptProductListInfo> aptProductListInfo) {
		recordAptProductListInfo.clear();
		recordAptProductListInfo.addAll(recordAptProductListInfo.size(),
				aptProductListInfo);
	}

	public void addLogs(List<RecordAptProductListInfo> aptProductListInfo) {
		recordAptProductListInfo.addAll(recordAptProductListInfo.size(),
				aptProductListInfo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_record_apt_pro,
					null);
			viewHolder = new ViewHolder();

			viewHolder.tv_proTitle = (TextView) convertView
					.findViewById(R.id.tv_proTitle);
			viewHolder.tv_signTime = (TextView) convertView
					.findViewById(R.id.tv_signTime);
			viewHolder.tv_approState = (TextView) convertView
					.findViewById(R.id.tv_approState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindViewDate(viewHolder, recordAptProductListInfo.get(position));
		return convertView;
	}

	private void bindViewDate(ViewHolder view,
			RecordAptProductListInfo recordAptProductListInfo) {
		view.tv_proTitle
				.setText(recordAptProductListInfo.getProductTitle());
		view.tv_signTime.setText("预约时间:"
				+ recordAptProductListInfo.getSignTime());
		// A code other than 0, 1 or 2 sets no text, so a recycled row keeps the status label of
		// the record it showed before.
		switch (recordAptProductListInfo.getApproState()) {
		case 0:
			view.tv_approState.setText("状态:已预约");
			break;
		case 1:
			view.tv_approState.setText("状态:审核通过");
			break;
		case 2:
			view.tv_approState.setText("状态:审核未通过");
			break;
		}

	}

	private static class ViewHolder {
		public TextView tv_proTitle;
		public TextView tv_signTime;
		public TextView tv_approState;
	}

}
