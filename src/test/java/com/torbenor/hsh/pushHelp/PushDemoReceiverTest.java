/*
 * Sends broadcasts to the app's push receiver in the form the push SDK uses for pass-through
 * messages, then checks what follows. It covers no extra Volley request threads on repeated
 * pushes, the storing and reporting of the client id, and which screen a payload opens. push
 * builds the GET_MSG_DATA intent, adds the payload as UTF-8 bytes only when one is given, and
 * idles the main looper.
 */
package com.torbenor.hsh.pushHelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.igexin.sdk.PushConsts;
import com.torbenor.hsh.LaunchAct;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.moreOper.record.RecordPushMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppTest;

public class PushDemoReceiverTest extends AppTest {

	/** 推送服务发来的一条透传消息 */
	private static void push(String payload) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(PushConsts.ACTION_BROADCAST).setPackage(app.getPackageName());
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA).putExtra("appid", "app").putExtra("taskid", "t1")
				.putExtra("messageid", "m1");
		if (payload != null) {
			intent.putExtra("payload", payload.getBytes("UTF-8"));
		}
		app.sendBroadcast(intent);
		// Robolectric delivers sendBroadcast through the main looper, so idling it makes the
		// receiver run before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void laterPushesStartNoMoreRequestThreads() throws Exception {
		push(null);
		// NetworkDispatcher threads belong to Volley request queues; the count after the first
		// push is the baseline that later pushes must not exceed.
		long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
		push(null);
		push(null);
		assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= threads);
	}

	@Test
	public void theClientIdIsStoredReportedAndReadBack() {
		login("13800000001");
		start(LaunchAct.class);
		Context app = RuntimeEnvironment.getApplication();
		// The client id kept in prefs igexin_push must reach the user's row at the backend and be
		// copied into the app's own prefs as PushUserCID.
		String cid = app.getSharedPreferences("igexin_push", 0).getString("clientid", null);
		waitUntil(() -> cid.equals(s(row("users", "userPhone", "13800000001"), "cid")));
		assertEquals(cid, app.getSharedPreferences("HuiShengHuo", 0).getString("PushUserCID", ""));
		// 启动页延时读取本地信息
		waitUntil(() -> cid.equals(CommonValues.UserCID));
	}

	@Test
	public void aPushOpensTheMessagesAnAdvertisementTheLaunchScreenAndAnEmptyOneNothing() throws Exception {
		// A plain-text payload opens the message list, which receives the raw payload bytes as its
		// extra.
		push("投资沙龙报名开始");
		Intent messages = started(RecordPushMessageActivity.class);
		assertEquals("投资沙龙报名开始", new String(messages.getByteArrayExtra("payload"), "UTF-8"));

		// A JSON payload with pushType 2 opens LaunchAct, with that pushType as an int extra.
		push("{\"pushType\":2}");
		assertEquals(2, started(LaunchAct.class).getIntExtra("pushType", 0));

		// Without a payload extra, no activity is started at all.
		push(null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
