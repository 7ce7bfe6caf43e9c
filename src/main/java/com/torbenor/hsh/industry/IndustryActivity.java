/*
 * Sets industry_activity as its screen and adds nothing beyond the FragmentActivity defaults.
 */
package com.torbenor.hsh.industry;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torbenor.hsh.R;

public class IndustryActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industry_activity);
	}
	
}
