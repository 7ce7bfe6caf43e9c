// Stand-in for the Getui push SDK's PushConsts: the keys and commands of the broadcast the push service sends the app.
package com.igexin.sdk;

public class PushConsts {
	/** 推送服务发给应用接收器的广播 action（清单里接收器的 intent-filter 用它） */
	public static final String ACTION_BROADCAST = "com.igexin.sdk.action.PUSH_BROADCAST";
	/** 广播 extras 里命令的键，值为下面的 int 命令 */
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 1;
	public static final int GET_CLIENTID = 2;
	public static final int THIRDPART_FEEDBACK = 3;
}
