/*
 * Lets a signed-in user change the login password. ensureModify checks the three fields on the UI
 * thread, then ChangeLoginPasswordTask posts both passwords to the server, each hashed with the
 * user's phone as a prefix. The task writes its result into the shared state and errorInfo fields
 * from a worker thread, and onPostExecute reads them back on the UI thread. A state of 100 clears
 * the saved token, keeps the phone and sends the user to the login screen; any other code goes to
 * getServerStateCode.
 */
package com.torbenor.hsh.moreOper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.MD5password;
import com.torbenor.hsh.mycontrol.ToastControl;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ModifyPasswordAct extends BaseUIActivity {
	/**
	 * Copied from CommonValues.UserPhone in onCreate and saved under the UserPhone preference
	 * after a successful change, alongside the cleared token.
	 */
	private String userId = "";
	private String oldPassword = "";
	private String newPassword = "";
	private String rePassword = "";
	/**
	 * Written by doInBackground: the server's state code, or 999 when any step of the request or
	 * parsing throws.
	 */
	private int state = 0;
	/**
	 * Server message from the last response. If the request throws before this is read, it keeps
	 * its old value, so a 999 result is reported with whatever message it held before (empty at
	 * first).
	 */
	private String errorInfo = "";

	private EditText et_firstPassword;
	private EditText et_re_password;
	private EditText et_password;
	private ImageButton ib_firstDeletePassword;
	private ImageButton ib_deleteRePsw;
	private ImageButton ib_deletePsw;
	private ProgressBar pb_loadProgress;
	/** 修改登录密码 */
	private ChangeLoginPasswordTask changeLoginPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_modify_password);
		et_firstPassword = (EditText) findViewById(R.id.et_firstPassword);
		et_re_password = (EditText) findViewById(R.id.et_re_password);
		et_password = (EditText) findViewById(R.id.et_password);
		ib_firstDeletePassword = (ImageButton) findViewById(R.id.ib_firstDeletePassword);
		ib_deleteRePsw = (ImageButton) findViewById(R.id.ib_deleteRePsw);
		ib_deletePsw = (ImageButton) findViewById(R.id.ib_deletePassword);
		pb_loadProgress = (ProgressBar) findViewById(R.id.pb_loadProgress);
		userId = CommonValues.UserPhone;
		// Each field has a watcher that shows its clear button only while the field holds text.
		// The check in afterTextChanged sees the final length, while the check in
		// beforeTextChanged still sees the length from before the edit.
		et_firstPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_firstPassword.length() > 0) {
					ib_firstDeletePassword.setVisibility(View.VISIBLE);
				} else {
					ib_firstDeletePassword.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (et_firstPassword.length() > 0) {
					ib_firstDeletePassword.setVisibility(View.VISIBLE);
				} else {
					ib_firstDeletePassword.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_firstPassword.length() > 0) {
					ib_firstDeletePassword.setVisibility(View.VISIBLE);
				} else {
					ib_firstDeletePassword.setVisibility(View.GONE);
				}

			}
		});

		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_password.length() > 0) {
					ib_deletePsw.setVisibility(View.VISIBLE);
				} else {
					ib_deletePsw.setVisibility(View.GONE);
				}
			}

			// Left empty, so the clear button for this field is updated only once the edit has
			// been applied.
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

		et_re_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_re_password.length() > 0) {
					ib_deleteRePsw.setVisibility(View.VISIBLE);
				} else {
					ib_deleteRePsw.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (et_re_password.length() > 0) {
					ib_deleteRePsw.setVisibility(View.VISIBLE);
				} else {
					ib_deleteRePsw.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_re_password.length() > 0) {
					ib_deleteRePsw.setVisibility(View.VISIBLE);
				} else {
					ib_deleteRePsw.setVisibility(View.GONE);
				}
			}
		});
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
	 * 确认修改点击
	 * 
	 * @param v
	 */
	public void ensureModify(View v) {
		hideKeyboard(v);
		newPassword = et_password.getText().toString();
		oldPassword = et_firstPassword.getText().toString();
		// Checks run in order and stop at the first failure: old password, new password, then the
		// repeat must match the new one. checkInputString (given 6, 15, 1 and a field label)
		// returns the literal "Success" on a pass and otherwise a message that is shown as a
		// toast.
		String getCheckString = checkInputString(oldPassword, 6, 15, 1, "原来密码");
		if (getCheckString.equals("Success")) {
			getCheckString = checkInputString(newPassword, 6, 15, 1, "新密码");
			if (getCheckString.equals("Success")) {
				rePassword = et_re_password.getText().toString();
				// Exact comparison, so "abc123" and "abc123 " count as different and no request is
				// sent.
				if (newPassword.equals(rePassword)) {
					if (IsNetAviliable()) {
						// The progress bar is shown only when a request really starts;
						// onPostExecute hides it again.
						pb_loadProgress.setVisibility(View.VISIBLE);
						changeLoginPasswordTask = new ChangeLoginPasswordTask();
						changeLoginPasswordTask.execute((Void) null);
					} else {
						// With no network the request is skipped, and state 0 with an empty
						// message is handed to the shared error handler.
						getServerStateCode(0, "");
					}

				} else {
					ToastControl.showToast(getApplicationContext(), "两次密码输入不一致",
							CommonValues.ToastShowTime);
				}

			} else {
				ToastControl.showToast(getApplicationContext(), getCheckString,
						CommonValues.ToastShowTime);
			}
		} else {
			ToastControl.showToast(getApplicationContext(), getCheckString,
					CommonValues.ToastShowTime);
		}

	}

	/**
	 * 清除原密码
	 * 
	 * @param v
	 */
	public void cleanOldPsw(View v) {
		et_firstPassword.setText("");
	}

	/**
	 * 清除重复密码
	 * 
	 * @param v
	 */
	public void cleanRePsw(View v) {
		et_re_password.setText("");
	}

	/**
	 * 清除密码
	 * 
	 * @param v
	 */
	public void cleanPsw(View v) {
		et_password.setText("");
	}

	/**
	 * 异步任务--修改登录密码
	 */
	private class ChangeLoginPasswordTask extends AsyncTask<Void, Void, Integer> {

		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a worker thread and reads oldPassword and newPassword, which ensureModify
			// set before execute, so they must not change while the task runs.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/ChangeUserLoginPassword");

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				// Each password is hashed over the phone followed by the password: for phone P and
				// password "abc123" the hashed input is "Pabc123". The server has to use the same
				// scheme for the old password to match.
				jsonObject.put("OldPassword", MD5password.generatePassword(
						CommonValues.UserPhone + oldPassword));
				jsonObject.put("NewPassword", MD5password.generatePassword(
						CommonValues.UserPhone + newPassword));
				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				// state is read before errorInfo, so if errorInfo is missing, the JSONException
				// turns a code already read into 999.
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
			} catch (Exception e) {
				state = 999;
			}
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			pb_loadProgress.setVisibility(View.GONE);
			// Clearing the reference marks that no change request is in flight.
			changeLoginPasswordTask = null;
			if (state == 100) {
				ToastControl.showToast(getApplicationContext(), "密码设置成功，请重新登录",
						CommonValues.ToastShowTime);
				// Keeps the phone but blanks the token in preferences, then opens the login screen
				// and finishes this one, so the user must sign in again with the new password.
				CommonValues.appSharedPrefs = getSharedPreferences(
						"HuiShengHuo", MODE_PRIVATE);
				SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
				editor.putString("UserPhone", userId);
				editor.putString("Token", "");
				// commit writes synchronously, so the cleared token is stored before the login
				// screen starts.
				editor.commit();
				Intent intent = new Intent(getApplicationContext(),
						UserLoginAct.class);
				startActivity(intent);
				finish();
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			// Same reset as after completion, since onPostExecute does not run for a cancelled
			// task.
			changeLoginPasswordTask = null;
		}
	}
}
