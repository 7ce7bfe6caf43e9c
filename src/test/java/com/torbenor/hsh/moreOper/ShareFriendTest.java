package com.torbenor.hsh.moreOper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.torbenor.hsh.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppTest;

/** 更多页的“分享”：把应用分享到微信朋友圈 */
public class ShareFriendTest extends AppTest {

	private static void share() {
		MoreOperateGridViewAct more = start(MoreOperateGridViewAct.class);
		((GridView) more.findViewById(R.id.gv_list)).performItemClick(null, 6, 6);
	}

	@Test
	public void theAppIsSharedToWeChatMoments() {
		login("13800000001");
		share();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", wechat.getPackage());
		assertEquals("http://share.example/article", wechat.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("投资圈——投资人士移动助手", wechat.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(1, wechat.getIntExtra("scene", 0));
	}

	@Test
	public void offlineNothingIsSent() {
		login("13800000001");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		share();
		assertEquals("网络连接失败", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
