/*
 * Base list adapter whose subclasses only fill in a row: getView gets a ViewHolder for the row
 * layout given at construction and passes it, together with that position's item, to convert.
 */
package com.torbenor.hsh.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类在convert中把一条数据填到一行里
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData = new ArrayList<T>();
	private final int mItemLayoutId;

	public CommonAdapter(Context context, int itemLayoutId) {
		mContext = context;
		mItemLayoutId = itemLayoutId;
	}

	/** 替换全部数据 */
	public void setmData(List<T> data) {
		// Keeps the caller's list itself; neither setter calls notifyDataSetChanged, so the caller
		// must.
		mData = data;
	}

	/** 在末尾追加数据 */
	public void setmDatas(List<T> data) {
		if (data != null) {
			// Appends into the current list, which after setmData is the caller's own list.
			mData.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder helper = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(helper, getItem(position));
		return helper.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
