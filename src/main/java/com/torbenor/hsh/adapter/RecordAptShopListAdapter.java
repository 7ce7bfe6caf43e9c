/*
 * Feeds an Android list view with shop appointment records. Each row shows the shop name, a
 * prefixed comment, contact and appointment time, and a status label picked from a numeric state
 * code 0 to 3. The caller's list is held by reference and read directly by getCount, getItem and
 * getView, and setRecords and addLogs change that same list. getView inflates the row layout only
 * for a fresh row and caches the five text views in a ViewHolder tag. bindViewDate then refills
 * reused rows without further lookups.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.RecordAptShopListInfo;

import java.util.List;

/**
 * 预约店铺列表信息
 */
public class RecordAptShopListAdapter extends BaseAdapter {

	/**
	 * Shared with the caller and never copied.
	 */
	private List<RecordAptShopListInfo> recordAptShopListInfo;

	private final LayoutInflater inflater;

	public RecordAptShopListAdapter(Context context,
			List<RecordAptShopListInfo> aptShopListInfo) {
		inflater = LayoutInflater.from(context);
		this.recordAptShopListInfo = aptShopListInfo;
	}

	@Override
	public int getCount() {
		return recordAptShopListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return recordAptShopListInfo.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The same id 0 is returned for every position.
		return 0;
	}

	/**
	 * Clears before appending, so passing the adapter's own list leaves it empty. No notification
	 * is sent, so the view redraws only after notifyDataSetChanged.
	 */
	public void setRecords(List<RecordAptShopListInfo> aptShopListInfo) {
		recordAptShopListInfo.clear();
		recordAptShopListInfo.addAll(recordAptShopListInfo.size(),
				aptShopListInfo);
	}

	/**
	 * Appends at the end: with 10 records already shown and 5 new ones, the new records take
	 * positions 10 to 14.
	 */
	public void addLogs(List<RecordAptShopListInfo> aptShopListInfo) {
		recordAptShopListInfo.addAll(recordAptShopListInfo.size(),
				aptShopListInfo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_record_apt_shop,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_shopName = (TextView) convertView
					.findViewById(R.id.tv_shopName);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.tv_connectWay = (TextView) convertView
					.findViewById(R.id.tv_connectWay);
			viewHolder.tv_aptTime = (TextView) convertView
					.findViewById(R.id.tv_aptTime);
			viewHolder.tv_approState = (TextView) convertView
					.findViewById(R.id.tv_approState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindViewDate(viewHolder, recordAptShopListInfo.get(position));
		return convertView;
	}

	private void bindViewDate(ViewHolder viewHolder,
			RecordAptShopListInfo aptshopListInfo) {
		viewHolder.tv_shopName.setText(aptshopListInfo.getShopName());
		// If a getter returns null, string concatenation shows the text null after the prefix.
		viewHolder.tv_comment.setText("备注:" + aptshopListInfo.getComment());
		viewHolder.tv_connectWay.setText("联系方式:"
				+ aptshopListInfo.getConnectWay());
		viewHolder.tv_aptTime.setText("预约时间:"
				+ aptshopListInfo.getAptTime());
		// An unmatched code leaves tv_approState untouched, so a recycled row can still show its
		// previous record's status.
		switch (aptshopListInfo.getApproState()) {
		case 0:
			viewHolder.tv_approState.setText("状态:审核中");
			break;
		case 1:
			viewHolder.tv_approState.setText("状态:审核已通过");
			break;
		case 2:
			viewHolder.tv_approState.setText("状态:审核未通过");
			break;
		case 3:
			viewHolder.tv_approState.setText("状态:取消预约");
			break;
		}
	}

	private static class ViewHolder {
		public TextView tv_shopName;
		public TextView tv_comment;
		public TextView tv_connectWay;
		public TextView tv_aptTime;
		public TextView tv_approState;
	}

}
