/*
 * Measures a GridView to the height of all its rows, so every cell shows without the grid
 * scrolling.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView：按全部格子的高度测量，所有格子都显示出来
 */
public class MoreOperateGridView extends GridView {

	public MoreOperateGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with the largest size a MeasureSpec can hold makes GridView add up the
		// height of every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
