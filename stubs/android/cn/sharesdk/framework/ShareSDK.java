// Stand-in for ShareSDK's ShareSDK entry class: the stand-in platforms need no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
		// 替身平台无需读取应用配置
	}
}
