/*
 * Builds the "more" screen: a nine-cell action grid plus a header with the user's name, masked
 * phone and member level. onCreate fills the item list, binds it through a CommonAdapter, loads
 * profile info from SharedPreferences or the server, and asks the server which cells carry a red
 * dot. Red-dot flags live on the GridViewMode items at fixed indexes 1, 4 and 5. Their total goes
 * to the tab host registered in CommonValues.mapActivity under "menuTabFramworkAct" and is tracked
 * in showCount. Every server call is a Volley JSON POST parsed with gson, where state 100 is
 * success and other states go to getServerStateCode.
 */
package com.torbenor.hsh.moreOper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbenor.hsh.HuiLife.HuiLifeJinCaiAct;
import com.torbenor.hsh.MenuTabFramworkAct;
import com.torbenor.hsh.MoreOperateGridView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.MD5password;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.GridViewMode;
import com.torbenor.hsh.entity.MySimuProduct;
import com.torbenor.hsh.moreOper.chat.ChatActivity;
import com.torbenor.hsh.moreOper.products.PrivateProduct;
import com.torbenor.hsh.moreOper.record.RecordPushMessageActivity;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.weixinHelp.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own grid click listener; onErrorResponse shows a fixed toast when a Volley request
 * that registers this activity as its error listener fails.
 */
public class MoreOperateGridViewAct extends BaseUIActivity implements
		AdapterView.OnItemClickListener, Response.ErrorListener {
	private MoreOperateGridView gridView;
	private CommonAdapter<GridViewMode> adapter;
	/**
	 * Item order is load-bearing: onItemClick switches on the position, and the red-dot code reads
	 * and writes indexes 1, 4 and 5, so reordering initData changes which cell does what.
	 */
	private List<GridViewMode> list;

	private TextView tv_userInfoLabel;
	private TextView tv_userphone;
	private TextView tv_memberLevel;
	private TextView tv_serverPhone;
	private TextView tv_version;

	/**
	 * Back-press counter for the exit gesture, only ever 0 or 1; time1 and time2 hold the two
	 * press times in milliseconds.
	 */
	private int quite = 0;
	private Long time1, time2;
	/**
	 * Default message handed to getServerStateCode when a red-dot response carries a non-100
	 * state.
	 */
	private String errorInfo = "数据返回失败,请检查";
	private IWXAPI api;
	/**
	 * One-based card type sent as CardType; the spinner listener stores position + 1, so the
	 * default of 1 matches the first entry.
	 */
	private int cardTypeIdenx = 1;
	/**
	 * Mirrors the terms checkbox in the identity dialog; reset when that dialog opens, when it is
	 * cancelled and when a check request is built.
	 */
	private boolean clauseIsChecked = false;
	/**
	 * Number of red dots last reported to the tab host; showRedPoint lowers it by one per click on
	 * a flagged cell type.
	 */
	private int showCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_gridview);
		getLocalUserInfo();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Order matters: the list must exist before gridViewEvent hands it to the adapter, and
		// findViews must run before gridViewEvent and before the profile text views are written.
		initData();
		findViews();
		gridViewEvent();
		getOneUserPrivateInfoCache();
		// Registers this activity in the shared map so other screens can reach it; onDestroy
		// removes the entry.
		CommonValues.mapActivity
				.put("MoreOperateGridViewAct", this);
		// Runs after gridViewEvent because its response writes into list and calls
		// adapter.notifyDataSetChanged.
		getShowRedPoint();
		tv_serverPhone.setText("贵宾专线:" + "400-000-0000");
		tv_version.setText("版本号:V" + getVersion(getApplicationContext()));
		tv_serverPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Call("400-000-0000");
			}
		});
	}

	// 设置
	public void setting(View v) {
		Intent intent = new Intent(getApplicationContext(),
				MoreSystemSettingAct.class);
		startActivity(intent);
	}

	// 个人资料
	public void showMyInfo(View v) {
		Intent intent = new Intent(getApplicationContext(),
				PrivateInfoAct.class);
		startActivity(intent);
	}

	private void gridViewEvent() {
		// convert shows a cell's red dot when any of its three flags equals 1; any other value,
		// including 0, hides it. This matters because views are recycled.
		adapter = new CommonAdapter<GridViewMode>(getApplicationContext(),
				R.layout.griditem_more_operate) {
			@Override
			public void convert(ViewHolder helper, GridViewMode item) {
				helper.setText(R.id.tv_item, item.getTitle());
				helper.setImageResource(R.id.iv_item, item.getDrawableId());
				if (item.getFeedBack() == 1 || item.getMessagePt() == 1
						|| item.getSimuCrmPt() == 1) {
					helper.setVisible(R.id.red_ponit, View.VISIBLE);
				} else {
					helper.setVisible(R.id.red_ponit, View.GONE);
				}
			}
		};
		// Data is attached before setAdapter, so the grid draws all nine cells on first layout.
		adapter.setmDatas(list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	// 用户名片申请权限判断()
	private void checkBusinessCardUseApro() {
		// Request body carries only UserPhone and Token. State 100 opens the business card screen;
		// other states go to getServerStateCode with the server's errorInfo. A parse failure is
		// caught and printed, so no screen opens.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		JSONObject jsonObject = new JSONObject(map);
		String httpUrl = CommonValues.AppUrl + "User/CheckBusinessCardUseApro";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<JsonModel>() {
							}.getType();
							JsonModel jsonModel = gson.fromJson(
									response.toString(), listType);
							if (jsonModel.state == 100) {
								Intent intent = new Intent(
										getApplicationContext(),
										MoreBusinessCardAct.class);
								startActivity(intent);
							} else {
								getServerStateCode(jsonModel.state,
										jsonModel.errorInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * Adds the nine cells in display order; list positions 0 to 8 are the values onItemClick
	 * switches on.
	 */
	private void initData() {
		list = new ArrayList<GridViewMode>();
		GridViewMode gridViewMode = new GridViewMode();
		gridViewMode.setDrawableId(R.drawable.my_mingpian);
		gridViewMode.setTitle("名片");
		list.add(gridViewMode);

		GridViewMode gridViewMode1 = new GridViewMode();
		gridViewMode1.setDrawableId(R.drawable.my_simu);
		gridViewMode1.setTitle("私募");
		list.add(gridViewMode1);

		GridViewMode gridViewMode3 = new GridViewMode();
		gridViewMode3.setDrawableId(R.drawable.my_jilu);
		gridViewMode3.setTitle("记录");
		list.add(gridViewMode3);

		GridViewMode gridViewMode4 = new GridViewMode();
		gridViewMode4.setDrawableId(R.drawable.my_shoucang);
		gridViewMode4.setTitle("收藏");
		list.add(gridViewMode4);

		GridViewMode gridViewMode5 = new GridViewMode();
		gridViewMode5.setDrawableId(R.drawable.my_xiaoxi);
		gridViewMode5.setTitle("消息");
		list.add(gridViewMode5);

		GridViewMode gridViewMode6 = new GridViewMode();
		gridViewMode6.setDrawableId(R.drawable.my_fankui);
		gridViewMode6.setTitle("反馈");
		list.add(gridViewMode6);

		GridViewMode gridViewMode7 = new GridViewMode();
		gridViewMode7.setDrawableId(R.drawable.my_fenxiang);
		gridViewMode7.setTitle("分享");
		list.add(gridViewMode7);

		GridViewMode gridViewMode8 = new GridViewMode();
		gridViewMode8.setDrawableId(R.drawable.huishenghuo_logo_01);
		gridViewMode8.setTitle("福利");
		list.add(gridViewMode8);

		GridViewMode gridViewMode9 = new GridViewMode();
		gridViewMode9.setDrawableId(R.drawable.my_qita);
		gridViewMode9.setTitle("其他");
		list.add(gridViewMode9);

	}

	private void findViews() {
		gridView = (MoreOperateGridView) findViewById(R.id.gv_list);
		tv_userInfoLabel = (TextView) findViewById(R.id.tv_userInfoLabel);
		tv_userphone = (TextView) findViewById(R.id.tv_userphone);
		tv_memberLevel = (TextView) findViewById(R.id.tv_memberLevel);
		tv_serverPhone = (TextView) findViewById(R.id.tv_serverPhone);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order set in initData; each case either opens a screen or first
		// clears the cell's red dot on the server.
		switch (position) {
		case 0:
			// myCard
			if (IsNetAviliable()) {
				checkBusinessCardUseApro();
			} else {
				Intent intent5 = new Intent(getApplicationContext(),
						MoreBusinessCardAct.class);
				startActivity(intent5);
			}
			break;
		case 1:
			// 私募
			if (list.get(position).getSimuCrmPt() == 1) {
				setOneRedPointShowOrNot(position, "1", 0);
			}
			showRedPoint();
			// Private-fund access starts with the password dialog; the product list opens from
			// userLogin's response.
			showDialog();
			break;
		case 2:
			// 记录
			Intent intent3 = new Intent(getApplicationContext(),
					MoreMyRecordAct.class);
			startActivity(intent3);
			break;
		case 3:
			// 收藏
			Intent intent4 = new Intent(getApplicationContext(),
					MoreMyCollectAct.class);
			startActivity(intent4);
			break;
		case 4:
			// 消息
			if (list.get(position).getMessagePt() == 1) {
				// Messages use ClickPlace "0"; the local flag is cleared only once the server
				// answers with state 100.
				setOneRedPointShowOrNot(position, "0", 0);
			}
			showRedPoint();
			Intent intent6 = new Intent(getApplicationContext(),
					RecordPushMessageActivity.class);
			startActivity(intent6);
			break;
		case 5:
			if (list.get(position).getFeedBack() == 1) {
				// Feedback uses ClickPlace "2", and its dot is cleared the same way before the
				// chat screen opens.
				setOneRedPointShowOrNot(position, "2", 0);
			}
			showRedPoint();
			// 客服 feedback
			Intent intent7 = new Intent(getApplicationContext(),
					ChatActivity.class);
			startActivity(intent7);
			break;
		case 6:
			// 分享
			shareFriend();
			break;
		case 7:
			// 福利
			Intent intent8 = new Intent(getApplicationContext(),
					HuiLifeJinCaiAct.class);
			startActivity(intent8);
			break;
		// Last cell opens nothing and only shows a toast.
		case 8:
			ToastControl.showToast(getApplicationContext(), "更多功能,敬请期待",
					CommonValues.ToastShowTime);
			break;
		}

	}

	/**
	 * Keeps the tab-host badge in step with local clicks. Example: showCount 3 becomes 2 and
	 * setPonit(2) is called; at 0 it stays 0 and setPonit(0) is sent. It does nothing when no tab
	 * host is registered.
	 */
	private void showRedPoint() {
		Object obj = CommonValues.mapActivity
				.get("menuTabFramworkAct");
		if (obj != null) {
			MenuTabFramworkAct m = (MenuTabFramworkAct) obj;
			if (showCount == 0) {
				m.setPonit(0);
			} else {
				showCount--;
				m.setPonit(showCount);
			}
		}
	}

	/**
	 * Password prompt for private-fund access. After trimming, the input must be at least six
	 * characters, or a toast is shown instead of a request. Either way the dialog is cancelled
	 * after the ensure click, so a short password closes it too.
	 */
	private void showDialog() {
		View dialogview = getLayoutInflater().inflate(R.layout.dialog_password,
				null);
		final EditText et_password = (EditText) dialogview
				.findViewById(R.id.et_password);
		Button bt_ensure = (Button) dialogview.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) dialogview.findViewById(R.id.bt_cancel);
		final MyDialogControl builder = new MyDialogControl(this, 0, 0,
				dialogview, R.style.dialog_update);
		bt_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					hideKeyboard(v);
					String password = et_password.getText().toString().trim();
					if (password == null || "".equals(password)
							|| password.length() < 6) {
						ToastControl.showToast(getApplicationContext(),
								"请输入正确格式的密码", CommonValues.ToastShowTime);
					} else {
						// The password is hashed inside userLogin before it leaves the device.
						userLogin(password);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Runs after the try block, so the dialog closes even if the click handling
				// throws.
				builder.cancel();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				builder.cancel();
			}
		});
		builder.show();
	}

	// 私密查询()
	@SuppressLint("CommitPrefEdits")
	private void getOneUserPrivateInfoCache() {
		// Stores the preferences handle in CommonValues, so getOneUserPrivateInfo later commits
		// into the same "HuiShengHuo" file.
		CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", MODE_PRIVATE);
		String privateUserName = CommonValues.appSharedPrefs.getString(
				"PrivateUserName", null);
		int privateMemberLevel = CommonValues.appSharedPrefs.getInt(
				"PrivateMemberLevel", -1);
		// A missing name or the -1 sentinel level counts as a cache miss and triggers a server
		// fetch. Otherwise the cached values are shown with no network call. The phone shown
		// always comes from CommonValues.UserPhone, not from the cache.
		if (privateUserName == null || privateMemberLevel == -1) {


			getOneUserPrivateInfo();
		} else {
			setPrivateInfo(CommonValues.UserPhone, privateUserName,
					privateMemberLevel);
		}
	}

	/**
	 * On state 100 it fills the header and caches phone, name and level, so the next onCreate
	 * takes the cached path. Other states go to getServerStateCode with no message.
	 */
	public void getOneUserPrivateInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		JSONObject jsonObject = new JSONObject(map);
		String httpUrl = CommonValues.AppUrl + "User/GetOneUserPrivateInfo";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<UserPrivateInfoJsonModel>() {
							}.getType();
							UserPrivateInfoJsonModel jsonModel = gson.fromJson(
									response.toString(), listType);
							if (jsonModel.state == 100) {
								setPrivateInfo(CommonValues.UserPhone,
										jsonModel.userName,
										jsonModel.memberLevel);
								SharedPreferences.Editor editor = CommonValues.appSharedPrefs
										.edit();
								editor.putString("PrivateUserPhone",
										CommonValues.UserPhone);
								editor.putString("PrivateUserName",
										jsonModel.userName);
								editor.putInt("PrivateMemberLevel",
										jsonModel.memberLevel);
								// commit writes synchronously on the response thread; the
								// SuppressLint on the caller concerns this editor.
								editor.commit();
							} else {
								getServerStateCode(jsonModel.state, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * Gson fills these fields by name, so they must match the response keys state, memberLevel and
	 * userName.
	 */
	private class UserPrivateInfoJsonModel {
		private int state;
		private int memberLevel;
		private String userName;
	}

	/**
	 * Level codes map to labels: 0, 1, 2 and 5 each set a label. Any other value leaves
	 * tv_memberLevel showing its previous text.
	 */
	private void setPrivateInfo(String privateUserPhone,
			String privateUserName, int privateMemberLevel) {
		tv_userInfoLabel.setText(privateUserName);
		tv_userphone.setText(hidePartPhoneNum(privateUserPhone));
		switch (privateMemberLevel) {
		case 0:
			tv_memberLevel.setText("白银会员");
			break;
		case 1:
			tv_memberLevel.setText("黄金会员");
			break;
		case 2:
			tv_memberLevel.setText("钻石会员");
			break;
		case 5:
			tv_memberLevel.setText("非会员");
			break;
		}
	}

	/**
	 * Sends the MD5password hash of the phone followed by the password. Example: phone
	 * "13800000000" with password "abcdef" hashes "13800000000abcdef". State 100 opens
	 * PrivateProduct with the product list, and state 1102 opens the identity-check dialog
	 * instead.
	 */
	private void userLogin(String password) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Password",
				MD5password.generatePassword(CommonValues.UserPhone + password));
		JSONObject jsonObject = new JSONObject(map);
		String httpUrl = CommonValues.AppUrl + "Simu/GetCRMUserPRO";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<SimuProductJsonModel>() {
							}.getType();
							SimuProductJsonModel jsonModel = gson.fromJson(
									response.toString(), listType);
							if (jsonModel.state == 100) {
								Intent intent = new Intent(
										getApplicationContext(),
										PrivateProduct.class);
								intent.putParcelableArrayListExtra(
										"mySimuProduct", jsonModel.mySimuProduct);
								startActivity(intent);
							} else if (jsonModel.state == 1102) {
								showDialogSimuCheck();
							} else {
								getServerStateCode(jsonModel.state,
										jsonModel.errorInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * Shared by userLogin and checkSimuCRMUserIdentity. mySimuProduct is passed straight to
	 * putParcelableArrayListExtra, which requires MySimuProduct to be Parcelable. A missing list
	 * reaches the extra as null.
	 */
	public class SimuProductJsonModel {
		private int state;
		private String errorInfo;
		private ArrayList<MySimuProduct> mySimuProduct;

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public ArrayList<MySimuProduct> getMySimuProduct() {
			return mySimuProduct;
		}

		public void setMySimuProduct(ArrayList<MySimuProduct> mySimuProduct) {
			this.mySimuProduct = mySimuProduct;
		}
	}

	// 检测私密用户身份（）
	private void showDialogSimuCheck() {
		View dialogview = getLayoutInflater().inflate(
				R.layout.dialog_check_simu_crm, null);
		// Starts every showing unchecked, since the field survives between dialogs.
		clauseIsChecked = false;
		Button bt_ensure = (Button) dialogview.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) dialogview.findViewById(R.id.bt_cancel);
		Spinner cardtype = (Spinner) dialogview.findViewById(R.id.s_CardType);
		final EditText et_CardId = (EditText) dialogview
				.findViewById(R.id.et_CardId);
		final EditText et_BCLastFourNum = (EditText) dialogview
				.findViewById(R.id.et_BCLastFourNum);
		TextView clause = (TextView) dialogview.findViewById(R.id.clause);
		CheckBox ck_clause = (CheckBox) dialogview.findViewById(R.id.ck_clause);
		// Spinner entries come from CommonValues.cardType; their order defines the CardType
		// numbers sent to the server.
		ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, CommonValues.cardType);
		cardtype.setAdapter(cardTypeAdapter);
		clause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreOperateGridViewAct.this,
						ServeClauseActivity.class);
				startActivity(intent);
			}
		});
		ck_clause
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						clauseIsChecked = isChecked;
					}
				});
		cardtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the zero-based spinner position to the one-based code, e.g. position 2
				// sends CardType 3.
				cardTypeIdenx = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		cardTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final MyDialogControl builder = new MyDialogControl(this, 0, 0,
				dialogview, R.style.dialog_update);
		bt_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					hideKeyboard(v);
					String cardId = et_CardId.getText().toString();
					String bCLastFourNum = et_BCLastFourNum.getText()
							.toString();
					if (cardId.length() == 0) {
						ToastControl.showToast(getApplicationContext(),
								"请输入证件号码", CommonValues.ToastShowTime);
					} else if (bCLastFourNum.length() == 0) {
						ToastControl.showToast(getApplicationContext(),
								"请输入交易银行卡后四位", CommonValues.ToastShowTime);
					} else if (!clauseIsChecked) {
						ToastControl.showToast(getApplicationContext(),
								"请勾选私募服务条款", CommonValues.ToastShowTime);
					} else {
						// Passes the field value, not the spinner, so a dialog closed without
						// touching the spinner sends the last stored value.
						checkSimuCRMUserIdentity(cardTypeIdenx, cardId,
								bCLastFourNum);
						builder.cancel();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				builder.cancel();
				// Reset after cancel so a later dialog cannot submit with a stale accepted state.
				clauseIsChecked = false;
			}
		});
		builder.show();
	}

	// 检测私密用户身份（）
	private void checkSimuCRMUserIdentity(int cardType, String cardId,
			String bCLastFourNum) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("CardType", cardType);
		map.put("CardId", cardId);
		map.put("BCLastFourNum", bCLastFourNum);
		JSONObject jsonObject = new JSONObject(map);
		String httpUrl = CommonValues.AppUrl + "Simu/CheckSimuCRMUserIdentity";
		// Cleared as soon as the request is built, before the response arrives.
		clauseIsChecked = false;
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<SimuProductJsonModel>() {
							}.getType();
							SimuProductJsonModel jsonModel = gson.fromJson(
									response.toString(), listType);
							if (jsonModel.state == 100) {
								Intent intent = new Intent(
										getApplicationContext(),
										PrivateProduct.class);
								intent.putParcelableArrayListExtra(
										"mySimuProduct", jsonModel.mySimuProduct);
								startActivity(intent);
							} else {
								getServerStateCode(jsonModel.state,
										jsonModel.errorInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * Minimal reply shape for the business-card permission check; only state and errorInfo are
	 * read.
	 */
	private class JsonModel {
		private int state;
		private String errorInfo;
	}

	/**
	 * Shares a fixed web page to the WX timeline scene with a title, description and thumbnail.
	 * The drawable is scaled to 100x100 and converted to bytes by Util.bmpToByteArray with its
	 * recycle flag set. Offline, it only shows a toast.
	 */
	public void shareFriend() {
		if (IsNetAviliable()) {
			String weixinShare_description = "投资圈——投资人士移动助手";
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://share.example/article";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = weixinShare_description;
			msg.description = weixinShare_description;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.weixin_share_pic);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Tags the request with "webpage" plus the current millis, so each share gets a
			// distinct transaction string.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} else {
			ToastControl.showToast(getApplicationContext(), "网络连接失败",
					CommonValues.ToastShowTime);
		}
	}

	/**
	 * A null type yields only the millis, e.g. "1700000000000"; otherwise the type is prefixed,
	 * e.g. "webpage1700000000000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/* 防止误按,退出程序 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed, so the activity is never finished by back. Other keys
		// return false without calling super.
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (quite == 0) {
				time1 = System.currentTimeMillis();
				quite++;
				ToastControl.showToast(getApplicationContext(),
						"再按一次退出程序", 1500);
			} else if (quite == 1) {
				time2 = System.currentTimeMillis();
				// Example: first press at t=0 stores time1. A press at t=1200 is under 1500 ms and
				// kills the process. A press at t=2000 resets the counter and toasts, so two more
				// presses are needed.
				if (time2 - time1 < 1500) {
					quite = 0;
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					quite = 0;
					ToastControl.showToast(getApplicationContext(),
							"再按一次退出程序", 1500);
				}
			}
			processed = true;
		}
		return processed;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the local user info each time the screen becomes visible, not only on creation.
		getLocalUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the registration so the shared map does not keep a destroyed activity.
		CommonValues.mapActivity.remove("MoreOperateGridViewAct");
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastControl.showToast(getApplicationContext(), "服务连接失败", 1500);
	}

	/**
	 * 获取操作或者消息小红点()
	 */
	private void getShowRedPoint() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		JSONObject jsonObject = new JSONObject(map);
		String httpUrl = CommonValues.AppUrl + "User/GetShowRedPoint";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<GridViewMode>() {
							}.getType();
							GridViewMode jsonModel = gson.fromJson(
									response.toString(), listType);
							if (jsonModel.getState() == 100) {
								list.get(4).setMessagePt(
										jsonModel.getMessagePt());
								list.get(1).setSimuCrmPt(
										jsonModel.getSimuCrmPt());
								list.get(5).setFeedBack(jsonModel.getFeedBack());
								adapter.notifyDataSetChanged();
							} else {
								getServerStateCode(jsonModel.getState(), errorInfo);
							}

							// Runs for any state, not only 100. Example: flags 1, 0 and 1 sum to
							// 2, which becomes showCount and the tab-host badge.
							Object obj = CommonValues.mapActivity
									.get("menuTabFramworkAct");
							if (obj != null) {
								MenuTabFramworkAct m = (MenuTabFramworkAct) obj;
								int count = jsonModel.getMessagePt()
										+ jsonModel.getSimuCrmPt()
										+ jsonModel.getFeedBack();
								showCount = count;
								m.setPonit(count);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * // 点击私密 消息 客服 要去除小红点()
	 */
	private void setOneRedPointShowOrNot(final int position,
			String clickPlace, int value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("ClickPlace", clickPlace);
		map.put("Value", value);
		JSONObject jsonObject = new JSONObject(map);
		String httpUrl = CommonValues.AppUrl + "User/SetOneRedPointShowOrNot";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<GridViewMode>() {
							}.getType();
							GridViewMode jsonModel = gson.fromJson(
									response.toString(), listType);
							if (jsonModel.getState() == 100) {
								switch (position) {
								case 1:
									list.get(position).setSimuCrmPt(0);
									break;
								case 4:
									list.get(position).setMessagePt(0);
									break;
								case 5:
									list.get(position).setFeedBack(0);
									break;
								}
								adapter.notifyDataSetChanged();
							} else {
								getServerStateCode(jsonModel.getState(), errorInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, null);
		mRequestQueue.add(jr);
	}

}
