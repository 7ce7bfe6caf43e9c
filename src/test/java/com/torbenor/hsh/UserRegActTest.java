/*
 * Drives registration: the form asks for an SMS code, the code is read back from the log, and a
 * correct code registers and logs the user in. A second test pauses and resumes the screen first,
 * as a dialog would, and expects the code to be checked the same way.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import host.AppTest;

public class UserRegActTest extends AppTest {

	/** The code the SMS to the phone carries (the SMS stand-in writes it to the log). */
	static String smsCode(String phone) {
		// Takes the newest SMSSDK log line, checks it names the phone, and returns its last four
		// characters as the code.
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		String text = sms.get(sms.size() - 1).msg;
		assertEquals(true, text.contains(phone));
		return text.substring(text.length() - 4);
	}

	static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void aNewUserRegistersWithTheSmsCodeAndIsLoggedIn() {
		UserRegAct reg = start(UserRegAct.class);
		View screen = reg.getWindow().getDecorView();
		type(screen, R.id.et_phoneNum, "13900000009");
		reg.sendVerifyCode(screen);
		type(screen, R.id.et_password, "abcdef");
		type(screen, R.id.et_repPassword, "abcdef");
		// Appending a digit makes the code wrong, so the server's refusal arrives as a toast.
		type(screen, R.id.et_verifyCode, smsCode("13900000009") + "1");
		reg.regUser(screen);
		waitUntil(() -> "你的验证码不正确，请重新输入".equals(toast()));

		type(screen, R.id.et_verifyCode, smsCode("13900000009"));
		reg.regUser(screen);
		started(MenuTabFramworkAct.class);
		assertEquals("注册成功", toast());
		// The stored password is the MD5 helper's hash of the phone number followed by the
		// password.
		assertEquals(s(row("users", "userPhone", "13900000009"), "password"), com.torbenor.hsh.common.MD5password.generatePassword("13900000009abcdef"));
	}

	@Test
	public void theCodeIsStillCheckedAfterADialogPausedTheScreen() {
		UserRegAct reg = start(UserRegAct.class);
		// Pausing and resuming before the code is sent must leave the check working.
		new Instrumentation().callActivityOnPause(reg);
		new Instrumentation().callActivityOnResume(reg);
		View screen = reg.getWindow().getDecorView();
		type(screen, R.id.et_phoneNum, "13900000008");
		reg.sendVerifyCode(screen);
		type(screen, R.id.et_password, "abcdef");
		type(screen, R.id.et_repPassword, "abcdef");
		type(screen, R.id.et_verifyCode, smsCode("13900000008"));
		reg.regUser(screen);
		started(MenuTabFramworkAct.class);
	}
}
