/*
 * Shows one livelihood activity. It fetches the activity record for the id passed in the intent,
 * loads that record's page into a WebView, and drives the sign-up, brief, favourite and share
 * controls from the record. checkNetwork starts the chain by calling getOneActivity, whose success
 * stores the record in listInfo and then calls setButton; setButton may in turn fetch a sign-up
 * form link into signupFormUrl. listInfo and signupFormUrl are filled by asynchronous Volley
 * responses, so the click handlers read them at click time rather than at setup. Sharing runs a
 * script in the page that calls the bridge registered as ShareDataInterface, and the
 * getShareDataCallBack override fills blank share fields from listInfo before showing the share
 * UI.
 */
package com.torbenor.hsh.livelihood;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.ProgressWebView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ShareData;
import com.torbenor.hsh.common.ShareDataInterface;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.LivelihoodListInfo;
import com.torbenor.hsh.livelihood.resp.GetSignUpFormResp;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.pushHelp.FormatDuringUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 民生活动详细页
 * 
 */
@SuppressLint("SimpleDateFormat")
public class OneLivelihoodAct extends BaseUIActivity {
	/**
	 * WebView showing the activity page; its current URL is also the base for resolving relative
	 * share image paths.
	 */
	private ProgressWebView wv_webview;
	private Button collect;
	private RelativeLayout networkError;
	/**
	 * Read from the "ActivityId" extra, 0 when the extra is absent; sent with every request this
	 * screen makes.
	 */
	private int activityId;
	/**
	 * Record from the last successful getOneActivity; null until then, which is why share() does
	 * nothing before the load completes.
	 */
	private LivelihoodListInfo listInfo;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler webviewHandler = new Handler();
	private RelativeLayout tagCollect;
	private LinearLayout signUp;
	/**
	 * Form link from getSignupFormUrl; stays null until that request succeeds, and while null the
	 * sign-up button falls back to the in-page dialog.
	 */
	private String signupFormUrl;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_livelihood_activity);
		// Order matters: activityId must be read before checkNetwork sends it, and findViews
		// assigns wv_webview before initWebView configures it.
		initIntentData();
		findViews();
		initWebView();
		checkNetwork();
	}

	/**
	 * 此处获取界面传递过来的activityId
	 */
	private void initIntentData() {
		activityId = getIntent().getIntExtra("ActivityId", 0);
	}

	private void findViews() {
		wv_webview = (ProgressWebView) findViewById(R.id.wv_webview);
		wv_webview.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every link navigation inside this
			// WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		/**
		 * 此处是WebView与JS交互的接口
		 */
		wv_webview.addJavascriptInterface(new ShareDataInterface() {

			@Override
			public void getShareDataCallBack(final ShareData shareData) {
				// JavaScript bridge methods are called off the UI thread, so the work is posted to
				// the main-thread handler before it reads the WebView or opens the share UI.
				webviewHandler.post(new Runnable() {
					@Override
					public void run() {

						// listInfo is set by the time this runs, because share() only injects the
						// script once listInfo is non-null.
						if (TextUtils.isEmpty(shareData.getTitle())) {
							// 如果title为空，取新闻详细页title
							shareData.setTitle(listInfo.getActivityTitle());
						}
						if (TextUtils.isEmpty(shareData.getDesc())) {
							// 如果desc为空，取新闻详细页title
							shareData.setDesc(listInfo.getActivityTitle());
						}
						if (TextUtils.isEmpty(shareData.getLink())) {
							// 如果link为空，取分享页link
							shareData.setLink(listInfo.getNewsUrl());
						}
						if (TextUtils.isEmpty(shareData.getImg_url())) {
							// 如果img_url为空，取新闻缩略图
							shareData.setImg_url(listInfo.getThumbnailUrl());
						} else if (TextUtils.indexOf(shareData.getImg_url()
								.toLowerCase(), "http") == -1) {
							// An image path containing no "http" is treated as relative to the
							// page. Example: page ".../a/b.html#s" and image "img/p.png" become
							// ".../a/b.html" after dropping the fragment, then ".../a/" after
							// cutting past the last slash, giving ".../a/img/p.png".
							String webUrl = wv_webview.getUrl();
							int idxOfBang = wv_webview.getUrl().lastIndexOf("#");
							if (idxOfBang > -1) {
								webUrl = webUrl.substring(0, idxOfBang);
							}

							if (webUrl.substring(webUrl.length() - 1) != "/") {
								webUrl = webUrl.substring(0, webUrl.lastIndexOf("/") + 1);
							}
							shareData.setImg_url(webUrl + shareData.getImg_url());
						}

						showShare(OneLivelihoodAct.this,
								shareData.getLink(), shareData.getImg_url(),
								shareData.getTitle(), shareData.getDesc(),
								String.valueOf(0),
								String.valueOf(activityId));
					}
				});

			}
		}, ShareDataInterface.class.getSimpleName());

		// collect and tagCollect are both passed to setCollectBackGround whenever the favourite
		// state changes; signUp is the bar hidden together with the WebView when offline.
		collect = (Button) findViewById(R.id.btn_Collect);
		networkError = (RelativeLayout) findViewById(R.id.rl_networkError);
		signUp = (LinearLayout) findViewById(R.id.layout_signUp);
		tagCollect = (RelativeLayout)findViewById(R.id.rl_collect);
		
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// JavaScript must be on for share() to run its script and for the page to reach the
		// ShareDataInterface bridge.
		wv_webview.getSettings().setJavaScriptEnabled(true);

		wv_webview.getSettings().setBuiltInZoomControls(false);
		wv_webview.getSettings().setLoadWithOverviewMode(true);
		wv_webview.getSettings().setUseWideViewPort(true);
		wv_webview.getSettings().setAppCacheEnabled(true);
		wv_webview.getSettings().setBlockNetworkImage(false);

	}

	// GetOneActivity

	/**
	 * 根据activityId获取一个民生活动的内容
	 * 
	 */
	private void getOneActivity(int activityId) {
		String httpUrl = CommonValues.AppUrl + "ClickPush/GetOneActivity";

		Map<String, Object> map = returnCommit();

		map.put("ActivityId", activityId);

		JSONObject jsonObject = new JSONObject(map);

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							LivelihoodListInfo entity;
							Type listType = new TypeToken<LivelihoodListInfo>() {
							}.getType();
							entity = gson.fromJson(response.toString(),
									listType);
							// 100 is the success state throughout this class; any other code goes
							// to getServerStateCode.
							if (entity.getState() == 100) {
								String newsUrl = entity.getNewsUrl();
								loadUrl(newsUrl);
								// listInfo must be assigned before setButton, which reads the
								// sign-up and activity times from it.
								listInfo = entity;
								setCollectBackGround(entity.getCollectState(), collect,tagCollect);
								setButton();
							} else {
								getServerStateCode(entity.getState(), null);
							}
						} catch (Exception e) {
							// If Gson mapping fails, the raw response is parsed again only to read
							// "state" so the server code is still reported; a response with no
							// state just prints a trace.
							try {
								JSONObject json = new JSONObject(response
										.toString());
								int state = json.getInt("state");
								getServerStateCode(state, null);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					}
				}, null);

		mRequestQueue.add(jr);
	}

	/**
	 * 加载浏览器
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		// Guards against calls made before findViews has assigned the WebView.
		if (wv_webview != null) {
			wv_webview.loadUrl(url);
		}
	}

	
	/**
	 * Requests the activity's sign-up form and keeps its promotion_link in signupFormUrl; in this
	 * class it is called only from setButton, when sign-up is open.
	 */
	public void getSignupFormUrl(int activityId) {
		String httpUrl = CommonValues.AppUrl +"Activity/getSignUpForm";

		Map<String, Object> map = returnCommit();

		map.put("activity_id", activityId);

		JSONObject jsonObject = new JSONObject(map);

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							GetSignUpFormResp entity;
							Type listType = new TypeToken<GetSignUpFormResp>() {
							}.getType();
							entity = gson.fromJson(response.toString(),
									listType);
							// Non-100 states are ignored here, leaving signupFormUrl unchanged.
							if (entity.getState() == 100) {
								signupFormUrl = entity.getPromotion_link();
							} 
						} catch (Exception e) {
							try {
								JSONObject json = new JSONObject(response
										.toString());
								int state = json.getInt("state");
								getServerStateCode(state, null);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					}
				}, null);

		mRequestQueue.add(jr);
	}
	
	/**
	 * Sets the sign-up button's label and enabled state from listInfo's times, then routes clicks
	 * by that label. A null or unparsable time lands in the catch before the click listener is
	 * set.
	 */
	public void setButton() {
		try {
			final Button bt_mySignUp = (Button)findViewById(R.id.bt_mySignUp);
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting the current time and parsing it back drops the milliseconds, so every
			// comparison works at whole-second precision like the "yyyy-MM-dd HH:mm:ss" strings.
			String nowtime = d.format(new Date());
			// Date.compareTo returns -1, 0 or 1, so -1 means now is strictly before the sign-up
			// start.
			int state_advance = d.parse(nowtime).compareTo(d.parse(listInfo.getSignStartTime()));
			// Time left until sign-up ends; the branches below check only whether its formatted
			// text contains a minus sign.
			String during = FormatDuringUtil.formatDuring(d.parse(listInfo.getSignEndTime()).getTime()-d.parse(nowtime).getTime());
			int state_end = d.parse(nowtime).compareTo(d.parse(listInfo.getActivityStartTime()));
			int state_bebeing = d.parse(nowtime).compareTo(d.parse(listInfo.getActivityEndTime()));
		
			// Branches are tried in order: not started, open, brief available, closed, running,
			// ended. Example: sign-up 10:00–12:00, activity 14:00–16:00, now 15:00, no briefing
			// URL, and a minus in the duration text: state_advance is 1, state_end is 1,
			// state_bebeing is -1, so the label is "in progress".
			int minusIndex = during.indexOf("-");
			if (state_advance == -1) {
				bt_mySignUp.setText("报名没有开始");
				bt_mySignUp.setEnabled(false);
				bt_mySignUp.setBackground(getResources().getDrawable(R.drawable.login_button_gray));
				bt_mySignUp.setTextColor(getResources().getColor(R.color.white));
			} else if (minusIndex < 0) {
				bt_mySignUp.setText("活动报名");
				bt_mySignUp.setEnabled(true);
				// Sign-up is open, so the form link is fetched now and can arrive before the user
				// clicks.
				getSignupFormUrl(activityId);
				
			} else if(listInfo.getBriefingUrl()!= null && !"".equals(listInfo.getBriefingUrl())){
				// After sign-up has ended, a non-empty briefing URL takes precedence over the
				// closed, running and ended labels.
				bt_mySignUp.setText("活动简报");
				bt_mySignUp.setEnabled(true);
		
			}else if(state_end==-1){
				bt_mySignUp.setText("报名截止");
				bt_mySignUp.setEnabled(false);
				bt_mySignUp.setBackground(getResources().getDrawable(R.drawable.login_button_gray));
				bt_mySignUp.setTextColor(getResources().getColor(R.color.white));
			
			}else if(state_bebeing==-1){
				bt_mySignUp.setText("活动进行中");
				bt_mySignUp.setEnabled(false);
				bt_mySignUp.setBackground(getResources().getDrawable(R.drawable.login_button_gray));
				bt_mySignUp.setTextColor(getResources().getColor(R.color.white));
			}else{
				bt_mySignUp.setText("活动结束");
				bt_mySignUp.setEnabled(false);
				bt_mySignUp.setBackground(getResources().getDrawable(R.drawable.login_button_gray));
				bt_mySignUp.setTextColor(getResources().getColor(R.color.white));
			}
			
			bt_mySignUp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label set above is the only state this listener checks, so any label
					// text change must be matched here; other labels do nothing.
					String signUp = bt_mySignUp.getText().toString();
					
					if(signUp.equals("活动简报")){
						
						Intent intent = new Intent(OneLivelihoodAct.this,BriefAct.class);

				 		intent.putExtra("briefingUrl", listInfo.getBriefingUrl());
						
				 		startActivity(intent);
				 		
					}else if(signUp.equals("活动报名") && signupFormUrl == null){
						// 活动没有报名表时在本页报名
						signUp();
					}else if(signUp.equals("活动报名")){
						// With a form link, sign-up happens in SignupAct, which loads the link
						// from the "url" extra.
						Intent intent = new Intent(OneLivelihoodAct.this,SignupAct.class);

				 		intent.putExtra("url", signupFormUrl);
						
				 		startActivity(intent);
					}
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * In-page sign-up first checks qualification; only a successful check opens the dialog.
	 */
	public void signUp() {
		signUpQualification(activityId);
	}

	// 首先获取报名资格,然后在本页面弹出资格对话框,
	private void signUpQualification(int id) {

		Map<String, Object> map = returnCommit();

		// This endpoint takes the activity id under the key "IndustryNewsId".
		map.put("IndustryNewsId", id);

		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl
				+ "Industry/SignUpQualification";

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							ActivityJsonModel activityJsonModel;
							Type listType = new TypeToken<ActivityJsonModel>() {
							}.getType();
							activityJsonModel = gson.fromJson(
									response.toString(), listType);
							// On success the userName returned by the server pre-fills the
							// dialog's name field.
							if (activityJsonModel.state == 100) {
								// 弹出对话框,并设置UserName
								showDialogSignupActivity(activityJsonModel.userName);

							} else {
								getServerStateCode(activityJsonModel.state,
										null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null);

		mRequestQueue.add(jr);

	}

	/**
	 * Posts the dialog's name, phone and comment; a success shows a toast and any other state goes
	 * to getServerStateCode.
	 */
	private void applyActivity(int id, String signUpUserName,
			String signUpUserPhone,String Comment) {

		Map<String, Object> map = returnCommit();

		map.put("ActivityId", id);
		map.put("SignUpUserName", signUpUserName);
		map.put("SignUpUserPhone", signUpUserPhone);
		map.put("Comment", Comment);

		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl
				+ "Industry/SignUpActivity_140";

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							ActivityJsonModel activityJsonModel;
							Type listType = new TypeToken<ActivityJsonModel>() {
							}.getType();
							activityJsonModel = gson.fromJson(
									response.toString(), listType);
							if (activityJsonModel.state == 100) {
								ToastControl.showToast(
										getApplicationContext(), "报名成功",
										CommonValues.ToastShowTime);
							} else {
								getServerStateCode(activityJsonModel.state,
										null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null);

		mRequestQueue.add(jr);

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void returnBack(View view) {
		finish();
	}

	
	
	/**
	 * Adds this activity to favourites as CollectType 3; on success it sets the collect state to
	 * 1, so the next tap removes it.
	 */
	private void myCollect(int id){
		Map<String, Object> map = returnCommit();

		map.put("CollectType", 3);
		map.put("CollectionId",id);
		

		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl
				+ "User/CollectOneItem";

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							ActivityJsonModel activityJsonModel;
							Type listType = new TypeToken<ActivityJsonModel>() {
							}.getType();
							activityJsonModel = gson.fromJson(
									response.toString(), listType);
							if (activityJsonModel.state == 100) {
								ToastControl.showToast(
										getApplicationContext(), "收藏成功",
										CommonValues.ToastShowTime);
								setCollectBackGround(1, collect,tagCollect);
							} else {
								getServerStateCode(activityJsonModel.state,
										null);
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}, null);

		mRequestQueue.add(jr);
	}

	// Collect
	/**
	 * 收藏/取消收藏
	 * 
	 * @param view
	 */
	public void collect(View view) {
		// Taps are routed by the view's tag: "0" adds, "1" removes, any other number does nothing,
		// and a view without a tag is ignored.
		if (view.getTag() != null) {
			int state = Integer.parseInt(view.getTag().toString() == null ? "0"
					: view.getTag().toString());
			switch (state) {
			case 0:
				myCollect(activityId);
				break;

			case 1:
				deleteOneCollect(activityId);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 弹出信息采集的dialog
	 */
	private void showDialogSignupActivity(String userName) {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_sign_up_activity, null);
		final EditText et_userName = (EditText) view
				.findViewById(R.id.et_userName);
		final EditText et_userPhone = (EditText) view
				.findViewById(R.id.et_userPhone);
		final EditText et_comment = (EditText) view
				.findViewById(R.id.et_comment);
		final Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
		final Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		final MyDialogControl builder = new MyDialogControl(OneLivelihoodAct.this, 0, 0, view, R.style.dialog_update);

		// The name comes from the qualification response and the phone from
		// CommonValues.UserPhone; the user can edit both.
		et_userName.setText(userName);
		et_userPhone.setText(CommonValues.UserPhone);
		bt_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					hideKeyboard(v);//隐藏键盘
					String userName = et_userName.getText().toString();
					String userPhone = et_userPhone.getText().toString();
					String comment = et_comment.getText().toString();
					// Name and phone must be non-empty; the comment may be empty.
					if(userName.length() != 0 && userPhone.length() != 0){
						applyActivity(activityId, userName, userPhone, comment);
					}else{
						ToastControl.showToast(getApplicationContext(), "名字和手机号不能为空", CommonValues.ToastShowTime);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastControl.showToast(getApplicationContext(),
							"请输入正确格式的数据", CommonValues.ToastShowTime);
				}
				// The dialog closes after every confirm, even when validation fails, so retrying
				// means tapping sign-up again.
				builder.cancel();
			}
		});
		builder.show();
		
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);//隐藏键盘
				builder.cancel();
			}
		});
	}

	/**
	 * The script reads the page's global shareData when it exists and passes title, desc, link and
	 * img_url to the bridge, using '' for each missing one; the callback fills blanks from
	 * listInfo.
	 */
	public void share(View view) {
		// shareData 是html页面指定的全局变量,如果没有,对应参数传空字符串
		if (listInfo != null) {
			// 执行ShareDataInterface.getShareData传递参数
			wv_webview.loadUrl("javascript:var ad001=function(){ ShareDataInterface.getShareData(" +
					"(typeof(shareData)!='undefined' && shareData.title) || ''," +
					"(typeof(shareData)!='undefined' && shareData.desc) || ''," +
					"(typeof(shareData)!='undefined' && shareData.link) || ''," +
					"(typeof(shareData)!='undefined' && shareData.img_url) || ''" +
					");};" +
					"ad001();");
		}
	}

	/**
	 * 检查网络是否连接
	 */
	private void checkNetwork() {
		// Online, it shows the page and sign-up bar and fetches the activity; offline, it shows
		// only the error layout. refresh runs this again, which repeats the fetch.
		Boolean netAviliable = IsNetAviliable();
		if (netAviliable) {
			networkError.setVisibility(View.GONE);
			wv_webview.setVisibility(View.VISIBLE);
			signUp.setVisibility(View.VISIBLE);
			getOneActivity(activityId);
		} else {
			networkError.setVisibility(View.VISIBLE);
			wv_webview.setVisibility(View.GONE);
			signUp.setVisibility(View.GONE);
		}
	}

	public void refresh(View view) {
		checkNetwork();
	}

	/**
	 * Gson fills state and userName by matching field names in the response JSON.
	 */
	private class ActivityJsonModel {
		private int state;
		private String userName;
	}

	// 删除指定的收藏信息
	private void deleteOneCollect(int itemId) {
		// Removes the favourite, keyed as "ItemId" here rather than the "CollectionId" used when
		// adding; on success the collect state goes back to 0.
		String httpUrl = CommonValues.AppUrl + "User/DeleteOneCollect";

		Map<String, Object> map = returnCommit();

		map.put("CollectType", 3);
		map.put("ItemId", itemId);

		JSONObject jsonObject = new JSONObject(map);

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							BaseEntity entity;
							Type listType = new TypeToken<BaseEntity>() {
							}.getType();
							entity = gson.fromJson(response.toString(),
									listType);
							if (entity.getState() == 100) {
								ToastControl.showToast(getApplicationContext(),
										"取消成功", CommonValues.ToastShowTime);
								setCollectBackGround(0, collect,tagCollect);

							} else {
								getServerStateCode(entity.getState(), null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, null);

		mRequestQueue.add(jr);
	}
}
