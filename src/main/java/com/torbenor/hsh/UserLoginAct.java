/*
 * Runs the login screen. It fills in the stored user ID, keeps each clear button visible only
 * while its field has text, and toggles a remember-account flag shown by iv_writePsw. enSureLogin
 * validates the ID and then the password and starts AttemptLoginTask. The task's background step
 * posts the credentials and push CID as JSON to User/UserLogin and, on state 100, writes the
 * phone, token and approval state into CommonValues. If the network is available, onPostExecute
 * then sends device info, copies those values to shared preferences and opens MenuTabFramworkAct;
 * otherwise it reports the state or a network error.
 */
package com.torbenor.hsh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.MD5password;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.serverside.HttpDeviceRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//用户登录界面
public class UserLoginAct extends BaseUIActivity {
	private EditText et_userId;   			//字符类型输入框，输入用户名
	private EditText et_password;   		//字符类型输入框，输入密码

	private ImageButton ib_deleteId;		//用于清除用户名框内容
	private ImageButton ib_deletePsw;   	//用于清除密码框内容

	private ProgressBar pb_loadProgress;	//进度条
	private ImageView iv_writePsw;			//是否记住账号

	private AttemptLoginTask attemptLoginTask;//用户登录线程

	private String userId = "";				//用户ID
	private String password = "";			//用户密码
	/**
	 * Read from TelephonyManager in onCreate and passed with mobType and os to HttpDeviceRequest
	 * after a successful login.
	 */
	private String cId;						//手机IMEI串号
	private String mobType;					//手机型号
	private String os;						//系统版本
	/**
	 * Starts true, matching the checked image set in onCreate. The image's click listener and
	 * recordAccount both flip it, and AttemptLoginTask sends it as RecordAccount 1 or 0.
	 */
	private Boolean writePsw = true;		//是否记住账号

	/**
	 * Written by AttemptLoginTask's background step. It holds the server's state, or 999 when the
	 * request or parsing throws; 100 means success.
	 */
	private int state = 0;					//记录服务状态码
	private String errorInfo = "";			//服务器错误信息

	private TelephonyManager telephonyManager;	//手机管理器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去任务栏
		setContentView(R.layout.user_login);
		//得到进度条控件
		pb_loadProgress = (ProgressBar)findViewById(R.id.pb_loadProgress);
		//得到用户名编辑控件
		et_userId = (EditText)findViewById(R.id.et_userId);
		//得到密码编辑控件
		et_password = (EditText)findViewById(R.id.et_password);
		//得到清除用户名控件
		ib_deleteId = (ImageButton)findViewById(R.id.ib_deleteId);
		//得到清除密码按键
		ib_deletePsw = (ImageButton)findViewById(R.id.ib_deletePsw);
		//得到是否记住账号选择按钮
		iv_writePsw = (ImageView)findViewById(R.id.iv_writePsw);
		
		//设定是否记住账号按钮为选中状态
		iv_writePsw.setBackgroundResource(R.drawable.write_psw);
		telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		cId = telephonyManager.getDeviceId();
		mobType = Build.MODEL;
		os = Build.VERSION.RELEASE;
		//得到用户存储信息
		getLocalUserInfo();
		//显示已保存的用户名（电话号码）
		et_userId.setText(CommonValues.UserPhone);
		//如果用户名不空则显示清除用户名按键
		if(et_userId.getText().length()>0){
			// Set once here because setText ran before the watchers were added, so they never saw
			// the text filled in above.
			ib_deleteId.setVisibility(View.VISIBLE);//显示清除用户名按键
		}else{
			//不显示清除用户名按键
			ib_deleteId.setVisibility(View.GONE);
		}
		
		//文本框监听事件，有内容时显示清除按钮，无内容时隐藏
		et_userId.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){
				
				if(et_userId.length()>0){
					ib_deleteId.setVisibility(View.VISIBLE);
				}else{
					ib_deleteId.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				if(et_userId.length()>0){
					ib_deleteId.setVisibility(View.VISIBLE);
				}else{
					ib_deleteId.setVisibility(View.GONE);
				}
			}
			public void afterTextChanged(Editable s){
				if(et_userId.length()>0){
					ib_deleteId.setVisibility(View.VISIBLE);
				}else{
					ib_deleteId.setVisibility(View.GONE);
				}
			}
		});
		et_password.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){
				
				if(et_password.length()>0){
					ib_deletePsw.setVisibility(View.VISIBLE);
				}else{
					ib_deletePsw.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				if(et_password.length()>0){
					ib_deletePsw.setVisibility(View.VISIBLE);
				}else{
					ib_deletePsw.setVisibility(View.GONE);
				}
			}
			public void afterTextChanged(Editable s){
				if(et_password.length()>0){
					ib_deletePsw.setVisibility(View.VISIBLE);
				}else{
					ib_deletePsw.setVisibility(View.GONE);
				}
			}
		});
		
		//设定记住账号图形控件的点击响应事件
				iv_writePsw.setOnClickListener(new View.OnClickListener(){
					//重写点击事件
					public void onClick(View v) {	
						//切换是否记住账号
						writePsw = !writePsw;
						// The image follows the flag: write_psw when it is set, no_write_psw when
						// it is not.
						if(writePsw)
						{
							//设定成勾选状态
							iv_writePsw.setBackgroundResource(R.drawable.write_psw);
						}else{
							//设定成不勾选状态
							iv_writePsw.setBackgroundResource(R.drawable.no_write_psw);
						}
						
					}
				});
		
	}
	
	/**
	 * 点击确定按钮
	 * @param View v 
	 */
	public void enSureLogin(View v){
		//隐藏键盘
		hideKeyboard(v);
		//获取用户名
		userId=et_userId.getText().toString();	
		//获取密码
		password = et_password.getText().toString();			
		String getCheckString = "";//验证界面输入数据
		//对输入的用户Id进行验证，长度6到15
		//判断输入是否正确
		getCheckString = checkInputString(userId, 6,15,0,"账号");
		// The ID is checked first, and the password is checked only when the ID passes, so at most
		// one message is shown.
		if(getCheckString.equals("Success")){
			getCheckString = checkInputString(password, 6,15,1,"密码");
			if(getCheckString.equals("Success")){
				// Shown only when both checks pass; onPostExecute hides it.
				pb_loadProgress.setVisibility(View.VISIBLE);
				attemptLoginTask = new AttemptLoginTask();
				attemptLoginTask.execute((Void) null);
			}else{
				ToastControl.showToast(getApplicationContext(), getCheckString,CommonValues.ToastShowTime);
			}
		}else{
			ToastControl.showToast(getApplicationContext(), getCheckString,CommonValues.ToastShowTime);
		}
	}
	/**
	 * 核查按钮，清除用户名文本框
	 * @param View v 
	 */
	public void cleanId(View v){
		//清空用户名文本框
		et_userId.setText("");
	}
	/**
	 *  核查按钮，清除密码文本框
	 * @param View v
	 */
	public void cleanPsw(View v){
		//清空密码文本框
		et_password.setText("");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//每次进入该界面需要重新获取本地数据
		getLocalUserInfo();
	}
	/**
	 *  跳转用户注册
	 * @param View v
	 */
	public void regUser(View v){
		//跳转到用户注册
		Intent intent = new Intent(getApplicationContext(),UserRegAct.class);
		startActivity(intent);
		this.finish();
	}
	/**
	 * 忘记密码
	 * @param View v
	 */
	public void forgetPsw(View v){
		//跳转到忘记密码
		Intent intent = new Intent(getApplicationContext(),ForgetPasswordActivity.class); 
		startActivity(intent); 
		this.finish(); 
	}
	
	//记住账号按钮
	/**
	 * 切换是否记住账号，结果作为RecordAccount提交服务器
	 * @param View v
	 */
	public void recordAccount(View v){

		//切换是否记住账号
		writePsw = !writePsw;
		// This is the same toggle as the iv_writePsw click listener, and both act on the shared
		// writePsw field.
		if(writePsw)
		{
			//设定成勾选状态
			iv_writePsw.setBackgroundResource(R.drawable.write_psw);
		}else{
			//设定成不勾选状态
			iv_writePsw.setBackgroundResource(R.drawable.no_write_psw);
		}
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		return super.onKeyDown(keyCode, event);
	}
	
	

	//异步方式验证用户名和密码
	private class AttemptLoginTask extends AsyncTask<Void,Void,Integer>{

		private ProgressDialog pd; //进度对话框

		@Override
		protected Integer doInBackground(Void... params){

			//Push用户CID，推送使用
			CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo",MODE_PRIVATE);//读取存储
			// An empty string is sent as UserCID when no push CID has been stored.
			String PushUserCID = CommonValues.appSharedPrefs.getString("PushUserCID", "");
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl+"User/UserLogin");
			
			//以JSON的形式封装字符串
			JSONObject jsonObject0 = new JSONObject();
			try{
				jsonObject0.put("UserPhone", userId);
				//用户名与密码拼接后加密
				jsonObject0.put("Password", MD5password.generatePassword(userId+password));
				jsonObject0.put("UserCID", PushUserCID);
				if(writePsw){
					jsonObject0.put("RecordAccount", 1);
				}else{
					jsonObject0.put("RecordAccount", 0);
				}						
				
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
				// A missing state or errorInfo key throws, and the catch then sets state to 999.
				state = result.getInt("state");
				errorInfo= result.getString("errorInfo");
				//服务器返回成功信息后返回Token和认证状态
				if(state == 100){
					// These CommonValues are filled on the background thread; onPostExecute reads
					// them to store the login and to call HttpDeviceRequest.
					CommonValues.UserPhone = userId;
					CommonValues.Token = result.getString("token");
					CommonValues.ApproState = result.getInt("approState");
				}
			}
			//错误异常则state赋为999
			catch(Exception ex){
				state = 999;
			}

			// onPostExecute receives this value as its state parameter.
			return state;
		}

		//登录完成后处理结果
		@Override
		protected void onPostExecute(final Integer state){

			try{
			attemptLoginTask = null;
			pb_loadProgress.setVisibility(View.GONE);
			//判断网络是否连接，在BaseUIActivity中实现该函数

			if(IsNetAviliable()){			
				// The network check comes first, so if it fails the network message is shown
				// whatever state came back, including 100.
				if(state == 100){
					//向服务器提交设备信息
					new HttpDeviceRequest(cId, mobType,os,UserLoginAct.this,CommonValues.UserPhone,CommonValues.Token);		
					//获得本地存储容器
					CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo",MODE_PRIVATE);
					//获得本地存储编辑器
					SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
					//记录本地用户手机号、Token和认证状态
					editor.putString("UserPhone", CommonValues.UserPhone);
					editor.putString("Token",CommonValues.Token);
					editor.putInt("ApproState",CommonValues.ApproState);
					// commit writes synchronously, so the values are stored before the next screen
					// opens.
					editor.commit();	
					//提示登陆成功
					ToastControl.showToast(getApplicationContext(),"登录成功",CommonValues.ToastShowTime);
					//跳转到MenuTabFramworkAct界面
					Intent intent = new Intent(getApplicationContext(),MenuTabFramworkAct.class);
					//指定跳转页
					intent.putExtra("toPageNum",0);
					startActivity(intent);
					// Finishing here removes the login screen from the back stack.
					UserLoginAct.this.finish();
				}else{
					//其他信息进对应的源件中进行提示
					getServerStateCode(state,errorInfo);
				}

			}else{
				ToastControl.showToast(getApplicationContext(),"网络连接失败，请检查配置",CommonValues.ToastShowTime);
			}

			
			
			}catch(Exception e){
				// Exceptions here are only printed, so the user sees no message for them.
				e.printStackTrace();
			}
		}
		
		//线程停止操作
		@Override
		protected void onCancelled(){
			// Clears the reference when the task is cancelled, the same as onPostExecute does.
			attemptLoginTask = null;
		}
	}

}
