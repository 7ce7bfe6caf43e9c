/*
 * A menu screen for the user's collections. It holds no state, and each click handler opens the
 * list activity for one category.
 */
package com.torbenor.hsh.moreOper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torbenor.hsh.R;
import com.torbenor.hsh.moreOper.mycollect.LivelihoodCollectionAct;
import com.torbenor.hsh.moreOper.mycollect.NewsCollectionAct;
import com.torbenor.hsh.moreOper.mycollect.ProductCollectionAct;
import com.torbenor.hsh.moreOper.mycollect.ShopCollectionAct;

/**
 * 我的收藏
 */
public class MoreMyCollectAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window feature requests.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_mycollect);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void returnBack(View v) {
		finish();
	}

	/**
	 * 讯息收藏
	 * @param v
	 */
	public void newsCollect(View v) {
		// Each handler is public, returns void and takes one View, the signature Android needs to
		// bind a method from a layout onClick attribute.
		Intent intent=new Intent(getApplicationContext(), NewsCollectionAct.class);
		startActivity(intent);
	}

	/**
	 * 生活馆收藏
	 * @param v
	 */
	public void lifeCollect(View v) {
		Intent intent=new Intent(getApplicationContext(), ShopCollectionAct.class);
		startActivity(intent);
	}

	/**
	 * 商城收藏
	 * @param v
	 */
	public void productCollect(View v) {
		Intent intent=new Intent(getApplicationContext(), ProductCollectionAct.class);
		startActivity(intent);
	}

	/**
	 * 公共民生收藏
	 * @param v
	 */
	public void livelihoodCollect(View v) {
		Intent intent=new Intent(getApplicationContext(), LivelihoodCollectionAct.class);
		startActivity(intent);
	}
}
