/*
 * Lets a user whose ID arrives in the launching Intent choose a new password and sends it to the
 * User/ResetPassword path of the server. Each of the two password fields gets a watcher that shows
 * its clear button only while the field has text. changePsw validates the first field, compares it
 * with the repeated entry, shows the progress bar and starts ChangePasswordTask. The task's
 * background step posts JSON and stores the reply's state and errorInfo in fields, which
 * onPostExecute then uses on the UI thread. State 100 saves the user ID to shared preferences and
 * opens the login screen; any other state goes to getServerStateCode.
 */
package com.torbenor.hsh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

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

//设置新密码
public class SetPasswordActivity extends BaseUIActivity{

	private EditText et_password;						//字符类型输入框，输入密码
	private EditText et_re_password;					//字符类型输入框，重复输入密码
	private ImageButton ib_deleteRePsw;					//用于清除重复输入的密码框内容
	private ImageButton ib_deletePsw;					//用于清除密码框内容
	
	private ProgressBar pb_loadProgress;				//进度条
	
	/**
	 * Holds the running task; changePsw sets it, and onPostExecute or onCancelled set it back to
	 * null.
	 */
	private ChangePasswordTask changePasswordTask;		//修改密码，新建线程
	
	/**
	 * Read from the launching Intent's userId extra in onCreate, which gives null when the extra
	 * is missing. It is sent as UserPhone, hashed together with the password, and saved to
	 * preferences after a successful reset.
	 */
	private  String userId = "";						//用户ID
	private  String password = "";						//密码
	private  String rePassword = "";					//重复输入密码
	/**
	 * Written on the background thread by ChangePasswordTask. It holds the server's state value,
	 * or 999 when any step of the request or parsing throws; only 100 counts as success.
	 */
	private  int state = 0;								//服务器状态码
	/**
	 * Set only when the server reply parses; the catch branch leaves it as it was, so after a
	 * failure it still holds its earlier value.
	 */
	private  String errorInfo = "";						//错误信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去任务栏
		setContentView(R.layout.set_password);
		
		//对对象实例化，并设置控件相关参数
		et_re_password = (EditText)findViewById(R.id.et_re_password);
		et_password = (EditText)findViewById(R.id.et_password);
		ib_deleteRePsw = (ImageButton)findViewById(R.id.ib_deleteRePsw);
		ib_deletePsw = (ImageButton)findViewById(R.id.ib_deletePassword);
		pb_loadProgress = (ProgressBar)findViewById(R.id.pb_loadProgress);
		
		//用户ID来自界面传值
		userId = this.getIntent().getStringExtra("userId");
		
		//文本框监听事件，有内容时显示清除按钮，无内容时隐藏
		et_password.addTextChangedListener(new TextWatcher(){
			// Both watchers test the field's current length rather than the CharSequence argument,
			// so the clear button follows the whole field's text.
			public void onTextChanged(CharSequence s, int start, int before, int count){
				if(et_password.length()>0){
					ib_deletePsw.setVisibility(View.VISIBLE);//可视
				}else{
					ib_deletePsw.setVisibility(View.GONE);//不可视
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				
			}
			public void afterTextChanged(Editable s){
				if(et_password.length()>0){
					ib_deletePsw.setVisibility(View.VISIBLE);//可视
				}else{
					ib_deletePsw.setVisibility(View.GONE);//不可视
				}
			}
		});
		et_re_password.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){
				if(et_re_password.length()>0){
					ib_deleteRePsw.setVisibility(View.VISIBLE);//可视
				}else{
					ib_deleteRePsw.setVisibility(View.GONE);//不可视
				}
			}
			// This runs before the edit is applied, so the length seen here is the old text;
			// afterTextChanged then sets the button from the new text.
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				if(et_re_password.length()>0){
					ib_deleteRePsw.setVisibility(View.VISIBLE);//可视
				}else{
					ib_deleteRePsw.setVisibility(View.GONE);//不可视
				}
			}
			public void afterTextChanged(Editable s){
				if(et_re_password.length()>0){
					ib_deleteRePsw.setVisibility(View.VISIBLE);//可视
				}else{
					ib_deleteRePsw.setVisibility(View.GONE);//不可视
				}
			}
		});
	}
	
	/**
	 * 点击确定按钮
	 * @param View v 
	 */
	public void changePsw(View v){
		hideKeyboard(v);//隐藏键盘
		//得到密码
		password = et_password.getText().toString();
		//对输入的密码进行验证，密码长度为6到15
		String getCheckString = checkInputString(password, 6, 15, 1,"密码");
		//判断输入是否符合要求
		if(getCheckString.equals("Success")){
			//得到两次密码的值
			rePassword = et_re_password.getText().toString();
			//判断两次输入密码是否相同
			if(password.equals(rePassword)){
				// The progress bar is shown only after both checks pass; onPostExecute hides it
				// again.
				pb_loadProgress.setVisibility(View.VISIBLE);//可视
				changePasswordTask= new ChangePasswordTask();
				// doInBackground reads the password and userId fields, and password was set just
				// above.
				changePasswordTask.execute((Void)null);
			}else{
				//提示两次密码输入不一致
				ToastControl.showToast(getApplicationContext(), "两次密码输入不一致",CommonValues.ToastShowTime);
			}
		}else{
			// Any validation result other than "Success" is itself the message shown to the user.
			ToastControl.showToast(getApplicationContext(), getCheckString,CommonValues.ToastShowTime);
		}
	}
	
	/**
	 * 核查按钮，清除重复输入密码
	 * @param View v 
	 */
	public void cleanRePsw(View v){
		et_re_password.setText("");
	}
	/**
	 *  核查按钮，清除输入密码
	 * @param View v
	 */
	public void cleanPsw(View v){
		et_password.setText("");
	}
	/**
	 *  输入密码界面上返回功能按钮，返回忘记密码输入用户Id界面使用
	 * @param View v
	 */
	public void returnBack(View v){
		//跳转到ForgetPasswordActivity界面
		Intent intent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
		startActivity(intent);//启动跳转
		this.finish();//结束
	}
	/**
	 *  输入密码界面上按手机返回按钮，返回忘记密码输入用户Id界面使用
	 *  @param keyCode 返回按下的关键码
	 *  @param KeyEvent 返回按下事件
	 *  @return 始终返回false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key opens the forgot-password screen and closes this one, just as returnBack
		// does.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//跳转到ForgetPasswordActivity界面
			Intent intent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
			startActivity(intent);//启动跳转
			this.finish();//结束
		}
		// Returns false for every key, including back after the navigation above, so no key is
		// reported as handled here.
		return false;
	}
	
	//修改密码
	/**
	 * 修改密码，新建线程，掉用异步服务，修改用户登录密码
	 */
	private class ChangePasswordTask extends AsyncTask<Void,Void,Integer>{
		@Override
		protected Integer doInBackground(Void... params){
			//掉用异步服务
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl+"User/ResetPassword");
			
			//以JSON的形式封装字符串
			JSONObject jsonObject0 = new JSONObject();
			try{
				//设置电话、密码相关属性
				jsonObject0.put("UserPhone", userId);
				// userId and password are joined before hashing. For example, ID "abc123" with
				// password "secret1" hashes "abc123secret1", so the same password gives a
				// different value for each user.
				jsonObject0.put("NewPassword", MD5password.generatePassword(userId+password));
				StringEntity se = new StringEntity(jsonObject0.toString(),"UTF-8");
				se.setContentEncoding("UTF-8");
				//设置JSON相关属性
				se.setContentType("application/json");
				//提交服务器
				httpRequest.setEntity(se);  
				//获取服务器返回信息
				HttpResponse httpResponse = httpclient.execute(httpRequest);  
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				//将返回信息转化为JSON类型
				JSONObject result = new JSONObject(retSrc);
				// getInt and getString throw if their key is missing, and the catch then turns
				// that into state 999.
				state = result.getInt("state");
				errorInfo= result.getString("errorInfo");
			}
			//错误异常则state赋为999
			catch(Exception ex){
				state = 999;
			}
			// The returned value reaches onPostExecute as its parameter, which hides the state
			// field of the same name.
			return state;
		}
				
		//完成之后对返回代码进行判断，提示用户状态信息。
		@Override
		protected void onPostExecute(final Integer state){
			pb_loadProgress.setVisibility(View.GONE);//进度条的状态
			changePasswordTask = null;//清空掉用异步服务
			//密码设置成功，保存用户手机号
			if(state == 100){
				//提示密码设置成功，请重新登录
				ToastControl.showToast(getApplicationContext(),"密码设置成功，请重新登录",CommonValues.ToastShowTime);
				//用户信息存储容器
				CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo",MODE_PRIVATE);
				//获取存储器编辑器
				SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
				// Only the user ID is saved, so the login screen can show it; the new password is
				// not stored.
				editor.putString("UserPhone",userId);
				editor.commit();	
				//跳转到登陆界面
				Intent intent = new Intent(getApplicationContext(),UserLoginAct.class);
				startActivity(intent);
				// The login screen is started first and then this activity finishes, so back does
				// not return to the reset form.
				SetPasswordActivity.this.finish();
			}
			//其他状态，弹出对应信息，比如网络连接失败等信息
			else
			{
				// Every state other than 100, including 999 from a failed request, goes to
				// getServerStateCode together with errorInfo.
				getServerStateCode(state,errorInfo);
			}
		}
			
		//掉用取消时设置为空
		@Override
		protected void onCancelled(){
			changePasswordTask = null;
		}
	}
	
}
