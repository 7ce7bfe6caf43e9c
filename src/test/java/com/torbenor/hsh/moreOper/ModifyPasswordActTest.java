/*
 * Changes the logged-in member's password through the form and checks the result by reading the
 * users row and the app's shared preferences. typed fills the three fields and submits them.
 */
package com.torbenor.hsh.moreOper;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.common.MD5password;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppTest;

public class ModifyPasswordActTest extends AppTest {

	/**
	 * Starts a new form each time, fills in the old password, the new one and its repeat, then
	 * taps the button by its text.
	 */
	private static ModifyPasswordAct typed(String old, String password, String again) {
		ModifyPasswordAct act = start(ModifyPasswordAct.class);
		((EditText) act.findViewById(R.id.et_firstPassword)).setText(old);
		((EditText) act.findViewById(R.id.et_password)).setText(password);
		((EditText) act.findViewById(R.id.et_re_password)).setText(again);
		tap(act.getWindow().getDecorView(), "确认修改");
		return act;
	}

	@Test
	public void theNewPasswordIsTheOneTheNextLoginChecks() {
		login("13800000001");
		typed("123456", "654321", "654321");
		started(UserLoginAct.class);
		assertEquals("密码设置成功，请重新登录", toast());
		// User/UserLogin compares the MD5 the login screen sends with this
		assertEquals(MD5password.generatePassword("13800000001654321"), s(row("users", "userPhone", "13800000001"), "password"));
		// A password change leaves the saved Token as an empty string rather than removing it.
		// After log-out the same read gives null.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("HuiShengHuo", 0).getString("Token", null));
	}

	@Test
	public void aWrongOldPasswordChangesNothing() {
		login("13800000001");
		typed("111111", "654321", "654321");
		waitUntil(() -> ShadowToast.showedToast("密码错误，请重新输入"));
		// The stored hash is still the MD5 of the phone number followed by the old password, as it
		// was before the form was sent.
		assertEquals(MD5password.generatePassword("13800000001123456"), s(row("users", "userPhone", "13800000001"), "password"));
	}
}
