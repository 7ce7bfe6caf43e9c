/*
 * Pages a ViewPager through a fixed list of Fragments; the support base class keeps the fragments
 * it creates in the FragmentManager, so getItem runs only the first time a position is shown.
 */
package com.torbenor.hsh.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 按给定的Fragment列表分页
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
