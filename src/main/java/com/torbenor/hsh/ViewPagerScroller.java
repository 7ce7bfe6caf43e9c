/*
 * Forces one fixed duration on every page scroll of a ViewPager by putting this Scroller into the
 * pager's private field through reflection.
 */
package com.torbenor.hsh;

import java.lang.reflect.Field;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

/**
 * 设定ViewPager翻页动画的时长：替换掉ViewPager私有的mScroller
 */
public class ViewPagerScroller extends Scroller {
	/**
	 * Stays 0 until setScrollDuration is called.
	 */
	private int mScrollDuration;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int duration) {
		mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the pager asks for is ignored in favour of mScrollDuration.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			// If the field lookup fails, the error is printed and the pager keeps its own
			// scroller.
			e.printStackTrace();
		}
	}
}
