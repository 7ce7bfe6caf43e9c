/*
 * Lets the user choose company or personal verification and opens that page, passing fromPage
 * through unchanged.
 */
package com.torbenor.hsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbenor.hsh.common.BaseUIActivity;

/**
 * 会员审核：选择填写名片公司信息或个人信息，fromPage原样传给审核页面
 */
public class VerifyMemberSelectActivity extends BaseUIActivity {
	private int fromPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_member_select);
		// Defaults to 0 when the starting intent carries no fromPage.
		fromPage = getIntent().getIntExtra("fromPage", 0);
	}

	/**
	 * 填写名片公司信息
	 */
	public void selectCompanyInfo(View v) {
		toVerifyPage(VerifyMemberCompanyInfoActivity.class);
	}

	/**
	 * 填写个人信息
	 */
	public void selectPrivateInfo(View v) {
		toVerifyPage(VerifyMemberPrivateInfoActivity.class);
	}

	private void toVerifyPage(Class<?> page) {
		Intent intent = new Intent(this, page);
		intent.putExtra("fromPage", fromPage);
		startActivity(intent);
		// Finishing removes this chooser from the back stack, so pressing back on the verification
		// page skips it.
		finish();
	}

	public void returnBack(View v) {
		finish();
	}
}
