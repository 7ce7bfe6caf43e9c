/*
 * Covers the system settings screen: the update check both when the version is current and when
 * the backend offers a newer one, the About screen, and clearing the cache with both dialog
 * answers. The backend's VersionCode property decides which update branch runs.
 */
package com.torbenor.hsh.moreOper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbenor.hsh.LaunchAct;
import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.AppTest;

public class MoreSystemSettingActTest extends AppTest {

	@Test
	public void checksForAnUpdateAndTellsAboutUs() {
		login("13800000001");
		MoreSystemSettingAct act = start(MoreSystemSettingAct.class);
		View root = act.getWindow().getDecorView();
		assertEquals("版本号:V1.0", ((TextView) act.findViewById(R.id.tv_versionName)).getText().toString());
		tap(root, "检查更新");
		// showedToast searches every toast shown so far, so the wait ends even if another toast
		// follows.
		waitUntil(() -> ShadowToast.showedToast("当前版本是:V1.0已经是最新版本"));

		// Raising the backend's VersionCode makes the next check show the update dialog instead of
		// the current-version toast.
		Backend.settings.setProperty("VersionCode", "2");
		tap(root, "检查更新");
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.bt_ensure).performClick();
		started(LaunchAct.class);

		tap(root, "关于我们");
		AboutUsAct about = start(AboutUsAct.class, started(AboutUsAct.class));
		tap(about.getWindow().getDecorView(), "返回");
		assertTrue(about.isFinishing());
	}

	@Test
	public void cleaningTheCacheEmptiesItAndGoesToLogin() throws Exception {
		login("13800000001");
		MoreSystemSettingAct act = start(MoreSystemSettingAct.class);
		// A file placed in the app's cache directory shows whether the clean removed it.
		File cached = new File(act.getCacheDir(), "pic.png");
		assertTrue(cached.createNewFile());
		tap(act.getWindow().getDecorView(), "清理缓存");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
		// Cancelling the dialog leaves the cache as it was.
		assertTrue(cached.exists());

		tap(act.getWindow().getDecorView(), "清理缓存");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		// The clean completes before performClick returns: the file is gone and the toast is shown
		// with no wait.
		assertFalse(cached.exists());
		assertEquals("清理成功", toast());
		// The login screen is started with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((started(UserLoginAct.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
