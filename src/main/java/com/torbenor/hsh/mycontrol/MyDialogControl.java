/*
 * A Dialog with the given style that shows layout; its window is resized only when width and
 * height are both positive.
 */
package com.torbenor.hsh.mycontrol;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 自定义对话框：以view为内容，宽高为0时按内容大小显示
 */
public class MyDialogControl extends Dialog {

	public MyDialogControl(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		if (width > 0 && height > 0) {
			getWindow().setLayout(width, height);
		}
	}
}
