/*
 * Drives the login form, checking input on the screen, the server's refusals and, on success, the
 * token kept in memory and in preferences.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.torbenor.hsh.common.CommonValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppTest;

public class UserLoginActTest extends AppTest {

	static UserLoginAct logIn(String phone, String password) {
		UserLoginAct login = start(UserLoginAct.class);
		EditText userId = (EditText) login.findViewById(R.id.et_userId);
		userId.setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// The phone field is passed as the clicked view.
		login.enSureLogin(userId);
		return login;
	}

	@Test
	public void aMemberLogsInAndReachesTheTabs() {
		logIn("13800000001", "123456");
		// The default 3 means a result of 0 proves the extra was set.
		assertEquals(0, started(MenuTabFramworkAct.class).getIntExtra("toPageNum", 3));
		assertEquals(s(row("users", "userPhone", "13800000001"), "token"), CommonValues.Token);
		assertEquals(CommonValues.Token, RuntimeEnvironment.getApplication().getSharedPreferences("HuiShengHuo", 0).getString("Token", ""));
	}

	@Test
	public void theInputIsCheckedAndTheServerRefusesUnknownPhonesAndWrongPasswords() {
		// Format and length are checked on the screen, so their toasts are read at once; the
		// server's answers need waitUntil.
		logIn("1380abc0001", "123456");
		assertEquals("请输入正确格式的账号", toast());
		logIn("13800000001", "12345");
		assertEquals("密码长度输入错误,最小长度是6", toast());
		logIn("13900000000", "123456");
		waitUntil(() -> "用户不存在，请先注册".equals(toast()));
		logIn("13800000001", "654321");
		waitUntil(() -> "密码错误，请重新输入".equals(toast()));
	}
}
