/*
 * Builds a service screen with a grid of service functions, a grid of partners and an
 * auto-advancing banner pager. Each of the three lists is loaded one of two ways. When
 * IsNetAviliable() is false, it is read from local database rows. Otherwise a POST request is
 * sent, and a state-100 reply replaces the stored rows, queues an ImageTask per item and refreshes
 * the view. Cached images live under productLocalPath in files named by a prefix plus the item id,
 * and the adapters decode them each time they bind. Handler message 1 both advances the banner and
 * rebinds every adapter every 5000 ms, so images saved after the first bind show up later;
 * onResume starts that cycle and onPause stops it.
 */
package com.torbenor.hsh.service;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.MoreOperateGridView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.ViewPagerScroller;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.ServerBanner;
import com.torbenor.hsh.entity.ServerFunction;
import com.torbenor.hsh.entity.ServerPartner;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.serverside.ListSortUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own page-change listener for the banner pager and its own item-click
 * listener for the function grid; the partner grid uses a separate anonymous listener.
 */
public class ServiceActivity extends BaseUIActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	private MoreOperateGridView mGridView, mGridViewClient;
	private ViewPager mViewPager;

	private CommonAdapter<ServerFunction> adapter;
	private ViewGroup mGroup;
	private ImageView[] mImageViews;
	private ImageView[] tips;
	private MyAdapter viewPageAdapter;
	/**
	 * Directory of the cached image files. The adapters read path + "/ServerFunction" + id and
	 * similar names, while ImageTask writes productLocalPath + "/ServerFunction" + id, so both
	 * refer to the same file.
	 */
	private String path;
	private List<ServerBanner> serverBanner;
	private ViewPagerScroller scroller;
	private CommonAdapter<ServerPartner> adapterClient;
	/**
	 * Cleared while the handler moves the page itself. The smooth scroll then reports SETTLING,
	 * and with the flag cleared that report does not queue a second message 1 next to the one the
	 * handler already sends.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_activity);
		// Any exception during setup is only printed, leaving the screen partly built. The order
		// matters: the views must exist before the adapters attach to them, the adapters must
		// exist before the offline loaders fill them, and the scroller must exist before the
		// banners can start the handler cycle.
		try {
			this.path = CommonValues.productLocalPath;
			findViews();
			initGridViewAdapter();
			initAdapterClient();
			getServerFunction();
			getAllServerPartner();
			scroller = new ViewPagerScroller(this.getApplicationContext());
			getAllServerBanner();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void findViews() {
		mGridView = (MoreOperateGridView) findViewById(R.id.gv_list);
		mGridViewClient = (MoreOperateGridView) findViewById(R.id.gv_listClient);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	private void initViewPage() {
		// With no banners, no dots are made and the pager gets no adapter, so onPageSelected is
		// never called on empty arrays.
		if (serverBanner.size() == 0) {
			return;
		}
		// One 15x15 px dot per banner, with 5 px margins. Dot 0 starts large because the starting
		// item below maps to banner index 0.
		tips = new ImageView[serverBanner.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(15, 15);
			lp.setMargins(5, 5, 5, 5);
			imageView.setLayoutParams(lp);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.circle_big);
			} else {
				tips[i].setBackgroundResource(R.drawable.circle_small);
			}
			mGroup.addView(imageView);
		}
		// One reusable ImageView per banner; every virtual pager position with the same remainder
		// shares it.
		mImageViews = new ImageView[serverBanner.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
		}
		viewPageAdapter = new MyAdapter();
		mViewPager.setAdapter(viewPageAdapter);
		mViewPager.setOnPageChangeListener(this);
		// length * 100 is a multiple of the banner count, so the first page shown is banner 0.
		// With 3 banners, item 300 gives 300 % 3 = 0.
		mViewPager.setCurrentItem(mImageViews.length * 100); // 默认在中间，使用户看不到边界
	}

	private void initGridViewAdapter() {
		adapter = new CommonAdapter<ServerFunction>(getApplicationContext(), R.layout.griditem_more_operate) {
			@Override
			public void convert(ViewHolder helper, ServerFunction item) {
				helper.setText(R.id.tv_item, item.getFunctionName());
				// Until ImageTask has saved this file, decodeFile returns null and the cell has no
				// image. The handler's periodic notifyDataSetChanged rebinds the cell, so the icon
				// appears on a later pass.
				Drawable drawable = new BitmapDrawable(
						BitmapFactory.decodeFile(ServiceActivity.this.path + "/ServerFunction" + item.getId()));
				helper.setImageDrawable(R.id.iv_item, drawable);
			}
		};
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	private void initAdapterClient() {
		adapterClient = new CommonAdapter<ServerPartner>(getApplicationContext(), R.layout.listitem_client) {
			@Override
			public void convert(ViewHolder helper, ServerPartner item) {
				Drawable drawable = new BitmapDrawable(
						BitmapFactory.decodeFile(ServiceActivity.this.path + "/ServerPartner" + item.getId()));
				helper.setImageDrawable(R.id.iv_client, drawable);
			}
		};
		mGridViewClient.setAdapter(adapterClient);
		mGridViewClient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServerPartner sp = (ServerPartner) parent.getAdapter().getItem(position);
				// Partners with a null or empty gotoUrl do nothing when tapped.
				if (sp.getGotoUrl() != null && !"".equals(sp.getGotoUrl())) {
					Intent intent = new Intent(getApplicationContext(), NewsService.class);
					intent.putExtra("url", sp.getGotoUrl());
					intent.putExtra("title", sp.getPartnerName());
					ServiceActivity.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (flag) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
				// While the user drags, the pending auto-advance is removed so the page does not
				// jump mid-swipe.
				mHandler.removeMessages(1);
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
				// Once the user releases, the 5-second countdown starts again from this point.
				mHandler.sendEmptyMessageDelayed(1, 5000);
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the virtual position back to a banner index to pick the large dot. For example,
		// position 301 with 3 banners selects dot 1.
		setImageBackground(position % mImageViews.length);

	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.circle_big);
			} else {
				tips[i].setBackgroundResource(R.drawable.circle_small);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewPageAdapter != null) {
			// Makes MyAdapter report its pages as changed so the pager rebuilds them, reloading
			// any banner bitmaps saved while the screen was away.
			viewPageAdapter.notifyDataSetChanged();
		}
		// Starts the rotation and refresh cycle. onPause removes the message so nothing runs while
		// the screen is hidden.
		mHandler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(1);
	}

	/**
	 * Pager adapter with a virtually endless page count, backed by the fixed mImageViews array.
	 */
	public class MyAdapter extends PagerAdapter {
		private int mChildCount = 0;

		@Override
		public int getCount() {
			// The huge count, combined with the start at length * 100, lets the user swipe many
			// pages in either direction without reaching an end.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages are left attached here. instantiateItem detaches the shared view itself before
		 * adding it again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// For example, with 3 banners, position 301 maps to index 1. With no banners the pager
			// gets no adapter, so this is never reached.
			final int index = position % mImageViews.length;
			ViewGroup vg = (ViewGroup) container.getParent();
			// A View that already has a parent cannot be added to another ViewGroup, so the reused
			// banner view is removed from the pager first.
			if (vg != null) {
				((ViewPager) container).removeView(mImageViews[index]);
			}

			Drawable drawable = new BitmapDrawable(BitmapFactory
					.decodeFile(path + "/Activity" + String.valueOf(serverBanner.get(index).getId())));
			mImageViews[index].setBackground(drawable);
			((ViewPager) container).addView(mImageViews[index], 0);

			// Tapping a banner opens NewsService with that banner's newsURL and title.
			mImageViews[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ServerBanner model = serverBanner.get(index);
					Intent intent = new Intent(getApplicationContext(), NewsService.class);
					intent.putExtra("url", model.getNewsURL());
					intent.putExtra("title", model.getBannerTitle());
					ServiceActivity.this.startActivity(intent);
				}
			});
			return mImageViews[index];
		}

		@Override
		public int getItemPosition(Object object) {
			// notifyDataSetChanged sets this counter to getCount(), and each query then returns
			// POSITION_NONE while the counter is above zero. That makes the pager discard and
			// re-instantiate its current pages instead of keeping them.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				flag = false;
				// The next item is currentItem + 1, unless that equals the number of child views
				// currently attached to the pager, in which case it is 0. For example, item 300
				// with 3 children moves to 301.
				int totalcount = mViewPager.getChildCount();
				int currentItem = mViewPager.getCurrentItem();
				int nextItem = (currentItem + 1 == totalcount) ? 0 : (currentItem + 1);
				scroller.setScrollDuration(0);
				scroller.setScrollDuration(2000);
				// Installs the scroller on the pager with the last duration set (2000 ms), so the
				// programmatic move slides over 2 seconds.
				scroller.initViewPagerScroll(mViewPager);
				mViewPager.setCurrentItem(nextItem, true);
				flag = true;
				// banners may not be loaded yet
				if (viewPageAdapter != null) {
					viewPageAdapter.notifyDataSetChanged();
				}
				// Rebinding both grids picks up icons that ImageTask has written since the
				// previous pass.
				adapter.notifyDataSetChanged();
				adapterClient.notifyDataSetChanged();
				// Re-queues itself, so the cycle repeats every 5000 ms until onPause or a drag
				// removes the message.
				sendEmptyMessageDelayed(1, 5000);
				break;
			}
		}
	};

	private void getAllServerBanner() {
		if (!IsNetAviliable()) {
			// The offline path rebuilds the banner list from stored rows, closes the cursor and
			// the database, and then builds the pager.
			Cursor cursor = getServerBannerData();
			List<ServerBanner> serverBanner = new ArrayList<ServerBanner>();
			while (cursor.moveToNext()) {
				ServerBanner model = new ServerBanner();
				model.setId(cursor.getInt(cursor.getColumnIndex("id")));
				model.setBannerTitle(cursor.getString(cursor.getColumnIndex("bannerTitle")));
				model.setNewsURL(cursor.getString(cursor.getColumnIndex("newsURL")));
				model.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
				model.setShowPosition(cursor.getInt(cursor.getColumnIndex("showPosition")));
				serverBanner.add(model);
			}
			cursor.close();
			db.close();
			this.serverBanner = serverBanner;
			initViewPage();

		} else {
			Map<String, Object> map = returnCommit();
			JSONObject jsonObject = new JSONObject(map);
			String httpUrl = CommonValues.AppUrl + "Server/GetAllServerBanner";
			// The body is the map from returnCommit() as JSON. No error listener is given, so a
			// failed request leaves the banner area empty.
			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Type listType = new TypeToken<ServerBannerJsonModel>() {
							}.getType();
							ServerBannerJsonModel jsonModel = gson.fromJson(response.toString(), listType);

							// Only state 100 replaces the stored rows; any other state is passed
							// to getServerStateCode and the old rows stay.
							if (jsonModel.state == 100) {
								deleteServerBanner();

								// Inside the listener, serverBanner refers to this field, so the
								// list handed to ListSortUtil and to initViewPage is the one the
								// pager will index.
								ServiceActivity.this.serverBanner = jsonModel.serverBanner;

								ListSortUtil<ServerBanner> sortList = new ListSortUtil<ServerBanner>();
								sortList.sort(serverBanner, "showPosition", "asc");

								for (int i = 0; i < serverBanner.size(); i++) {
									// One download and one database insert per banner, keyed by
									// id. The pager is then built at once and shows each image
									// only after its file exists.
									new ImageTask(serverBanner.get(i).getPicUrl(),
											"/Activity" + String.valueOf(serverBanner.get(i).getId()))
													.execute(new Void[] {});
									insertServerBanner(serverBanner.get(i).getId(), serverBanner.get(i).getBannerTitle(),
											serverBanner.get(i).getNewsURL(), serverBanner.get(i).getPicUrl(),
											serverBanner.get(i).getShowPosition());
								}
								initViewPage();
							} else {
								getServerStateCode(jsonModel.state, null);
							}
						}
					}, null);
			mRequestQueue.add(jr);
		}

	}

	/**
	 * Gson fills these fields by name from the response: state and the serverBanner array.
	 */
	private class ServerBannerJsonModel {
		private int state;
		private List<ServerBanner> serverBanner;
	}

	/**
	 * Copies the stream into the file in 1024-byte chunks until read returns -1, then closes both
	 * streams.
	 */
	public static void readAsFile(InputStream inSream, File file) throws Exception {
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inSream.close();
	}

	/**
	 * Returns true only when path + url names an existing file; any exception while checking
	 * counts as missing.
	 */
	public boolean fileIsExists(String url) {
		try {
			File f = new File(this.path + url);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** 弹出对话框 给客服打电话 **/
	public void showDialogActivity(View v) {
		View dialogview = getLayoutInflater().inflate(R.layout.dialog_provide_service, null);
		Button bt_ensure = (Button) dialogview.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) dialogview.findViewById(R.id.bt_cancel);
		// The ensure button calls Call with the fixed number and closes the dialog; the cancel
		// button only closes it.
		final MyDialogControl builder = new MyDialogControl(this, 0, 0, dialogview, R.style.dialog_update);
		bt_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Call("400-000-0000");
				builder.cancel();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		builder.show();
	}

	private void getServerFunction() {
		if (!IsNetAviliable()) {
			Cursor cursor = getServerFunctionData();
			List<ServerFunction> serverFunction = new ArrayList<ServerFunction>();
			while (cursor.moveToNext()) {
				ServerFunction model = new ServerFunction();
				model.setId(cursor.getInt(cursor.getColumnIndex("id")));
				model.setFunctionName(cursor.getString(cursor.getColumnIndex("functionName")));
				model.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
				model.setGotoUrl(cursor.getString(cursor.getColumnIndex("gotoUrl")));
				serverFunction.add(model);
			}

			cursor.close();
			db.close();
			// The offline rows are applied only when the adapter exists; onCreate creates it
			// before calling this method.
			if (this.adapter != null) {
				adapter.setmDatas(serverFunction);
				adapter.notifyDataSetChanged();
			}

		} else {
			Map<String, Object> map = returnCommit();
			JSONObject jsonObject = new JSONObject(map);
			String httpUrl = CommonValues.AppUrl + "Server/GetServerFunction";
			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Type listType = new TypeToken<ServerFunctionJsonModel>() {
							}.getType();
							ServerFunctionJsonModel jsonModel = gson.fromJson(response.toString(), listType);
							// Any state other than 100 is ignored here, leaving the grid with its
							// current data.
							if (jsonModel.getState() == 100) {
								deleteServerFunction();
								List<ServerFunction> serverFunction = jsonModel.serverFunction;
								ListSortUtil<ServerFunction> sortList = new ListSortUtil<ServerFunction>();
								sortList.sort(serverFunction, "showPosition", "asc");
								for (int i = 0; i < serverFunction.size(); i++) {
									new ImageTask(serverFunction.get(i).getIconUrl(),
											"/ServerFunction" + serverFunction.get(i).getId()).execute(new Void[] {});
									insertServerFunction(serverFunction.get(i).getId(),
											serverFunction.get(i).getFunctionName(),
											serverFunction.get(i).getIconUrl(), serverFunction.get(i).getGotoUrl());
								}

								// jsonModel.serverFunction is the same list just handed to
								// ListSortUtil and stored, so the grid shows that list.
								adapter.setmDatas(jsonModel.serverFunction);
								adapter.notifyDataSetChanged();
							}
						}
					}, null);
			mRequestQueue.add(jr);
		}
	}

	/**
	 * Gson fills serverFunction by name; state comes from BaseEntity and is read through
	 * getState().
	 */
	private class ServerFunctionJsonModel extends BaseEntity {
		private List<ServerFunction> serverFunction;
	}

	private void getAllServerPartner() {
		if (!IsNetAviliable()) {
			Cursor cursor = getServerPartnerData();
			List<ServerPartner> serverPartners = new ArrayList<ServerPartner>();
			while (cursor.moveToNext()) {
				ServerPartner model = new ServerPartner();
				model.setId(cursor.getInt(cursor.getColumnIndex("id")));
				model.setPartnerName(cursor.getString(cursor.getColumnIndex("partnerName")));
				model.setCompanyLogo(cursor.getString(cursor.getColumnIndex("companyLogo")));
				model.setGotoUrl(cursor.getString(cursor.getColumnIndex("gotoUrl")));
				serverPartners.add(model);
			}
			cursor.close();
			db.close();
			// As with functions, the offline rows are applied only once the partner adapter
			// exists.
			if (this.adapterClient != null) {
				adapterClient.setmDatas(serverPartners);
				adapterClient.notifyDataSetChanged();
			}
		} else {
			Map<String, Object> map = returnCommit();
			JSONObject jsonObject = new JSONObject(map);
			String httpUrl = CommonValues.AppUrl + "Server/GetAllServerPartner";
			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Type listType = new TypeToken<ServerPartnerJsonModel>() {
							}.getType();
							ServerPartnerJsonModel jsonModel = gson.fromJson(response.toString(), listType);
							// A state other than 100 leaves the partner grid unchanged.
							if (jsonModel.getState() == 100) {
								deleteServerPartner();
								List<ServerPartner> serverPartners = jsonModel.serverPartner;
								ListSortUtil<ServerPartner> sortList = new ListSortUtil<ServerPartner>();
								sortList.sort(serverPartners, "showPosition", "asc");
								for (int i = 0; i < serverPartners.size(); i++) {
									new ImageTask(serverPartners.get(i).getCompanyLogo(),
											"/ServerPartner" + serverPartners.get(i).getId()).execute(new Void[] {});
									insertServerPartner(serverPartners.get(i).getId(),
											serverPartners.get(i).getPartnerName(),
											serverPartners.get(i).getCompanyLogo(), serverPartners.get(i).getGotoUrl());
								}
								adapterClient.setmDatas(serverPartners);
								adapterClient.notifyDataSetChanged();
							}
						}
					}, null);
			mRequestQueue.add(jr);
		}
	}

	/**
	 * Gson fills serverPartner by name; state is read through BaseEntity's getState().
	 */
	private class ServerPartnerJsonModel extends BaseEntity {
		private List<ServerPartner> serverPartner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens OneService with the tapped function's gotoUrl, name and id as extras.
		ServerFunction sf = (ServerFunction) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getApplicationContext(), OneService.class);
		intent.putExtra("gotoUrl", sf.getGotoUrl());
		intent.putExtra("functionName", sf.getFunctionName());
		intent.putExtra("id",sf.getId());
		startActivity(intent);
	}

	public void more(View view) {
		// Opens NewsService on a fixed page with a fixed title.
		Intent intent = new Intent(getApplicationContext(), NewsService.class);
		intent.putExtra("url", "http://www.service-portal.example/h5/service/partners");
		intent.putExtra("title", "服务案例");
		startActivity(intent);
	}

	/**
	 * Downloads one image in the background and saves it as a cached file. The result is not used.
	 */
	private class ImageTask extends AsyncTask<Void, Void, Integer> {
		private String imgUrl;
		/**
		 * A file-name suffix beginning with "/", appended to productLocalPath to form the target
		 * file.
		 */
		private String id;

		public ImageTask(String imgUrl, String id) {
			this.imgUrl = imgUrl;
			this.id = id;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			File dirFile = new File(CommonValues.productLocalPath + id);
			// An existing file is never downloaded again, so a changed image URL for the same id
			// keeps the old image.
			if (!dirFile.exists()) {
				URL url;
				InputStream is = null;
				BufferedOutputStream bos = null;
				try {
					url = new URL(imgUrl);
					is = url.openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					File localDir = new File(CommonValues.productLocalPath);
					// mkdir creates only the last level of the directory, so the parent
					// directories must already exist.
					if (!localDir.exists())
						localDir.mkdir();
					File myCaptureFile = new File(CommonValues.productLocalPath + id);
					bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
					// Saved as JPEG at quality 20 regardless of the source format. Any failure is
					// only printed; the partial file is deleted, so later decodeFile calls return
					// null and the next load downloads the image again.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
					bos.flush();
				} catch (Exception e) {
					e.printStackTrace();
					// If decodeStream returned null or any write failed, the exception lands here
					// and the file is removed, so the next load tries again.
					dirFile.delete();
				} finally {
					try {
						// Both streams are closed even after a failure. A close failure is only
						// printed.
						if (bos != null) bos.close();
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
}
