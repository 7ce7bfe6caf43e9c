/*
 * Keeps horizontal swipes inside a ViewPager placed in a scrolling list, and reports taps together
 * with the current page index.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在列表行里的ViewPager：横向滑动由自己处理，不被外层列表抢走；轻点时回调当前页
 */
public class NewChildViewPager extends ViewPager {
	private final int touchSlop;
	private float downX, downY;
	private OnSingleTouchListener onSingleTouchListener;

	public NewChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Distances are measured from the last ACTION_DOWN; on ACTION_DOWN itself they are stale
		// but not used.
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Asks every ancestor not to intercept this gesture, so the outer list cannot take it
			// from the start.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 明显是竖向拖动时交还给外层列表滚动
			if (dy > touchSlop && dy > dx) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release within touch slop on both axes counts as a tap.
			if (dx < touchSlop && dy < touchSlop && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch(getCurrentItem());
			}
			break;
		}
		// Every event still reaches the ViewPager, so paging works normally.
		return super.dispatchTouchEvent(ev);
	}

	public interface OnSingleTouchListener {
		void onSingleTouch(int currentItem);
	}
}
