/*
 * Runs phone-number registration: the user requests an SMS code through SMSSDK, a one-second timer
 * counts down before the send button works again, and regUser submits the typed code back to
 * SMSSDK. The handler registered in onResume reacts to the submit result by starting
 * GetVerityCodeVerifyState. That task posts the phone and hashed password to the server's register
 * endpoint and, on state 100, logs in through getLoginToken, which stores the token and opens the
 * tab screen. The fields userPhone, password, regionCode, state and errorInfo are written by the
 * UI methods and read by the background work, so sendVerifyCode must run before regUser.
 */
package com.torbenor.hsh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.MD5password;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.serverside.HttpDeviceRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserRegAct extends BaseUIActivity {
	private EventHandler handler;
	private EditText et_regionCode, et_phoneNum, et_password, et_repPassword,
			et_verifyCode;
	private TextView tv_showBigPhoneNum;
	private ImageButton ib_deleteId, ib_deletePsw, ib_reDeletePsw;
	private Button bt_sendVerifyCode;
	private ProgressBar pb_loadProgress;
	/**
	 * Holds the running verification task, and is reset to null when that task finishes or is
	 * cancelled.
	 */
	private GetVerityCodeVerifyState getVerityCodeVerifyState = null;
	/**
	 * Seconds left before the send button works again; sendVerifyCode sets it to 60 and each
	 * MyTask tick lowers it by one.
	 */
	private int recLen = 60;
	private Timer timer;
	private MyTask myTask;
	/**
	 * Last server state code: 100 means success, and 999 is set whenever a request or JSON parse
	 * throws.
	 */
	private int state = 0;
	/**
	 * regionCode starts as "86" and is replaced by the region field's text in sendVerifyCode.
	 */
	private String errorInfo = "", userPhone, verifyCode, password,
			regionCode = "86";
	private TelephonyManager telephonyManager;
	private String cId, mobType, os;
	/**
	 * Chooses whether the login request sends RecordAccount as 1 or 0.
	 */
	private Boolean writePsw = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_reg);
		et_regionCode = (EditText) findViewById(R.id.et_regionCode);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repPassword = (EditText) findViewById(R.id.et_repPassword);
		et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
		tv_showBigPhoneNum = (TextView) findViewById(R.id.tv_showBigPhoneNum);
		ib_deleteId = (ImageButton) findViewById(R.id.ib_deleteId);
		ib_deletePsw = (ImageButton) findViewById(R.id.ib_deletePsw);
		ib_reDeletePsw = (ImageButton) findViewById(R.id.ib_reDeletePsw);
		bt_sendVerifyCode = (Button) findViewById(R.id.bt_sendVerifyCode);
		pb_loadProgress = (ProgressBar) findViewById(R.id.pb_loadProgress);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Device id, model and OS release are handed to HttpDeviceRequest after a successful
		// login.
		cId = telephonyManager.getDeviceId();
		mobType = Build.MODEL;
		os = Build.VERSION.RELEASE;
		// 监听手机号码
		et_phoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = et_phoneNum.getText().toString();
				if (et_phoneNum.length() > 0) {
					ib_deleteId.setVisibility(View.VISIBLE);
				} else {
					ib_deleteId.setVisibility(View.GONE);
				}
				// Groups the digits as 3-3-rest for the large preview, e.g. "13812" shows "138 12"
				// and "1381234" shows "138 123 4".
				if (str.length() > 3 && str.length() <= 6) {
					String s1 = str.substring(0, 3);
					String s2 = str.substring(3, str.length());
					tv_showBigPhoneNum.setText(s1 + " " + s2);
				} else if (str.length() <= 3) {
					tv_showBigPhoneNum.setText(et_phoneNum.getText()
							.toString());
				} else {
					String s1 = str.substring(0, 3);
					String s2 = str.substring(3, 6);
					String s3 = str.substring(6, str.length());
					tv_showBigPhoneNum.setText(s1 + " " + s2 + " " + s3);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The preview is shown only when the region field holds exactly "86", and this is
				// rechecked before every edit of the number.
				if (et_regionCode.getText().toString().equals("86")) {
					tv_showBigPhoneNum.setVisibility(View.VISIBLE);
				} else {
					tv_showBigPhoneNum.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// At 11 digits the preview is hidden again while the clear button stays visible.
				if (et_phoneNum.length() == 11) {
					ib_deleteId.setVisibility(View.VISIBLE);
					tv_showBigPhoneNum.setVisibility(View.GONE);
				}
				if (et_phoneNum.length() == 0) {
					ib_deleteId.setVisibility(View.GONE);
					tv_showBigPhoneNum.setVisibility(View.GONE);
				}
			}
		});
		// 监听密码
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing a password or its repeat hides the phone preview.
				if (et_password.length() > 0) {
					tv_showBigPhoneNum.setVisibility(View.GONE);
				} else {
					ib_deletePsw.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_password.length() > 0) {
					ib_deletePsw.setVisibility(View.VISIBLE);
				} else {
					ib_deletePsw.setVisibility(View.GONE);
				}
			}
		});
		// 监听重复密码
		et_repPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_repPassword.length() > 0) {
					tv_showBigPhoneNum.setVisibility(View.GONE);
				} else {
					ib_reDeletePsw.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_repPassword.length() > 0) {
					ib_reDeletePsw.setVisibility(View.VISIBLE);
				} else {
					ib_reDeletePsw.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registers a fresh handler on each resume; onPause removes all handlers, so only one
			// is live at a time.
			SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
			handler = new EventHandler() {
				public void afterEvent(int event, int result, Object data) {
					// 解析完成后的验证结果执行函数
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						afterSubmit(result, data);
					}
				}
			};
			// 注册回调监听接口
			SMSSDK.registerEventHandler(handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterAllEventHandler();
	}

	// 验证结果执行函数
	private void afterSubmit(int result, Object data) {
		// Each submit result gets a new task, with the SMSSDK result code as its input.
		getVerityCodeVerifyState = new GetVerityCodeVerifyState();
		getVerityCodeVerifyState.execute(result);
	}

	// 短信解析完成后的验证结果
	private class GetVerityCodeVerifyState extends
			AsyncTask<Integer, Void, Integer> {
		protected Integer doInBackground(Integer... rs) {
			int result = rs[0];
			// Any result other than RESULT_COMPLETE skips the server and returns 9011.
			if (result == SMSSDK.RESULT_COMPLETE) {
				HttpClient httpclient2 = new DefaultHttpClient();
				HttpPost httpRequest2 = new HttpPost(CommonValues.AppUrl
						+ "User/RegNewUser");
				JSONObject jsonObject0 = new JSONObject();
				try {
					jsonObject0.put("UserPhone", userPhone);
					jsonObject0.put("Password",
							MD5password.generatePassword(userPhone + password));
					StringEntity se = new StringEntity(jsonObject0.toString(),
							HTTP.UTF_8);
					se.setContentEncoding(HTTP.UTF_8);
					se.setContentType("application/json");
					httpRequest2.setEntity(se);
					HttpResponse httpResponse = httpclient2.execute(httpRequest2);
					String retSrc = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject result2 = new JSONObject(retSrc);
					state = result2.getInt("state");
					// On 100 the login runs on this same background thread, and getLoginToken
					// overwrites state with the login's outcome.
					if (state == 100) {
						getLoginToken();
					}
					errorInfo = result2.getString("errorInfo");
				} catch (Exception e) {
					// A network failure, non-JSON body or missing key ends here as state 999.
					state = 999;
				}
				// After a successful registration this is the login's state, so a failed login
				// still reaches onPostExecute as an error.
				return state;
			}
			// 验证码校验未通过
			return 9011;
		}

		protected void onPostExecute(Integer result) {
			pb_loadProgress.setVisibility(View.GONE);
			getVerityCodeVerifyState = null;
			// Codes other than 100 go to the inherited getServerStateCode with the latest
			// errorInfo; on 100 getLoginToken has already started the next screen.
			if (result.intValue() != 100) {
				getServerStateCode(result, errorInfo);
			}
		}

		protected void onCancelled() {
			getVerityCodeVerifyState = null;
			// On cancel the task also unregisters the SMS handler.
			SMSSDK.unregisterEventHandler(handler);
		}
	}

	/**
	 * Fires on the Timer's thread once a second and posts the countdown to the UI thread, because
	 * views can only be changed there.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recLen--;
					bt_sendVerifyCode.setText("发送验证码(" + recLen + ")");
					// The first tick comes 1 s after scheduling, so with recLen 60 tick n shows
					// 60-n; tick 61 makes it -1, which stops the timer and re-enables the button
					// about 61 s after sending.
					if (recLen < 0) {
						timer.cancel();
						bt_sendVerifyCode.setText("重新发送");
						bt_sendVerifyCode.setEnabled(true);
						bt_sendVerifyCode
								.setBackgroundResource(R.drawable.send_verifycode_button_style01);
						bt_sendVerifyCode.setTextColor(Color.parseColor("#BBBBBB"));
					}
				}
			});
		}
	}

	// 发送验证码
	public void sendVerifyCode(View view) {
		hideKeyboard(view);
		// The region code is read before the network check; an empty field falls back to "86".
		regionCode = et_regionCode.getText().toString();
		if (IsNetAviliable()) {
			if (regionCode.length() == 0) {
				regionCode = "86";
			} else {
				regionCode = et_regionCode.getText().toString();
			}
			userPhone = et_phoneNum.getText().toString();
			// The phone number must pass the inherited checkInputString with length bounds 6 and
			// 15; any return other than "Success" is an error message shown as a toast.
			String getCheckString = checkInputString(userPhone, 6, 15, 0, "手机号");
			if (getCheckString.equals("Success")) {
				recLen = 60;
				bt_sendVerifyCode.setEnabled(false);
				bt_sendVerifyCode
						.setBackgroundResource(R.drawable.send_verifycode_button_style02);
				bt_sendVerifyCode.setTextColor(Color.parseColor("#FFFFFF"));
				// The button stays disabled until the countdown ends, so a new request cannot
				// start while a timer is still running.
				SMSSDK.getVerificationCode(regionCode, userPhone);
				ToastControl.showToast(getApplicationContext(), "验证码已经发送，请稍候",
						CommonValues.ToastShowTime);
				timer = new Timer();
				myTask = new MyTask();
				// Each send creates its own Timer, which is cancelled only when its countdown
				// passes zero.
				timer.schedule(myTask, 1000, 1000);
			} else {
				ToastControl.showToast(getApplicationContext(), getCheckString,
						CommonValues.ToastShowTime);
			}
		} else {
			ToastControl.showToast(getApplicationContext(), "网络连接失败，请检查配置",
					CommonValues.ToastShowTime);
		}
	}

	// 注册
	public void regUser(View view) {
		hideKeyboard(view);
		verifyCode = et_verifyCode.getText().toString();
		password = et_password.getText().toString();
		// The password is checked with bounds 6 and 15; the phone number and region code used
		// below are the ones saved by the last sendVerifyCode.
		String getCheckString = checkInputString(password, 6, 15, 1, "密码");
		if (getCheckString.equals("Success")) {
			if (password.equals(et_repPassword.getText().toString())) {
				if (verifyCode == null || "".equals(verifyCode)) {
					ToastControl.showToast(getApplicationContext(),
							"请先获取注册验证码", CommonValues.ToastShowTime);
				} else {
					// The progress bar stays visible until onPostExecute hides it.
					pb_loadProgress.setVisibility(View.VISIBLE);
					// The outcome arrives asynchronously through the handler registered in
					// onResume, not as a return value.
					SMSSDK.submitVerificationCode(regionCode, userPhone,
							verifyCode);
				}
			} else {
				ToastControl.showToast(getApplicationContext(), "两次密码输入不一致",
						CommonValues.ToastShowTime);
			}
		} else {
			ToastControl.showToast(getApplicationContext(), getCheckString,
					CommonValues.ToastShowTime);
		}
	}

	// 清空手机输入框
	public void cleanId(View view) {
		et_phoneNum.setText("");
		tv_showBigPhoneNum.setVisibility(View.GONE);
	}

	// 清空输入密码框
	public void cleanPsw(View view) {
		et_password.setText("");
	}

	// 清空重复输入密码框
	public void cleanPswRep(View view) {
		et_repPassword.setText("");
	}

	/**
	 * Both the back button here and the hardware back key reopen the login screen and close this
	 * one.
	 */
	public void returnBack(View view) {
		Intent toUserLogin = new Intent(getApplicationContext(),
				UserLoginAct.class);
		startActivity(toUserLogin);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent toUserLogin = new Intent(getApplicationContext(),
					UserLoginAct.class);
			startActivity(toUserLogin);
			finish();
		}
		// Returns false for every key, the back key included, after starting the login screen.
		return false;
	}

	// 获取token
	private void getLoginToken() {
		// Runs on the background thread of GetVerityCodeVerifyState, so the network call is
		// allowed here and UI work is posted with runOnUiThread.
		CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo",
				MODE_PRIVATE);
		String PushUserCID = CommonValues.appSharedPrefs.getString(
				"PushUserCID", "");
		HttpClient httpclient2 = new DefaultHttpClient();
		HttpPost httpRequest2 = new HttpPost(CommonValues.AppUrl
				+ "User/UserLogin");
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("UserPhone", userPhone);
			jsonObject2.put("Password",
					MD5password.generatePassword(userPhone + password));
			// The push client id comes from shared preferences and is an empty string when none
			// was saved.
			jsonObject2.put("UserCID", PushUserCID);
			if (writePsw) {
				jsonObject2.put("RecordAccount", 1);
			} else {
				jsonObject2.put("RecordAccount", 0);
			}
			StringEntity se = new StringEntity(jsonObject2.toString(),
					HTTP.UTF_8);
			se.setContentEncoding(HTTP.UTF_8);
			se.setContentType("application/json");
			httpRequest2.setEntity(se);
			HttpResponse httpResponse = httpclient2.execute(httpRequest2);
			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			JSONObject result2 = new JSONObject(retSrc);
			state = result2.getInt("state");
			errorInfo = result2.getString("errorInfo");
			// Only on 100 are the phone, token and approval state stored globally and the device
			// details sent with the new token.
			if (state == 100) {
				CommonValues.UserPhone = userPhone;
				CommonValues.Token = result2.getString("token");
				CommonValues.ApproState = result2.getInt("approState");
				new HttpDeviceRequest(cId, mobType, os, this,
						CommonValues.UserPhone, CommonValues.Token);
				runOnUiThread(new Runnable() {
					public void run() {
						CommonValues.appSharedPrefs = getSharedPreferences(
								"HuiShengHuo", MODE_PRIVATE);
						// commit writes synchronously, so the saved login is on disk before
						// getLocalUserInfo runs and the next screen starts.
						SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
						editor.putString("UserPhone", userPhone);
						editor.putString("Token", CommonValues.Token);
						editor.putInt("ApproState", CommonValues.ApproState);
						editor.commit();
						getLocalUserInfo();
						ToastControl.showToast(getApplicationContext(), "注册成功",
								CommonValues.ToastShowTime);
						Intent toHomeview = new Intent(
								getApplicationContext(),
								MenuTabFramworkAct.class);
						// Page index 0 tells the tab screen which tab to open first.
						toHomeview.putExtra("toPageNum", 0);
						startActivity(toHomeview);
						finish();
					}
				});

			}
		} catch (Exception e) {
			// The exception is swallowed; 999 stays in state and becomes the task's result.
			state = 999;
		}
	}
}
