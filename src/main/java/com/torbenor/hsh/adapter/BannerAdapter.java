/*
 * Serves a ViewPager from a list of prebuilt Views, adding and removing those same View objects as
 * pages come and go.
 */
package com.torbenor.hsh.adapter;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播图适配器：每页是一个已经做好的View
 */
public class BannerAdapter extends PagerAdapter {
	private List<View> dataList = new ArrayList<View>();

	/**
	 * 换上新的一组页面并刷新
	 */
	public void setDataList(List<View> dataList) {
		// The list is kept as given, not copied, and notifyDataSetChanged together with
		// getItemPosition rebuilds every page from it.
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A View can have only one parent, so each view in the list must not be attached anywhere
		// else.
		View view = dataList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 页面整组替换过，旧页面一律重建
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
