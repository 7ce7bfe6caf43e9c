/*
 * Displays the member card from the id, user name and level passed in the launching intent. The
 * level picks a badge drawable and a level label, and the id is printed with a space after its
 * fourth character. The name and the stored user phone go through hidePartName and
 * hidePartPhoneNum, helpers from the base activity, before they are shown. returnBack closes the
 * screen.
 */
package com.torbenor.hsh.HuiLife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;

public class ShowMyMemberCardAct extends BaseUIActivity {
	
	private ImageView iv_memberLevel;
	private TextView tv_memberId,tv_memberNameContent,tv_memberNumberContent,tv_memberLevelContent,
						tv_memberPhoneContent;
	
	//会员编号 、 会员名称 、 会员等级
	private String memberId = "";
	private String userName = "";
	private int memberLevel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		
		setContentView(R.layout.show_my_memberid);
		
		Intent intent  = getIntent();
		memberId = intent.getStringExtra("memberId");
		userName = intent.getStringExtra("userName");
		// Defaults to 0, so a missing level shows the first badge and label.
		memberLevel = intent.getIntExtra("memberLevel", 0);
		
		iv_memberLevel = (ImageView)findViewById(R.id.iv_memberLevel);
		tv_memberId = (TextView)findViewById(R.id.tv_memberId);
		tv_memberNameContent = (TextView)findViewById(R.id.tv_memberNameContent);
		tv_memberNumberContent = (TextView)findViewById(R.id.tv_memberNumberContent);
		tv_memberLevelContent = (TextView)findViewById(R.id.tv_memberLevelContent);
		tv_memberPhoneContent = (TextView)findViewById(R.id.tv_memberPhoneContent);
		
		// Only levels 0, 1, 2 and 5 are handled; any other value leaves the badge and level text
		// as the layout set them. Level 5 removes the badge from the layout.
		switch(memberLevel)
		{
		case 0:
			iv_memberLevel.setBackgroundResource(R.drawable.member_level00);
			tv_memberLevelContent.setText("白银会员");
			break;
		case 1:
			iv_memberLevel.setBackgroundResource(R.drawable.member_level01);
			tv_memberLevelContent.setText("黄金会员");
			break;
		case 2:
			iv_memberLevel.setBackgroundResource(R.drawable.member_level02);
			tv_memberLevelContent.setText("钻石会员");
			break;
		case 5:
			iv_memberLevel.setVisibility(View.GONE);
			tv_memberLevelContent.setText("非会员");
			break;
		}
		// Splits the id after its first four characters, e.g. "12345678" becomes "No: 1234 5678".
		if(memberId.length() >0)
			tv_memberId.setText("No: "+memberId.substring(0, 4)+" "+memberId.substring(4,memberId.length()));
		else
			tv_memberId.setText("No: ");
		
		if(userName.length() > 0)
			tv_memberNameContent.setText(hidePartName(userName));
		else
			tv_memberNameContent.setText("");
			
		// The number field shows the same id without the split.
		tv_memberNumberContent.setText(memberId);
		tv_memberPhoneContent.setText(hidePartPhoneNum(CommonValues.UserPhone));
	}
	
	/**
	 * 返回
	 */
	public void returnBack(View view)
	{
		finish();
	}
}
