/*
 * Measures a ListView to the height of all its rows, so it shows every row inside a list row.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在列表行里的ListView：按全部内容的高度测量，所有行都显示出来，自身不再滚动
 */
public class ChildLiistView extends ListView {

	public ChildLiistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST every row is
		// measured and their total becomes the height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
