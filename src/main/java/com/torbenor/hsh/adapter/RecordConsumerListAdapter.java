/*
 * Presents consumption records in an Android list view. Each row gives the shop name, a prefixed
 * address, the consume time, and an amount framed by a label and a unit suffix. The adapter reads
 * the caller's list directly, and setRecords and addLogs mutate that list in place. getView
 * inflates the row layout only for a fresh row and stores its four text views in a ViewHolder tag.
 * bindViewDate then rewrites all four for every position, whether the row is new or recycled.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.RecordConsumerListInfo;

import java.util.List;

/**
 * 消费信息
 */
public class RecordConsumerListAdapter extends BaseAdapter {

	/**
	 * The list passed to the constructor, held by reference.
	 */
	private List<RecordConsumerListInfo> consumerRecordListInfo;

	private final LayoutInflater inflater;

	public RecordConsumerListAdapter(Context context,
			List<RecordConsumerListInfo> consumerRecordListInfo) {
		inflater = LayoutInflater.from(context);
		this.consumerRecordListInfo = consumerRecordListInfo;
	}

	@Override
	public int getCount() {
		return consumerRecordListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return consumerRecordListInfo.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Constant id 0 for every row, so row ids carry no meaning.
		return 0;
	}

	/**
	 * The parameter shadows the field, so the field is reached through this. Clearing runs before
	 * adding, so the argument must not be the adapter's own list. The view redraws only after
	 * notifyDataSetChanged.
	 */
	public void setRecords(List<RecordConsumerListInfo> consumerRecordListInfo) {
		this.consumerRecordListInfo.clear();
		this.consumerRecordListInfo.addAll(
				this.consumerRecordListInfo.size(), consumerRecordListInfo);
	}

	/**
	 * New records go after the existing ones, which keeps the positions of rows already shown.
	 */
	public void addLogs(List<RecordConsumerListInfo> consumerRecordListInfo) {
		this.consumerRecordListInfo.addAll(this.consumerRecordListInfo.size(),
				consumerRecordListInfo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_record_buy, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_shopName = (TextView) convertView
					.findViewById(R.id.tv_shopName);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.tv_recordTime = (TextView) convertView
					.findViewById(R.id.tv_recordTime);
			viewHolder.tv_consumeMoney = (TextView) convertView
					.findViewById(R.id.tv_consumeMoney);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindViewDate(viewHolder, consumerRecordListInfo.get(position));
		return convertView;
	}

	private void bindViewDate(ViewHolder viewHolder,
			RecordConsumerListInfo recordConsumerListInfo) {

		viewHolder.tv_shopName
				.setText(recordConsumerListInfo.getShopName());
		viewHolder.tv_address.setText("地址:"
				+ recordConsumerListInfo.getAddress());
		viewHolder.tv_recordTime.setText(recordConsumerListInfo
				.getConsumeTime());
		// For a money value of 12.5 the row reads the label, then 12.5, then the unit suffix.
		// Whatever getMoney returns is turned into text by string concatenation.
		viewHolder.tv_consumeMoney.setText("消费:"
				+ recordConsumerListInfo.getMoney() + "元");
	}

	private static class ViewHolder {
		public TextView tv_shopName;
		public TextView tv_address;
		public TextView tv_recordTime;
		public TextView tv_consumeMoney;
	}

}
