/*
 * Shows a fixed screen from one layout with no title bar, and closes it when the returnBack
 * handler runs.
 */
package com.torbenor.hsh.moreOper;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;

public class AboutUsAct extends BaseUIActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.more_about_us);
		
	}
	
	/**
	 * @Description:返回，销毁当前界面
	 * @param:view
	 * @return:void
	 * @throws:
	 */
	public void returnBack(View v){
		finish();
	}
}
