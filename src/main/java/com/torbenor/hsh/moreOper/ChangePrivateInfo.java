/*
 * Shows a screen from which the member opens either the work-info or the private-info verification
 * screen, each started with fromPage set to 1. onCreate sets the layout, copies the member's
 * private details from the launching Intent into fields, and then stores this instance in a static
 * field.
 */
package com.torbenor.hsh.moreOper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberCompanyInfoActivity;
import com.torbenor.hsh.VerifyMemberPrivateInfoActivity;
import com.torbenor.hsh.common.BaseUIActivity;

public class ChangePrivateInfo extends BaseUIActivity  {
	/**
	 * Assigned in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static ChangePrivateInfo CHANGE_PRIVATE_INFO=null;
	
	private String wechatId = "";
	private String privateEmail = "";
	private String homeAddress = "";
	private String birthday = "";
	private String hobby = ""; 
	private int gender = 0;
	private int country = 0;
	/**
	 * The initial 25 is overwritten by getIntentInfo, which falls back to 0 when the Intent has no
	 * region extra.
	 */
	private int region = 25;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_privateinfo);
		getIntentInfo();
		// Assigned only after the layout is set and the Intent extras are read.
		CHANGE_PRIVATE_INFO=this;
	}
	
	/**
	 * @Description:获取传递的附加参数
	 * @param:
	 * @return:void
	 * @throws:
	 */
	public void getIntentInfo(){
       Intent intent = getIntent();
       // getStringExtra returns null for a missing key, so each string field can change from its
       // empty default to null here.
       wechatId = intent.getStringExtra("wechatId");
       country = intent.getIntExtra("country",0);
       region = intent.getIntExtra("region",0);
       gender = intent.getIntExtra("gender",0);
       privateEmail = intent.getStringExtra("privateEmail");
       birthday = intent.getStringExtra("birthday");
       hobby = intent.getStringExtra("hobby");
       homeAddress = intent.getStringExtra("homeAddress");
	}
	
	/**
	 * @Description:修改成员工作信息，
	 * @param:view
	 * @return:void
	 * @throws:
	 */
	public void modifyCompanyInfo(View bt) {
		Intent intent = new Intent(getApplicationContext(), VerifyMemberCompanyInfoActivity.class);
		// Both verification screens receive the same fromPage value of 1.
		intent.putExtra("fromPage", 1);
		startActivity(intent);
		
	}
	
	
  	/**
	 * @Description:修改成员私人信息，
	 * @param:view
	 * @return:void
	 * @throws:
	 */
	public void modifyPrivateInfo(View view) {
		Intent intent = new Intent(getApplicationContext(), VerifyMemberPrivateInfoActivity.class);
		intent.putExtra("fromPage",1);
		startActivity(intent);
		
	}
	
	/**
	 * @Description:返回，销毁当前界面
	 * @param:view
	 * @return:void
	 * @throws:
	 */
	public void returnBack(View view){
		finish();
	}
}
