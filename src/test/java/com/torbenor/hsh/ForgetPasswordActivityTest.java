/*
 * Drives the forgot-password flow: the phone number and the SMS code it receives lead to the
 * set-password screen, and the new password then logs in.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;

import org.junit.Test;

import host.AppTest;

public class ForgetPasswordActivityTest extends AppTest {

	@Test
	public void theSmsCodeLetsTheUserSetANewPasswordThatWorksAtLogin() {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		View screen = forget.getWindow().getDecorView();
		UserRegActTest.type(screen, R.id.et_phoneNum, "13800000001");
		forget.sendVerifyCode(screen);
		UserRegActTest.type(screen, R.id.et_verifyCode, UserRegActTest.smsCode("13800000001"));
		forget.nextStep(screen);

		// The set-password screen is opened with the intent that the forget screen started.
		SetPasswordActivity set = start(SetPasswordActivity.class, started(SetPasswordActivity.class));
		screen = set.getWindow().getDecorView();
		UserRegActTest.type(screen, R.id.et_password, "newpass1");
		// A second entry that differs must raise the mismatch toast before a matching one leads on
		// to login.
		UserRegActTest.type(screen, R.id.et_re_password, "newpass2");
		set.changePsw(screen);
		assertEquals("两次密码输入不一致", toast());
		UserRegActTest.type(screen, R.id.et_re_password, "newpass1");
		set.changePsw(screen);
		started(UserLoginAct.class);

		UserLoginActTest.logIn("13800000001", "newpass1");
		started(MenuTabFramworkAct.class);
	}

	@Test
	public void theCodeIsStillCheckedAfterADialogPausedTheScreen() {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		// Pausing and resuming before any input mimics a dialog covering the screen; the code
		// check must still pass afterwards.
		new Instrumentation().callActivityOnPause(forget);
		new Instrumentation().callActivityOnResume(forget);
		View screen = forget.getWindow().getDecorView();
		UserRegActTest.type(screen, R.id.et_phoneNum, "13800000001");
		forget.sendVerifyCode(screen);
		UserRegActTest.type(screen, R.id.et_verifyCode, UserRegActTest.smsCode("13800000001"));
		forget.nextStep(screen);
		// The phone number is handed to the next screen as the userId extra.
		assertEquals("13800000001", started(SetPasswordActivity.class).getStringExtra("userId"));
	}
}
