/*
 * Shows not-yet-started activities as swipeable pages with a live countdown label, and finished
 * activities in a paged pull-to-refresh list; it also offers a dialog for publishing a new
 * activity. onCreate wires the views, then posts two requests: the not-begun reply fills
 * notBeginList and formatDuringUtil and builds the pages, and the finished reply fills the list
 * adapter page by page. Each page's countdown TextView is stored in mapTimes under its page index.
 * A Timer started in onStart ticks once a second on the UI thread and pushes a label into each
 * stored view through mapkey.
 */
package com.torbenor.hsh.livelihood;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.LivelihoodListInfo;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.pushHelp.FormatDuringUtil;
import com.torbenor.serverside.DateTimePickDialogUtil;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * description:上方ViewPager显示未开始的活动列表并倒计时，下方PullToRefreshListView显示已完成的活动列表
 */
public class LivelihoodActivity extends BaseUIActivity implements
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		ViewPager.OnPageChangeListener {
	private PullToRefreshListView listLiveLihood;
	/**
	 * Upcoming activities in page order; page i, countdown key i and timer-loop index i all refer
	 * to the same entry. Stays null until the not-begun reply arrives.
	 */
	private List<LivelihoodListInfo> notBeginList;
	private CommonAdapter<LivelihoodListInfo> liveLihoodAdapter;
	private ViewPager mViewPager;
	private DisplayImageOptions options;
	/**
	 * Page index of finished activities sent as PageNum: pull-down resets it to 0 and reaching the
	 * last row increments it.
	 */
	private int pageNum = 0;
	private TextView postion;
	/**
	 * Countdown labels keyed by the page index as a decimal string ("0", "1", …), filled in
	 * initViewPager and read in mapkey.
	 */
	private Map<String, TextView> mapTimes = new HashMap<String, TextView>();
	private MyTimerTask mTimerTask;
	/**
	 * Initial value passed to the date-time picker each time one of the dialog's date fields is
	 * clicked.
	 */
	private String initEndDateTime = "2014年8月23日 17:44";
	/**
	 * Parses the second-precision server times in the timer loop; it is only used inside the
	 * UI-thread runnable.
	 */
	private SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Null while the activity is stopped; mapkey checks this before scheduling.
	 */
	Timer timer;
	private FormatDuringUtil formatDuringUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livelihood_activity_next);
		// 初始化控件
		findViews();
		// 初始化数据
		liveLihoodEvent();
		// 获取未开始的活动
		sendNotBeginActivity();
		// 获取已完成的活动
		sendLivelihood();

	}

	private void findViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		listLiveLihood = (PullToRefreshListView) findViewById(R.id.listRecords);
		postion = (TextView) findViewById(R.id.tv_postion);
	}

	/**
	 * Sets up image options for the pager banners, refresh callbacks, and the list adapter that
	 * binds title, start time and thumbnail per row.
	 */
	@SuppressWarnings("deprecation")
	private void liveLihoodEvent() {
		// 初始化设置图片
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loadpic)
				.showImageOnFail(R.drawable.loadpic).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(5)).build();

		listLiveLihood.setOnRefreshListener(this);
		listLiveLihood.setOnLastItemVisibleListener(this);
		liveLihoodAdapter = new CommonAdapter<LivelihoodListInfo>(
				getApplicationContext(), R.layout.listitem_notbegin) {
			@Override
			public void convert(ViewHolder helper, LivelihoodListInfo item) {
				helper.setText(R.id.tv_newsTitle, item.getActTitle());
				helper.setText(R.id.tv_publishTime,
						"举办时间:"+item.getActivityStartTime());
				helper.setImageByUrl(R.id.iv_newsPic, item.getThumbnailUrl());
			}
		};
		listLiveLihood.setAdapter(liveLihoodAdapter);
		listLiveLihood.getRefreshableView().setAdapter(liveLihoodAdapter);
		listLiveLihood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the clicked position, so clicked position 1 reads adapter
				// item 0.
				LivelihoodListInfo livelihood = liveLihoodAdapter
						.getItem(position - 1);
				toOneLivelihoodAct(livelihood);
			}
		});
	}

	/**
	 * 跳转到单个生活圈活动
	 * 
	 * @param livelihood
	 */
	private void toOneLivelihoodAct(LivelihoodListInfo livelihood) {
		// 跳转到单个生活圈活动
		Intent intent = new Intent(getApplicationContext(), OneLivelihoodAct.class);
		// The detail screen receives only the activity id under the key "ActivityId".
		intent.putExtra("ActivityId", livelihood.getId());
		startActivity(intent);
	}

	// 初始化ViewPager
	private void initViewPager(List<LivelihoodListInfo> list) {
		// Builds one page per list entry up front, so the pager adapter never inflates lazily.
		List<View> listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < list.size(); i++) {
			// 获取控件
			View view = mInflater.inflate(R.layout.livelihood_viewpager, null);
			TextView companyName = (TextView) view.findViewById(R.id.tv_companyName);
			TextView time = (TextView) view.findViewById(R.id.tv_time);
			TextView address = (TextView) view.findViewById(R.id.tv_address);
			TextView title = (TextView) view.findViewById(R.id.tv_title);
			ImageView pic = (ImageView) view.findViewById(R.id.iv_pic);
			TextView countDown = (TextView) view.findViewById(R.id.tv_countDown);
			// Registering by index lets the timer loop find page i's countdown label without
			// holding views itself.
			mapTimes.put(String.valueOf(i), countDown);
			// 设置值
			ImageLoader.getInstance().displayImage(
					list.get(i).getBannerUrl(), pic, options);
			companyName.setText(list.get(i).getOrganizer());
			time.setText(list.get(i).getActivityStartTime());
			address.setText(list.get(i).getHoldPlace());
			title.setText(list.get(i).getActTitle());
			listViews.add(view);
		}
		// 设置adapter
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(this);
		// Reads notBeginList, which the response handler assigns before calling this method; with
		// 4 entries the label starts as "(1/4)".
		postion.setText("(1/" + notBeginList.size() + ")");
	}

	/**
	 * description:获取未开始的活动
	 * 
	 */
	private void sendNotBeginActivity() {
		// 判断网络是否可用
		if (IsNetAviliable()) {
			// Sends only the phone and token; there is no error listener, so a failed request
			// leaves the pager empty.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("UserPhone", CommonValues.UserPhone);
			map.put("Token", CommonValues.Token);
			String httpUrl = CommonValues.AppUrl + "Activity/GetNotBeginActivity";
			JSONObject jsonObject = new JSONObject(map);
			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl,
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Type listType = new TypeToken<NotBeginActivityJsonModel>() {
								}.getType();
								NotBeginActivityJsonModel beginActivityJsonModel = gson
										.fromJson(response.toString(), listType);
								List<LivelihoodListInfo> list = beginActivityJsonModel.notBeginActivityList;
								// Must be set before initViewPager, because the page label, page
								// clicks and the timer loop all read this field.
								notBeginList=list;
								// Creating formatDuringUtil from the server's current time is what
								// lets the timer loop start producing labels.
								formatDuringUtil = new FormatDuringUtil(beginActivityJsonModel.currentTime);
								// 初始化pageView
								initViewPager(list);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
			mRequestQueue.add(jr);
		}
	}

	// 未开始活动的返回数据
	private class NotBeginActivityJsonModel {
		/**
		 * Fields are filled by Gson from the reply; sendPushActivity reuses this model only to
		 * read state.
		 */
		private List<LivelihoodListInfo> notBeginActivityList;
		private int state;
		private String currentTime;
	}

	/**
	 * description:获取已完成的活动
	 * 
	 */
	public void sendLivelihood() {
		// 判断网络是否可用
		if (IsNetAviliable()) {
			// The request body starts from returnCommit() and adds the page index.
			Map<String, Object> map = returnCommit();
			map.put("PageNum", pageNum);
			String httpUrl = CommonValues.AppUrl + "Activity/GetFinishedActivity";
			JSONObject jsonObject = new JSONObject(map);
			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl,
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Type listType = new TypeToken<ActivityJsonModel>() {
								}.getType();
								ActivityJsonModel activityJsonModel = gson
										.fromJson(response.toString(), listType);
								// State 100 is handled as success; any other state stops the
								// refresh indicator and goes to getServerStateCode.
								if (activityJsonModel.state == 100) {
									List<LivelihoodListInfo> list = activityJsonModel.finishedActivityList;
									// 判断是否还有消息
									if (list.size() == 0) {
										// 没有更多消息
										ToastControl.showToast(getApplicationContext(),
												getResources().getString(
														R.string.no_information),
												CommonValues.ToastShowTime);
									} else {
										// Page 0 goes through setmData and later pages through
										// setmDatas; an empty page only shows the
										// no-more-information toast.
										if (pageNum == 0) {
											liveLihoodAdapter.setmData(list);
										} else {
											liveLihoodAdapter.setmDatas(list);
										}
									}
									// onRefreshComplete runs on every outcome path, including
									// parse failures and network errors, so the pull indicator
									// never stays spinning.
									liveLihoodAdapter.notifyDataSetChanged();
									listLiveLihood.onRefreshComplete();
								} else {
									listLiveLihood.onRefreshComplete();
									getServerStateCode(
											activityJsonModel.state, null);
								}
							} catch (Exception e) {
								listLiveLihood.onRefreshComplete();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// Network failure: stops the indicator and shows a connection-failed
						// toast.
						@Override
						public void onErrorResponse(VolleyError error) {
							listLiveLihood.onRefreshComplete();
							ToastControl.showToast(getApplicationContext(), "网络连接失败",
									CommonValues.ToastShowTime);
						}
					});
			mRequestQueue.add(jr);
		}
	}

	/**
	 * 上拉刷新时被调用
	 */
	@Override
	public void onLastItemVisible() {
		// Reaching the last row requests the next page.
		pageNum++;
		sendLivelihood();
	}

	/**
	 * 下拉刷新时被调用
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 每次重新加载第一次消息
		pageNum = 0;
		// Pull-down reloads from page 0, which routes the reply through setmData.
		sendLivelihood();
	}

	/**
	 * description:倒计时
	 * 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A Timer cannot be reused after cancel, so every start creates its own.
		timer = new Timer();
		mTimerTask = new MyTimerTask();
		// The first tick comes after 1000 ms, then one every 1000 ms. Each onStart schedules a
		// fresh task on a new Timer, which onStop cancels.
		timer.schedule(mTimerTask, 1000, 1000);
	}

	@Override
	protected void onStop() {
		timer.cancel();
		// mapkey schedules no new task while timer is null.
		timer = null;
		super.onStop();
	}

	private class ActivityJsonModel {
		private List<LivelihoodListInfo> finishedActivityList;
		private int state;
	}

	/**
	 * Serves the prebuilt page views; instantiateItem returns the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// Clicking page i opens notBeginList.get(i), relying on pages and list sharing one
			// order.
			View view = mListViews.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toOneLivelihoodAct(notBeginList.get(position));
				}
			});
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null leaves the pager with no saved adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Writes text into page i's countdown label if one is registered; flag marks a final,
	 * non-countdown label.
	 */
	public void mapkey(int i, String name, Boolean flag) {
		TextView textView = mapTimes.get(String.valueOf(i));
		if (textView != null) {
			textView.setText(name);
		}
		// mapTimes is keyed by strings, and this removal passes the int index.
		if (flag) {
			mapTimes.remove(i);
		}
		// Each reschedule reuses the Timer of this start. After a cancelled task, a new MyTimerTask
		// is needed because a TimerTask cannot be scheduled twice.
		if (timer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			mTimerTask = new MyTimerTask();
			timer.schedule(mTimerTask, 1000, 1000);
		}
	}

	/**
	 * Each tick hops to the UI thread, so views and the date parser are touched only there.
	 */
	private class MyTimerTask extends TimerTask { // 继承TimerTask

		@Override
		public void run() {
			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					try {
						// Does nothing until the not-begun reply has set both fields.
						if(formatDuringUtil!=null&&notBeginList!=null){
							formatDuringUtil.dateFormat();
							for (int i=0;i<notBeginList.size();i++) {
								// dateFormat() is called first on each tick, then the static
								// FormatDuringUtil.date is read as the current time for every
								// entry.
								String nowtime = FormatDuringUtil.date;
								LivelihoodListInfo listInfo=notBeginList.get(i);
								// Date.compareTo returns -1, 0 or 1, so the == -1 checks below
								// mean strictly earlier.
								int state_advance = d.parse(nowtime).compareTo(
										d.parse(listInfo.getSignStartTime()));
								// Time remaining until sign-up closes, in milliseconds, rendered
								// by FormatDuringUtil.formatDuring.
								String during = FormatDuringUtil.formatDuring(
										(d.parse(listInfo.getSignEndTime()).getTime() - d.parse(nowtime).getTime()));
								int state_end = d.parse(nowtime).compareTo(
										d.parse(listInfo.getActivityStartTime()));
								int state_bebeing = d.parse(nowtime).compareTo(
										d.parse(listInfo.getActivityEndTime()));
								// The branch order decides the label: before sign-up opens gives
								// the preview label; else a formatted remainder without '-' gives
								// the sign-up countdown; else before activity start gives sign-up
								// closed; else before activity end gives in progress. At or after
								// the end nothing is written. Example: now equal to sign-start
								// compares 0, not -1, so it skips the preview branch.
								int minusIndex = during.indexOf("-");
								// A parse failure on any entry throws to the outer catch, skipping
								// the rest of the entries for that tick.
								if (state_advance == -1) {
									mapkey(i,"活动预告",true);
								} else if (minusIndex < 0) {
									mapkey(i,"离报名截止:" + during,false);
								} else if (state_end == -1) {
									mapkey(i,"报名截止",true);
								} else if (state_bebeing == -1) {
									mapkey(i,"活动进行中",true);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Pages are zero-based, so position 2 of 5 shows "(3/5)".
		postion.setText("(" + (position + 1) + "/" + notBeginList.size() + ")");
	}

	/**
	 * description:发起活动
	 * 
	 */
	public void pushActivity(View view) {
		// 发起活动dialog弹框
		showDialogActivity();
	}

	/**
	 * description:弹框
	 * 
	 */
	private void showDialogActivity() {
		// Builds the publish form and wires its buttons; the dialog closes only on cancel or after
		// a submission is sent.
		View dialogview = getLayoutInflater().inflate(
				R.layout.dialog_publish_activity, null);
		// 获取控件
		final EditText et_activityTitle = (EditText) dialogview
				.findViewById(R.id.et_activityTitle);
		final EditText et_organizer = (EditText) dialogview
				.findViewById(R.id.et_organizer);
		final TextView et_startTime = (TextView) dialogview
				.findViewById(R.id.et_startTime);
		final TextView et_endTime = (TextView) dialogview
				.findViewById(R.id.et_endTime);
		final TextView et_applyEnd = (TextView) dialogview
				.findViewById(R.id.et_applyEnd);
		final EditText et_maxNum = (EditText) dialogview
				.findViewById(R.id.et_maxNum);
		final EditText et_holdPlace = (EditText) dialogview
				.findViewById(R.id.et_holdPlace);
		final EditText et_activityDetails = (EditText) dialogview
				.findViewById(R.id.et_activityDetails);
		Button bt_ensure = (Button) dialogview.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) dialogview.findViewById(R.id.bt_cancel);
		final MyDialogControl builder = new MyDialogControl(this, 0, 0, dialogview,
				R.style.dialog_update);
		// 设置日期选择
		dateEvent(et_startTime);
		// All three date fields open the same picker, seeded with initEndDateTime, which writes
		// into the clicked field.
		dateEvent(et_endTime);
		dateEvent(et_applyEnd);
		// 事件处理
		bt_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 隐藏键盘
				hideKeyboard(v);
				// 获取输入内容
				String activityTitle = et_activityTitle.getText().toString()
						.trim();
				String organizer = et_organizer.getText().toString().trim();
				String startTime = et_startTime.getText().toString().trim();
				String endTime = et_endTime.getText().toString().trim();
				String applyEnd = et_applyEnd.getText().toString().trim();
				String maxNum= et_maxNum.getText().toString().trim();
				String holdPlace = et_holdPlace.getText().toString().trim();
				String activityDetails = et_activityDetails.getText()
						.toString().trim();
				// 判断输入为空否
				if (activityTitle.length() == 0) {
					// Fields are checked top to bottom and only the first empty one is reported;
					// activity details may stay empty.
					ToastControl.showToast(getApplicationContext(), "活动主题不能为空",
							CommonValues.ToastShowTime);
				} else if (organizer.length() == 0) {
					ToastControl.showToast(getApplicationContext(), "主办单位不能为空",
							CommonValues.ToastShowTime);
				} else if (startTime.length() == 0) {
					ToastControl.showToast(getApplicationContext(), "开始时间不能为空",
							CommonValues.ToastShowTime);
				} else if (endTime.length() == 0) {
					ToastControl.showToast(getApplicationContext(), "结束时间不能为空",
							CommonValues.ToastShowTime);
				} else if (applyEnd.length() == 0) {
					ToastControl.showToast(getApplicationContext(), "报名截止不能为空",
							CommonValues.ToastShowTime);
				} else if (maxNum.length() == 0) {
					ToastControl.showToast(getApplicationContext(), "最大人数不能为空",
							CommonValues.ToastShowTime);
				} else if (holdPlace.length() == 0) {
					ToastControl.showToast(getApplicationContext(), "活动地点不能为空",
							CommonValues.ToastShowTime);
				} else {
					// Minute precision must match what the picker writes into the fields.
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");// 设置日期格式
					Date dt1;
					try {
						dt1 = df.parse(startTime);
						Date dt2 = df.parse(endTime);
						Date dt3 = df.parse(applyEnd);
						// Equal start and end times pass; for example, start 10:00 and end 09:00
						// on the same day is rejected.
						if (dt1.getTime() > dt2.getTime()) {
							ToastControl.showToast(getApplicationContext(), "结束时间不能小于开始时间",
									CommonValues.ToastShowTime);
						} else {
							// Sign-up must close at or before the start: start 10:00 with sign-up
							// end 10:30 is rejected, 10:00 passes.
							if (dt1.getTime() < dt3.getTime()) {
								ToastControl.showToast(getApplicationContext(), "截止时间不能大于开始时间",
										CommonValues.ToastShowTime);
							} else {
								// The dialog closes right after the request is queued, before the
								// server answers.
								sendPushActivity(activityTitle,organizer,startTime,endTime,applyEnd,maxNum,holdPlace,activityDetails);
								builder.cancel();
							}
						}
					} catch (ParseException e) {
						// An unparsable date only prints the stack trace; no toast is shown and
						// the dialog stays open.
						e.printStackTrace();
					} 
					
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				hideKeyboard(v);
				builder.cancel();
			}
		});
		builder.show();
	}

	/**
	 *description:日期点击事件
	 * 
	 * @param etView
	 */
	private void dateEvent(final TextView etView) {
		etView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built per click, always starting from the same initial value.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						LivelihoodActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(etView);
			}
		});
	}

	/**
	 * description:提交活动
	 * 
	 * @param activityTitle
	 * @param organizer
	 * @param startTime
	 * @param endTime
	 * @param signEnd
	 * @param maxNum
	 * @param holdPlace
	 * @param activityDetail
	 */
	private void sendPushActivity(String activityTitle, String organizer,
			String startTime, String endTime, String signEnd, String maxNum,
			String holdPlace, String activityDetail) {
		// Sends the form fields as entered, together with the phone and token.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("ActivityTitle", activityTitle);
		map.put("Organizer", organizer);
		map.put("StartTime", startTime);
		map.put("EndTime", endTime);
		map.put("SignEnd", signEnd);
		map.put("MaxNum", maxNum);
		map.put("HoldPlace", holdPlace);
		map.put("ActivityDetail", activityDetail);
		JSONObject jsonObject = new JSONObject(map);
		// Unlike the two fetch methods, this request is queued without the IsNetAviliable check
		// and has no error listener.
		String httpUrl = CommonValues.AppUrl + "Activity/ReleaseActivity";
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type listType = new TypeToken<NotBeginActivityJsonModel>() {
						}.getType();
						NotBeginActivityJsonModel beginActivityJsonModel = gson
								.fromJson(response.toString(), listType);
						// Only the state field of the reply is used: 100 shows the published
						// toast, and any other value goes to getServerStateCode.
						if (beginActivityJsonModel.state==100) {
							ToastControl.showToast(getApplicationContext(), "发布成功",
									CommonValues.ToastShowTime);
						}else{
							getServerStateCode(beginActivityJsonModel.state, null);
						}
					}
				}, null);
		mRequestQueue.add(jr);
	}

}
