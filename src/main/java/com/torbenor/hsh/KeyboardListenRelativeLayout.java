/*
 * Reports soft-keyboard show and hide by comparing each new size of this layout with the previous
 * one in onSizeChanged and calling the registered listener when keyboardState finds a change.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出和收起的根布局（窗口需为adjustResize：软键盘弹出时根布局变矮）
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	/**
	 * Both states are nonzero, so keyboardState can return 0 to mean no change.
	 */
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
		this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int state = keyboardState(oldw, oldh, w, h);
		if (state != 0 && onKeyboardStateChangedListener != null) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(state);
		}
	}

	/**
	 * 宽度不变时，高度减少超过四分之一为软键盘弹出，增加超过四分之一为收起；
	 * 首次布局、屏幕旋转和小幅变化都返回0（不通知）
	 */
	static int keyboardState(int oldw, int oldh, int w, int h) {
		if (oldh == 0 || oldw != w) {
			return 0;
		}
		// With a height of 1600 shrinking to 1000, the threshold is 400 and the drop is 600,
		// giving SHOW; growing back gives HIDE; a drop of only 300 gives 0.
		int threshold = Math.max(oldh, h) / 4;
		if (oldh - h > threshold) {
			return KEYBOARD_STATE_SHOW;
		}
		if (h - oldh > threshold) {
			return KEYBOARD_STATE_HIDE;
		}
		return 0;
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
