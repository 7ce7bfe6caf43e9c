/*
 * Shows one toast at a time. Each call cancels the previous toast and its pending cancel, shows
 * the new text with LENGTH_LONG, and cancels it on the main looper after duration milliseconds.
 */
package com.torbenor.hsh.mycontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息：同一时间只显示一条，显示duration毫秒后消失
 */
public class ToastControl {
	private static Toast toast;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable cancel = new Runnable() {
		@Override
		public void run() {
			if (toast != null) {
				toast.cancel();
			}
		}
	};

	public static void showToast(Context context, String text, int duration) {
		handler.removeCallbacks(cancel);
		cancel.run();
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		handler.postDelayed(cancel, duration);
	}
}
