/*
 * Shows four guide pages in a ViewPager with a row of four dot images marking the current page.
 * The button on the last page opens either the login screen or the main screen, depending on
 * whether a phone number is stored, and closes the guide.
 */
package com.torbenor.hsh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.torbenor.hsh.common.CommonValues;

/**
 * 新版本引导页：翻完四页后进入主页面，未登录则进入登录页
 */
public class Whatsnew extends Activity {
	private final int[] pages = { R.layout.whats1, R.layout.whats2, R.layout.whats3, R.layout.whats4 };
	private ImageView[] points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whatsnew_viewpager);
		// points must line up with pages, one image per page, since showPoint highlights by page
		// index.
		points = new ImageView[] { (ImageView) findViewById(R.id.page0), (ImageView) findViewById(R.id.page1),
				(ImageView) findViewById(R.id.page2), (ImageView) findViewById(R.id.page3) };
		ViewPager viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is inflated fresh without attaching and then added by hand; the view
				// itself is the key that isViewFromObject compares and destroyItem removes.
				View view = getLayoutInflater().inflate(pages[position], container, false);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
			}
		});
		// onPageSelected does not fire for the first page, so page 0 is highlighted here.
		showPoint(0);
	}

	private void showPoint(int position) {
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == position ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	/**
	 * 最后一页的“立即体验”
	 */
	public void startbutton(View v) {
		Intent intent;
		// An empty UserPhone leads to the login screen; otherwise the main tab screen opens with
		// toPageNum 0.
		if (CommonValues.UserPhone.equals("")) {
			intent = new Intent(this, UserLoginAct.class);
		} else {
			intent = new Intent(this, MenuTabFramworkAct.class);
			intent.putExtra("toPageNum", 0);
		}
		startActivity(intent);
		// finish removes the guide, so pressing back does not return to it.
		finish();
	}
}
