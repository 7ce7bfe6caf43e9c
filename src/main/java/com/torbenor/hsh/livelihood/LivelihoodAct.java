/*
 * Shows a pull-to-refresh list of upcoming and finished activities. Both lists are fetched as JSON
 * POSTs through the inherited mRequestQueue and gson, and are cached in a local table under type 1
 * (upcoming) or 0 (finished). When the network is down, the list is read back from that cache.
 * Once the upcoming-list response creates formatDuringUtil, a one-second timer rewrites each row's
 * status text by comparing that clock with the item's sign-up and activity times. The screen also
 * lets the user publish an activity through a dialog, sign in by scanning a QR code, open an
 * item's detail screen, and leave the app with a double back press.
 */
package com.torbenor.hsh.livelihood;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.CaptureActivity;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.adapter.LivelihoodAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.LivelihoodListInfo;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.pushHelp.FormatDuringUtil;
import com.torbenor.serverside.DateTimePickDialogUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh and last-item listener: a pull from the start reloads page 0, and
 * reaching the list's end loads the next page.
 */
public class LivelihoodAct extends BaseUIActivity implements OnRefreshListener<ListView>,OnLastItemVisibleListener
{
    private PullToRefreshListView listLiveLihood;
    private LivelihoodAdapter liveLihoodAdapter;
    
    /**
     * Zero-based page of finished activities. Page 0 replaces the cached type-0 rows and goes
     * through setmDatasByType; later pages use setmDatas.
     */
    private int pageNum = 0;
    /**
     * Timestamps of the first and second back press, compared in onKeyDown.
     */
    private Long time1,time2;
    /**
     * Banner asking the user to get verified; getUserAproState shows or hides it.
     */
    private RelativeLayout layoutApproAlert;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The steps run in dependency order. findViews must come before liveLihoodEvent, which
    	// needs the list view and creates the adapter that both senders fill. sendNotBeginActivity
    	// calls sendLivelihood again from its success handler, so online the finished page is
    	// requested twice.
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.livelihood_activity);
		try {
			initTime();
			findViews();
			liveLihoodEvent();
			sendNotBeginActivity();
			sendLivelihood();	
			getUserAproState();
			if(IsNetAviliable())
			{
				// The countdown starts only when online. Its first tick is one second after
				// creation, then it ticks every second. Until formatDuringUtil exists, each tick
				// does nothing.
				timer.schedule(task, 1000, 1000);//first time later
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Placeholders; initTime overwrites both before any dialog can use them.
     */
    private String initStartDateTime = "2013年9月3日 14:44"; // 初始化开始时间
    private String initEndDateTime = "2014年8月23日 17:44"; // 初始化结束时间
    /**
     * Builds the picker's seed text from the device clock. Time.month is 0-based, hence the +1.
     * Fields are not zero-padded, so 9:05 becomes "9:5". Only initEndDateTime is later passed to
     * the picker.
     */
    private void initTime() {
	Time t = new Time();
	t.setToNow();
	int year = t.year;
	int month = t.month + 1;
	int date = t.monthDay;
	int hour = t.hour; // 0-23
	int minute = t.minute;
	String time = year + "年" + month + "月" + date + "日 " + hour + ":"
		+ minute;
	this.initStartDateTime = time;
	this.initEndDateTime = time;
    }

    /**
     * Reads local user info first, then shows the banner only when CommonValues.ApproState is 0;
     * any other value hides it. Runs on creation and on every pull-from-start refresh.
     */
    public void getUserAproState(){
    	getLocalUserInfo();
    	if(CommonValues.ApproState == 0){
    		layoutApproAlert.setVisibility(View.VISIBLE);
    	}else{
    		layoutApproAlert.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Opens the verification flow with the fromPage and flag extras that the target screen
     * receives.
     */
    public void gotoVerigy(View v){ 	
    	Intent intent = new Intent(getApplicationContext(), VerifyMemberSelectActivity.class);
    	intent.putExtra("fromPage", 2);
    	intent.putExtra("flag", "PrivateInfoAct");
    	startActivity(intent);
    }
    
    // 倒计时
    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so all adapter access is posted to the UI thread. Exceptions
     * are caught inside the posted runnable, so the timer keeps running after a bad item.
     */
    TimerTask task = new TimerTask() {
	public void run() {
	    LivelihoodAct.this.runOnUiThread(new Runnable() { // UI thread
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
		    try {
		    	
			if (formatDuringUtil != null) {
			    // Each tick advances the util's clock, then reads the current time from the static
			    // FormatDuringUtil.date.
			    formatDuringUtil.dateFormat();
			    // Item times must use this exact pattern. A ParseException from any item ends the
			    // loop for the rest of this tick.
			    SimpleDateFormat d = new SimpleDateFormat(
				    "yyyy-MM-dd HH:mm:ss");

			    for (int i = 0; i < liveLihoodAdapter.getCount(); i++) {
				String nowtime = FormatDuringUtil.date;
				LivelihoodListInfo item = liveLihoodAdapter.getItem(i);
				// Date.compareTo gives -1, 0 or 1. Here -1 means sign-up has not opened yet.
				int state_advance = d.parse(nowtime).compareTo(
					d.parse(item.getSignStartTime()));// 报名未开始为 -1
				// Remaining time until the sign-up deadline. A '-' in the formatted text is taken
				// to mean the deadline has passed.
				String during = FormatDuringUtil.formatDuring(d.parse(
					item.getSignEndTime()).getTime()
					- d.parse(nowtime).getTime());
				int state_end = d.parse(nowtime).compareTo(
					d.parse(item.getActivityStartTime()));
				int state_bebeing = d.parse(nowtime).compareTo(
					d.parse(item.getActivityEndTime()));
				int minusIndex = during.indexOf("-");

				// Worked case with sign-up 09:00–12:00 and the activity 14:00–16:00 on the same
				// day. At 08:00 the row shows the preview text. At 10:00 it shows the countdown
				// for 7,200,000 ms. At 13:00 it shows sign-up closed. At 15:00 it shows in
				// progress. After 16:00 no branch matches and the previous text stays.
				if (state_advance == -1) {
				    // 活动提前
				    item.setCurrentTime("活动预告");
				    
				    item.setState_advance(state_advance);
				} else {
					    if (minusIndex < 0) {
						// 未超过时间，并大于报名开始时间
						item.setCurrentTime("离报名截止:" + during);
					    } else {
						// 超过时间
						if (state_end == -1) {
						    // 报名截止
						    item.setCurrentTime("报名截止");
						    item.setState_end(state_end);
							
						} else {
						    // 活动进行中
						    if (state_bebeing == -1) {
							// 活动进行中
							item.setCurrentTime("活动进行中");
							item.setState_bebeing(state_bebeing);
							
						    }
						}
					    }
					}
					liveLihoodAdapter.notifyDataSetChanged();
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	});
    }

	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The countdown that onCreate starts ends with the screen.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Wires the list to this activity. The same adapter is set on the wrapper and on its inner
	 * ListView.
	 */
	private void liveLihoodEvent(){
		listLiveLihood.setOnRefreshListener(this);
		listLiveLihood.setOnLastItemVisibleListener(this);
		liveLihoodAdapter = new LivelihoodAdapter(getApplicationContext());
        listLiveLihood.setAdapter(liveLihoodAdapter);
		listLiveLihood.getRefreshableView().setAdapter(liveLihoodAdapter);
		listLiveLihood.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				// Click positions are one ahead of adapter indices, so position 1 opens the first
				// item.
				LivelihoodListInfo livelihood = liveLihoodAdapter.getItem(position - 1);
				toOneLivelihoodAct(livelihood);
			}
		});
	}

	/**
	 * The detail screen is told only the activity id, under the key "ActivityId".
	 */
	private void toOneLivelihoodAct(LivelihoodListInfo livelihood){
		Intent intent = new Intent(getApplicationContext(), OneLivelihoodAct.class);
		intent.putExtra("ActivityId", livelihood.getId());
		startActivity(intent);
	}
	
	/**
	 * Must run before any other setup method, since they all dereference these views.
	 */
	private void findViews(){
		listLiveLihood = (PullToRefreshListView)findViewById(R.id.listLiveLihood);
		layoutApproAlert = (RelativeLayout)findViewById(R.id.layout_approAlert);
	}
	
	/**
	 * 扫一扫：扫描活动的二维码签到，结果在onActivityResult
	 */
	public void richScan(View view){
		// Request code 0. onActivityResult ignores the code and handles any RESULT_OK result as a
		// scan.
		startActivityForResult(new Intent(this, CaptureActivity.class), 0);
	}

	/**
	 * 发起活动
	 */
	public void pushActivity(View view){
		showDialogActivity();
	}
	/**
	 * Builds the publish dialog. The three time fields open a picker on click, while the other
	 * inputs are typed. Validation runs only when the confirm button is pressed.
	 */
	private void showDialogActivity(){
		View dialogview = getLayoutInflater().inflate(R.layout.dialog_publish_activity, null);
		
		final EditText et_activityTitle = (EditText)dialogview.findViewById(R.id.et_activityTitle);
		final EditText et_organizer = (EditText)dialogview.findViewById(R.id.et_organizer);
		final TextView et_startTime = (TextView)dialogview.findViewById(R.id.et_startTime);
		final TextView et_endTime = (TextView)dialogview.findViewById(R.id.et_endTime);
		final TextView et_applyEnd = (TextView)dialogview.findViewById(R.id.et_applyEnd);
		final EditText et_maxNum = (EditText)dialogview.findViewById(R.id.et_maxNum);
		final EditText et_holdPlace = (EditText)dialogview.findViewById(R.id.et_holdPlace);
		final EditText et_activityDetails = (EditText)dialogview.findViewById(R.id.et_activityDetails);
		
		Button bt_ensure = (Button)dialogview.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button)dialogview.findViewById(R.id.bt_cancel);
		final MyDialogControl builder = new MyDialogControl(this, 0, 0,dialogview, R.style.dialog_update); 
		
		dateEvent(et_startTime);
		dateEvent(et_endTime);
		dateEvent(et_applyEnd);
		bt_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				String activityTitle = et_activityTitle.getText().toString().trim();
				String organizer = et_organizer.getText().toString().trim();
				String startTime = et_startTime.getText().toString().trim();
				String endTime = et_endTime.getText().toString().trim();
				String applyEnd = et_applyEnd.getText().toString().trim();
				String maxNum = et_maxNum.getText().toString().trim();
				String holdPlace = et_holdPlace.getText().toString().trim();
				String activityDetails = et_activityDetails.getText().toString().trim();
				
				// Checks run in field order and stop at the first empty one with its own toast.
				// Activity details are optional, and maxNum is not checked to be numeric.
				if(activityTitle.length() == 0){
					ToastControl.showToast(getApplicationContext(), "活动主题不能为空", CommonValues.ToastShowTime);
					return;
				}
				if(organizer.length() == 0){
					ToastControl.showToast(getApplicationContext(), "主办单位不能为空", CommonValues.ToastShowTime);
					return;
				}
				if(startTime.length() == 0){
					ToastControl.showToast(getApplicationContext(), "开始时间不能为空", CommonValues.ToastShowTime);
					return;
				}
				if(endTime.length() == 0){
					ToastControl.showToast(getApplicationContext(), "结束时间不能为空", CommonValues.ToastShowTime);
					return;
				}
				if(applyEnd.length() == 0){
					ToastControl.showToast(getApplicationContext(), "报名截止不能为空", CommonValues.ToastShowTime);
					return;
				}
				if(maxNum.length() == 0){
					ToastControl.showToast(getApplicationContext(), "最大人数不能为空", CommonValues.ToastShowTime);
					return;
				}
				if(holdPlace.length() == 0){
					ToastControl.showToast(getApplicationContext(), "活动地点不能为空", CommonValues.ToastShowTime);
					return;
				}			

                // The time fields must hold this minute-precision pattern. A parse failure only
                // prints the stack trace, so the dialog stays open with no toast.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					Date dt1 = simpleDateFormat.parse(startTime);
                    Date dt2 = simpleDateFormat.parse(endTime);
                    Date dt3 = simpleDateFormat.parse(applyEnd);
                    // An end time equal to the start time passes; only an earlier end is rejected.
                    if(dt1.getTime() > dt2.getTime()){
                    	ToastControl.showToast(getApplicationContext(), "结束时间不能小于开始时间", CommonValues.ToastShowTime);
    					return;
                    }
                    // The sign-up deadline must not be after the start. For example, a 10:00 start
                    // with a 10:30 deadline on the same day is rejected. The deadline is never
                    // compared with the end time.
                    if(dt1.getTime() < dt3.getTime()){
                    	ToastControl.showToast(getApplicationContext(), "截止时间不能大于开始时间", CommonValues.ToastShowTime);
    					return;
                    }
                    // The dialog closes as soon as the request is queued, before the server
                    // answers.
                    sendPushActivity(activityTitle,organizer,startTime,endTime,applyEnd,maxNum,holdPlace,activityDetails);
                    builder.cancel();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				builder.cancel();
			}
		});
		builder.show();
		
	}
	
	/**
	 * Posts the new activity, with the user's phone and token, to Activity/ReleaseActivity. All
	 * values are sent as the strings typed into the dialog, including MaxNum.
	 */
	private void sendPushActivity(String activityTitle, String organizer, String startTime, String endTime, String signEnd, String maxNum, String holdPlace, String activityDetail)
		{		
		HashMap<String, Object> map = new HashMap<String,Object>();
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
		
		JSONObject jsonObject=new JSONObject(map);
		final String httpUrl = CommonValues.AppUrl+"Activity/ReleaseActivity";
		
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {						
						Type listType = new TypeToken<NotBeginActivityJsonModel>(){}.getType();
						NotBeginActivityJsonModel beginActivityJsonModel = gson.fromJson(response.toString(),listType);
						// Only the state code is read from the response, so the upcoming-activity
						// model is reused for it. On success the list is not reloaded.
						if(beginActivityJsonModel.state == 100)
						{
							ToastControl.showToast(getApplicationContext(), "发布成功", CommonValues.ToastShowTime);
						}else{
							getServerStateCode(beginActivityJsonModel.state,null);
						}
					}
				}, null);
		mRequestQueue.add(jr);
	}
	
	/**
	 * 日期设置
	 * @param etView
	 */
	private void dateEvent(final TextView etView){
		// Each click builds a new picker seeded with the time captured when the screen was
		// created, and the picker writes its result into the clicked field.
		etView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				LivelihoodAct.this, initEndDateTime);
	            dateTimePicKDialog.dateTimePicKDialog(etView);
	            
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The scan result must be JSON with an "activityId" key.
		// Anything else, including a missing key, throws JSONException and shows the wrong-QR
		// toast.
		if (resultCode==RESULT_OK) {
		   // The scanner returns its text in the "RESULT" extra.
		   String scanResult=data.getExtras().getString("RESULT");
		   try {
				String activityId= new JSONObject(scanResult).getString("activityId");
				sendSignInActivity(activityId); 
			} catch (JSONException e) {
				e.printStackTrace();
                ToastControl.showToast(getApplicationContext(), "错误的二维码", CommonValues.ToastShowTime);
			}  
		}
	}
	
	private void sendSignInActivity(String activityId)
	{	
		// Rejects a null or empty id from the QR payload before any request is made.
		if(activityId ==null || activityId.equals(""))
		{
			ToastControl.showToast(getApplicationContext(), "错误操作,请再次点击签到", CommonValues.ToastShowTime);
			return;
		}
		
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("ActivityId", activityId);
		
		JSONObject jsonObject=new JSONObject(map);
		final String httpUrl = CommonValues.AppUrl+"User/UserSignInActivity";
		
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
					    	Type listType = new TypeToken<SignInActivityJsonModel>(){}.getType();
					    	SignInActivityJsonModel signInActivityModel = gson.fromJson(response.toString(),listType);
					    	// State 100 means signed in, and 601 has its own toast. Any other code
					    	// goes to the shared server-state handler.
					    	if(signInActivityModel.state == 100)
					    		ToastControl.showToast(getApplicationContext(), "签到成功", CommonValues.ToastShowTime);
					    	else if(signInActivityModel.state == 601)
					    		ToastControl.showToast(getApplicationContext(), "消息内容已经不存在", CommonValues.ToastShowTime);
					    	else
					    		getServerStateCode(signInActivityModel.state,null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null);
		mRequestQueue.add(jr);
	}
	
	/**
	 * 获取未开始活动
	 */

	private FormatDuringUtil formatDuringUtil;
	/**
	 * Online, loads upcoming activities, refreshes their cache, seeds the countdown clock and then
	 * requests the finished page. Offline, it cancels the timer, shows the type-1 cache and seeds
	 * the clock from the device time.
	 */
	private void sendNotBeginActivity()
	{
		if(IsNetAviliable())
		{
			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("UserPhone", CommonValues.UserPhone);
			map.put("Token", CommonValues.Token);

			final String httpUrl = CommonValues.AppUrl+"Activity/GetNotBeginActivity";
			JSONObject jsonObject=new JSONObject(map);
				
			JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Type listType = new TypeToken<NotBeginActivityJsonModel>(){}.getType();
								NotBeginActivityJsonModel beginActivityJsonModel = gson.fromJson(response.toString(),listType);
								if(beginActivityJsonModel.state == 100)
								{
									List<LivelihoodListInfo> notBeginActivityList = beginActivityJsonModel.notBeginActivityList;
									if(notBeginActivityList.size() > 1) {
										// Logs the second item's sign price, and only when there
										// is more than one item.
										Log.d("live_value:", notBeginActivityList.get(1).getSignPrice()+"");
									}
									//存储数据
									deleteActivityByType(1);
									for(LivelihoodListInfo livelihoodListInfo:notBeginActivityList) {
										// Tagging each item as type 1 before inserting is what
										// lets getActivityTable(1) return it offline.
										livelihoodListInfo.setType(1);
										insertActivityInfo(livelihoodListInfo);
									}
									// The emptiness check avoids get(-1); only the last upcoming
									// item gets stateBefore 1.
									if(!notBeginActivityList.isEmpty()) {
										notBeginActivityList.get(notBeginActivityList.size()-1).setStateBefore(1);
									}
									liveLihoodAdapter.setmDatas(notBeginActivityList);
									liveLihoodAdapter.notifyDataSetChanged();
									// The clock is seeded from the server's currentTime, so the
									// countdowns follow server time rather than the device clock.
									formatDuringUtil = new FormatDuringUtil(beginActivityJsonModel.currentTime);
									// The finished page is requested only after the upcoming list
									// is in the adapter.
									sendLivelihood();

								}else{
									getServerStateCode(beginActivityJsonModel.state,null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
				mRequestQueue.add(jr);
			
		}else{ 
			// Once cancelled, the timer never ticks again on this screen, so the offline rows keep
			// their cached status text.
			if (timer!=null) {
				timer.cancel();
			}		
			//读取数据
			Cursor cursor = getActivityTable(1);
			List<LivelihoodListInfo> notBeginActivityList = getCacheData(cursor);
			Date date=new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(date);
			liveLihoodAdapter.setmDatas(notBeginActivityList);
			liveLihoodAdapter.notifyDataSetChanged();
			formatDuringUtil = new FormatDuringUtil(time);
			ToastControl.showToast(getApplicationContext(), "网络无法连接", CommonValues.ToastShowTime);
			
		}	
	};
	
	
	/**
	 * 从游标读取缓存的活动列表
	 */
	
	private List<LivelihoodListInfo> getCacheData (Cursor cursor) {
		List<LivelihoodListInfo> notBeginActivityList = new ArrayList<LivelihoodListInfo>();
		while(cursor.moveToNext()){
			LivelihoodListInfo listInfo = new LivelihoodListInfo();
			//把该游标遍历到的字段值封装到listInfo中
			listInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
			listInfo.setSignEndTime(cursor.getString(cursor.getColumnIndex("signEndTime")));
			listInfo.setNewsUrl(cursor.getString(cursor.getColumnIndex("newsUrl")));
			listInfo.setPublishTime(cursor.getString(cursor.getColumnIndex("publishTime")));
			listInfo.setOrganizer(cursor.getString(cursor.getColumnIndex("organizer")));
			listInfo.setHoldCity(cursor.getString(cursor.getColumnIndex("holdCity")));
			listInfo.setActivityState(cursor.getInt(cursor.getColumnIndex("activityState")));
			listInfo.setSignStartTime(cursor.getString(cursor.getColumnIndex("signStartTime")));
			listInfo.setHoldPlace(cursor.getString(cursor.getColumnIndex("holdPlace")));
			listInfo.setBannerUrl(cursor.getString(cursor.getColumnIndex("bannerUrl")));
			listInfo.setActivityEndTime(cursor.getString(cursor.getColumnIndex("activityEndTime")));	
			listInfo.setActTitle(cursor.getString(cursor.getColumnIndex("actTitle")));
			listInfo.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("thumbnailUrl")));
			listInfo.setMaxMember(cursor.getInt(cursor.getColumnIndex("maxMember")));
			listInfo.setActivityStartTime(cursor.getString(cursor.getColumnIndex("activityStartTime")));
			listInfo.setBriefingUrl(cursor.getString(cursor.getColumnIndex("briefingUrl")));
			listInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
			notBeginActivityList.add(listInfo);
		}         
		//游标使用完以后一定要close掉
		cursor.close();
		//数据库连接也要关闭掉
		db.close();
		return notBeginActivityList;
		
	} 

	/**
	 * Requests the finished-activity page held in pageNum. The response is read after it arrives,
	 * so pageNum at that time decides whether the adapter content and cache are replaced.
	 */
	public void sendLivelihood(){
		if(IsNetAviliable())
		{
			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("UserPhone", CommonValues.UserPhone);
			map.put("Token", CommonValues.Token);
			map.put("PageNum", pageNum);
			
			JSONObject jsonObject=new JSONObject(map);
             
			JsonObjectRequest jr = new JsonObjectRequest(Method.POST, CommonValues.AppUrl+"Activity/GetFinishedActivity", jsonObject,
					new  Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
						    	Type listType = new TypeToken<ActivityJsonModel>(){}.getType();
								ActivityJsonModel activityJsonModel = gson.fromJson(response.toString(),listType);
								if(activityJsonModel.state == 100){
									List<LivelihoodListInfo> list = activityJsonModel.finishedActivityList;	
									
									listRefresh(list.size(),list);
									// Only page 0 is cached, so offline mode can show only the
									// first page of finished activities.
									if(pageNum == 0)
									{
										deleteActivityByType(0);
										for(int i=0 ; i< list.size();i++)
										{
											insertActivityInfo(list.get(i));
										}									
									}									
								} else {
									// Ends the refresh spinner before handing the error code on;
									// otherwise the pull indicator would stay visible.
									listLiveLihood.onRefreshComplete();
									getServerStateCode(activityJsonModel.state,null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure also ends the spinner, so the user can pull again.
							listLiveLihood.onRefreshComplete();
							ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
						}
					});
			mRequestQueue.add(jr);
			
		}else{
			if (timer!=null) {
				timer.cancel();
			}
			// Offline, page 0 is filled from the type-0 cache; any later page just shows a toast.
			if (pageNum == 0) {
				Cursor cursor = getActivityTable(0);
				List<LivelihoodListInfo> list = getCacheData(cursor);		
				liveLihoodAdapter.setmDatas(list);
				liveLihoodAdapter.notifyDataSetChanged();
				listLiveLihood.onRefreshComplete();
				
			} else {
				ToastControl.showToast(getApplicationContext(), "请检查网络", CommonValues.ToastShowTime);
			}			
		}
	};
	
	/**
	 * Gson fills these private fields by matching JSON keys. A missing list key leaves the field
	 * null, and the resulting exception is caught by the callers.
	 */
	private class SignInActivityJsonModel {
		private int state;
	}
	private class ActivityJsonModel {
		private int state;
	
		private List<LivelihoodListInfo> finishedActivityList;		
	}
	
	/**
	 * currentTime must use the pattern "yyyy-MM-dd HH:mm:ss" that the countdown parses.
	 */
	private class NotBeginActivityJsonModel {
		private int state;
	
		private String currentTime;
		
		private List<LivelihoodListInfo> notBeginActivityList;		
	}
	
	/**
	 * A pull from the start resets to page 0 and rechecks the verification banner. Any other mode
	 * keeps pageNum. For example, after page 2 is loaded, pulling from the end requests page 2
	 * again.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			getUserAproState();
			pageNum = 0;
			break;
		default:
			break;
		}
		sendLivelihood();
	}

	private void listRefresh(int returnLength,List<LivelihoodListInfo> list){
		// An empty page leaves the adapter data as it is and only shows the no-information toast.
		// The refresh is still completed below.
		if (returnLength == 0) {
			ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), CommonValues.ToastShowTime);
		} else {
			if(pageNum == 0)
			{
				liveLihoodAdapter.setmDatasByType(list);
			}else{
				liveLihoodAdapter.setmDatas(list);
			}			
		}
		liveLihoodAdapter.notifyDataSetChanged();
		listLiveLihood.onRefreshComplete();
	}
	
	/**
	 * Back-press counter; it is only ever 0 or 1.
	 */
	private int quite = 0;
	/**
	 * Returning true for back keeps the default handling from finishing the screen; other keys
	 * return false. Trace: a press at 0 ms arms the counter. A second press at 2000 ms is too
	 * late, so it resets and toasts. A third press at 2500 ms arms the counter again, and a fourth
	 * at 3000 ms kills the whole process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			if (quite == 0) {
				time1 = System.currentTimeMillis();
				quite++;
				ToastControl.showToast(getApplicationContext(),"再按一次退出程序", 1500);
			} else if (quite == 1) {
				time2 = System.currentTimeMillis();
				if (time2 - time1 < 1500) {
					quite = 0;
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					quite = 0;
					ToastControl.showToast(getApplicationContext(),"再按一次退出程序", 1500);
				}
			}

		}
		return flag;
	}
	@Override
	public void onLastItemVisible() {
		// The page counter is advanced before the request, so the request asks for the next page.
		pageNum++;
		sendLivelihood();
	}

}
