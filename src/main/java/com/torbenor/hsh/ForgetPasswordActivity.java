/*
 * Resets a forgotten password by checking the user's phone through an SMS verification code.
 * sendVerifyCode validates the number, asks SMSSDK to send a code and starts a one-second
 * countdown that keeps the send button disabled. nextStep submits the typed code. The SDK reports
 * back through the EventHandler registered in onResume, and that report is passed to the
 * ChangeToNextPage task. On success the task opens SetPasswordActivity with the phone number;
 * otherwise it reports an error.
 */
package com.torbenor.hsh;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码
 * 
 * @ClassName: ForgetPasswordActivity
 * 
 */
public class ForgetPasswordActivity extends BaseUIActivity {
	private EditText et_phoneNum, et_verifyCode, et_regionCode;
	private ImageButton ib_deleteId;
	private Button bt_sendVerifyCode;
	private ChangeToNextPage changeToNextPage = null;
	private ProgressBar pb_loadProgress;
	private EventHandler handler;
	/**
	 * regionCode and userId are written by sendVerifyCode and read again by nextStep, so the code
	 * is checked against the number it was sent to. regionCode defaults to 86.
	 */
	private String regionCode = "86", userId, verifyCode;
	/**
	 * Seconds left before the send button is enabled again; sendVerifyCode resets it to 60 and
	 * MyTask counts it down.
	 */
	private int recLen = 60;
	private Timer timer;
	private MyTask myTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
		ib_deleteId = (ImageButton) findViewById(R.id.ib_deleteId);
		bt_sendVerifyCode = (Button) findViewById(R.id.bt_sendVerifyCode);
		et_regionCode = (EditText) findViewById(R.id.et_regionCode);
		pb_loadProgress = (ProgressBar) findViewById(R.id.pb_loadProgress);
		// The phone field may already hold text when the layout is inflated, so the clear button's
		// visibility is set once here before the watcher takes over.
		if (et_phoneNum.getText().length() > 0) {
			ib_deleteId.setVisibility(View.VISIBLE);
		} else {
			ib_deleteId.setVisibility(View.GONE);
		}
		// 手机号监听
		et_phoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// All three callbacks apply the same rule, so the clear button appears only while
				// the field has at least one character.
				if (et_phoneNum.length() > 0) {
					ib_deleteId.setVisibility(View.VISIBLE);
				} else {
					ib_deleteId.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (et_phoneNum.length() > 0) {
					ib_deleteId.setVisibility(View.VISIBLE);
				} else {
					ib_deleteId.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_phoneNum.length() > 0) {
					ib_deleteId.setVisibility(View.VISIBLE);
				} else {
					ib_deleteId.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Initialisation and registration happen on every resume, pairing with the unregister
			// in onPause, so the handler is live only while the screen is in front.
			SMSSDK.initSDK(this, "YOUR_APP_KEY",
					"YOUR_APP_SECRET");
			// 创建EventHandler对象
			handler = new EventHandler() {
				@Override
				public void afterEvent(int event, int result, Object data) {
					// Only the result of submitting a code is handled; other SDK events, such as
					// the code-sent event, are ignored here.
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						afterSubmit(result, data);
					}
				}
			};
			// 注册监听器
			SMSSDK.registerEventHandler(handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes every registered handler, including the one made in onResume, so no submit
		// result arrives while the activity is paused.
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * 提交验证码之后
	 * 
	 * @param result
	 *            提交结果
	 * @param data
	 *            回调数据
	 */
	private void afterSubmit(int result, Object data) {
		// Wraps the SDK result in an AsyncTask so that the view updates in onPostExecute run on
		// the UI thread.
		changeToNextPage = new ChangeToNextPage();
		changeToNextPage.execute(result);
	}

	// 发送验证码
	public void sendVerifyCode(View view) {
		hideKeyboard(view);
		regionCode = et_regionCode.getText().toString();
		// 判断是否有网络连接
		boolean isNetWorkOk = IsNetAviliable();
		// 如果网络可用
		if (isNetWorkOk) {
			// A blank region field falls back to 86; for example, an empty field with phone
			// 13800000000 sends to region 86.
			if (regionCode.length() == 0) {
				regionCode = "86";
			} else {
				regionCode = et_regionCode.getText().toString();
			}
			userId = et_phoneNum.getText().toString();
			// The number must pass checkInputString with bounds 6 and 15. Any result other than
			// "Success" is treated as an error message and shown as a toast.
			String getCheckString = checkInputString(userId, 6, 15, 0,"手机号");
			if (getCheckString.equals("Success")) {
				recLen = 60;
				bt_sendVerifyCode.setEnabled(false);
				bt_sendVerifyCode
						.setBackgroundResource(R.drawable.send_verifycode_button_style02);
				bt_sendVerifyCode.setTextColor(Color.parseColor("#FFFFFF"));
				SMSSDK.getVerificationCode(regionCode, userId);
				ToastControl.showToast(getApplicationContext(), "验证码已经发送，请稍候",
						CommonValues.ToastShowTime);
				timer = new Timer();
				myTask = new MyTask();
				// The first tick fires after one second, then every second. The label shows 59
				// down to 0, and at the 61st tick recLen becomes -1, which restores the button.
				timer.schedule(myTask, 1000, 1000);
			} else {// 用户名验证失败
				ToastControl.showToast(getApplicationContext(), getCheckString,
						CommonValues.ToastShowTime);
			}
		} else {
			ToastControl.showToast(getApplicationContext(), "网络连接失败，请检查配置",
					CommonValues.ToastShowTime);
		}
	}

	// 下一步
	public void nextStep(View view) {
		pb_loadProgress.setVisibility(View.VISIBLE);
		hideKeyboard(view);
		verifyCode = et_verifyCode.getText().toString();
		// Relies on regionCode and userId stored by sendVerifyCode; until a code has been sent,
		// userId is still null. The progress bar stays visible until onPostExecute hides it.
		SMSSDK.submitVerificationCode(regionCode, userId, verifyCode);
	}

	// 返回
	public void returnBack(View view) {
		Intent intent = new Intent(getApplicationContext(), UserLoginAct.class);
		startActivity(intent);
		finish();
	}

	// 点击删除号码
	public void cleanId(View view) {
		et_phoneNum.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the login screen instead of simply closing this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(),
					UserLoginAct.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	class MyTask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					// The counter is decremented before the label is drawn, so the first visible
					// value is 59.
					recLen--;
					bt_sendVerifyCode.setText("发送验证码" + "(" + recLen + ")");
					if (recLen < 0) {
						timer.cancel();
						bt_sendVerifyCode.setText("重新发送");
						bt_sendVerifyCode.setEnabled(true);
						bt_sendVerifyCode
								.setBackgroundResource(R.drawable.send_verifycode_button_style01);
						bt_sendVerifyCode.setTextColor(Color
								.parseColor("#BBBBBB"));
					}
				}
			});
		}
	}

	/**
	 * 用于检查验证码是否提交正确的异步任务
	 * 
	 */
	private class ChangeToNextPage extends AsyncTask<Integer, Void, Integer> {
		/** 
		 * This method can call publishProgress to publish updates
		 * on the UI thread.
		 * 
		 * @param array
		 * A variable-length parameter list of type Params.
		 * @return
		 * A result, defined by the subclass of this task.
		 * @see #onPreExecute() 
		 * @see #onPostExecute 
		 * @see #publishProgress 
		 */
		@Override
		protected Integer doInBackground(Integer... array) {
			// Maps the SDK outcome to a local code: RESULT_COMPLETE gives 100, and anything else
			// gives 901.
			return array[0] == SMSSDK.RESULT_COMPLETE ? 100 : 901;
		}

		/** 
		 * Runs on the UI thread after doInBackground(Params...). 
		 * @param result 
		 * The result of the operation computed by doInBackground(Params...).
		 * @see #onPreExecute 
		 * @see #doInBackground 
		 * @see #onCancelled(Object) 
		 */
		@Override
		protected void onPostExecute(Integer result) {
			pb_loadProgress.setVisibility(View.GONE);
			// Clearing the reference marks that no verification check is in progress.
			changeToNextPage = null;
			if (result == 100) {
				Intent intent = new Intent(getApplicationContext(),
						SetPasswordActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
				finish();
			} else {
				// Failure passes code 901 and a wrong-code message to getServerStateCode, leaving
				// the user on this screen to try again.
				getServerStateCode(result, "你的验证码不正确，请重新输入");
			}
		}

		/** 
		 * Applications should preferably override onCancelled(Object). 
		 * This method is invoked by the default implementation of 
		 * onCancelled(Object).
		 * 
		 * Runs on the UI thread after cancel(boolean) is invoked and
		 * doInBackground(Object[]) has finished.
		 * 
		 * @see #onCancelled(Object) 
		 * @see #cancel(boolean) 
		 * @see #isCancelled()
		 */ 
		@Override
		protected void onCancelled() {
			changeToNextPage = null;
			// On cancellation, removes only this activity's handler rather than all handlers.
			SMSSDK.unregisterEventHandler(handler);
		}
	}
}
