// Stand-in for the Getui push SDK's PushManager: gives the app its client id through the push broadcast and records feedback.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/** 启动推送服务：取本次安装的 clientid（首次生成后保存），并像推送服务那样广播给应用的接收器 */
	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			// The client id is a random id made on the device; Getui's push service gets the
			// client id from its server after initialize.
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent(PushConsts.ACTION_BROADCAST);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** 第三方回执：记入日志 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.i(TAG, "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
		return true;
	}
}
