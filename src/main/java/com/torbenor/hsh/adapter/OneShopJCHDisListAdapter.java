/*
 * Shows discount entries as rows of content text and a validity line built from start and end
 * dates. The adapter uses the list passed to its constructor as its own data, so setRecords and
 * addLogs change that caller's list in place, and getView binds each position through bindViewDate
 * with a holder kept in the row's tag.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.OneShopJCHDisListInfo;

import java.util.ArrayList;
import java.util.List;

public class OneShopJCHDisListAdapter extends  BaseAdapter {
	private List<OneShopJCHDisListInfo> oneShopJCHDisListInfo;
	private final LayoutInflater inflater;
	private ImageView showIcon;
	private int i = 0;
	private List<View> VGList = new ArrayList<View>();

	public OneShopJCHDisListAdapter(Context context,List<OneShopJCHDisListInfo> oneShopJCHDisListInfo) {
		inflater = LayoutInflater.from(context);
		// Stored by reference without copying; it must be non-null because getCount calls size on
		// it.
		this.oneShopJCHDisListInfo = oneShopJCHDisListInfo;
	}

	@Override
	public int getCount() {
		return oneShopJCHDisListInfo.size();
	}

	@Override
	public Object getItem(int postion) {
		return oneShopJCHDisListInfo.get(postion);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setRecords(List<OneShopJCHDisListInfo> logs) {
		oneShopJCHDisListInfo.clear();
		// Right after clear the insert index is 0, so the given entries replace the old ones.
		oneShopJCHDisListInfo.addAll(oneShopJCHDisListInfo.size(), logs);
	}

	public void addLogs(List<OneShopJCHDisListInfo> logs) {
		oneShopJCHDisListInfo.addAll(oneShopJCHDisListInfo.size(), logs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_one_shop_jch_dis, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_effDate = (TextView) convertView.findViewById(R.id.tv_effDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VGList.add(convertView);
		bindViewDate(holder, oneShopJCHDisListInfo.get(position));

		return convertView;
	}

	private void bindViewDate(ViewHolder view, OneShopJCHDisListInfo oneShopJCHDisListInfo) {
		view.tv_content.setText(oneShopJCHDisListInfo.getContent());
		// Joins the two dates with a hyphen after the 有效期: prefix; string concatenation turns a
		// null date into the text null.
		view.tv_effDate.setText("有效期:"+oneShopJCHDisListInfo.getStartDate()+"-"+oneShopJCHDisListInfo.getEndDate());
	}

	private static class ViewHolder {
		public TextView tv_content;
		public TextView tv_effDate;
	}
}
