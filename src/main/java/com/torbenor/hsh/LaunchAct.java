/*
 * Runs the splash screen: it sizes the logo, reads device details, and after a 2.5 second delay
 * fetches the app config from the server before choosing the next screen. LaunchDelayHandler picks
 * between an offline path, which goes straight to login or the tab frame, and
 * GetAppConfigInfoTask. That task's onPostExecute decrypts and stores the config, then branches on
 * maintenance, cache-clean and version checks. An offered update goes through ShowUpdateDialog to
 * DownloadInstallAPKTask, which streams the package to a local file, reports percent progress and
 * then calls the install step. Results pass through fields of this activity and static fields of
 * CommonValues.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.utils.L;
import com.torbenor.hsh.common.AESForNodejs;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.serverside.DataCleanManager;
import com.torbenor.serverside.HttpDeviceRequest;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LaunchAct extends BaseUIActivity{
	private TelephonyManager telephonyManager;
	private String cId;
	private String mobType;
	private String os;
	private String appVersion;
	private String errorInfo;
	/**
	 * Both onPostExecute and onCancelled of the task reset this to null.
	 */
	private GetAppConfigInfoTask getAppConfigInfoTask = null;//获取参数信息
	/**
	 * Result of the config request: 0 before it runs, the server's state value after a parsed
	 * reply, where 100 means success, and 999 after any exception.
	 */
	private int state = 0;
	private Context context;
	private Handler delayHandler = new Handler();
	/**
	 * Encrypted config text; set only when state is 100 and left empty otherwise.
	 */
	private String configString = "";
	private ProgressBar pb_downloadProgress;
	private TextView tv_downloadPersent,tv_slogan;
	private ImageView imageView;
	/**
	 * Holds the running download task; reset to null when it ends or is cancelled.
	 */
	private DownloadInstallAPKTask downloadInstallAPKTask;

	  @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE); 
	  setContentView(R.layout.act_launch01);
	  WindowManager wm = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
	  // Screen height in pixels, used only to size the logo.
	  int height = wm.getDefaultDisplay().getHeight();
	 
	  imageView = (ImageView)findViewById(R.id.iv_launch_logo01);
	  Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.touziquanlogo);
	  android.view.ViewGroup.LayoutParams lp = imageView.getLayoutParams();  
	  // The logo takes a seventh of the screen height and keeps the bitmap's aspect ratio with
	  // integer math; for example a 1920 px screen gives h = 274, and a 400 by 200 bitmap then
	  // gives w = 274*400/200 = 548.
	  int h = height/7;
	  int w = h*bitmap.getWidth()/bitmap.getHeight();
	  lp.height = h;
	  lp.width = w;  
	  imageView.setLayoutParams(lp);  
	  PushManager.getInstance().initialize(this.getApplicationContext());
	  context = getApplicationContext();
	  pb_downloadProgress = (ProgressBar)findViewById(R.id.pb_downloadProgress);
	  tv_downloadPersent = (TextView)findViewById(R.id.tv_downloadPersent);
	  tv_slogan = (TextView)findViewById(R.id.tv_slogan);
	  telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	  // The device id, model and OS release gathered here are passed to HttpDeviceRequest once the
	  // config request finishes.
	  cId = telephonyManager.getDeviceId();
	  mobType = Build.MODEL;
	  os = Build.VERSION.RELEASE; 
	  LaunchDelayHandler launchDelayHandler = new LaunchDelayHandler();
	  // The Handler posts on the main thread, so the network decision runs 2500 ms after creation
	  // while the splash stays visible.
	  delayHandler.postDelayed(launchDelayHandler, 2500);
	  L.disableLogging();
	  
	  
	 }
		@Override
		protected void onResume() {
			// Set here and cleared in onPause, so isForeground is true only while this screen is
			// resumed.
			isForeground = true;
			super.onResume();
		}
		@Override
		protected void onPause() {
			isForeground = false;
			super.onPause();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
/**
 * 
 *显示安装更新对话框
 * 
 */
    private void ShowUpdateDialog(){
		View view = this.getLayoutInflater().inflate(R.layout.dialog_launch_update, null);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		Button bt_ensure = (Button)view.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button)view.findViewById(R.id.bt_cancel);
		final MyDialogControl builder = new MyDialogControl(this, 0, 0, view, R.style.dialog_update);
		tv_title.setText("更新提示");
		// The text comes from CommonValues.updateDescription, so that field must be filled before
		// the dialog is shown.
		tv_content.setText(CommonValues.updateDescription);
		bt_ensure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Pictures and tables are cleared before the download starts, so they are gone
				// even if the download later fails.
				cleanPicture();
				clearAllTable();
				
				ToastControl.showToast(LaunchAct.this.getApplicationContext(), "正在更新请稍候...",CommonValues.ToastShowTime);
				downloadInstallAPKTask = new DownloadInstallAPKTask();
				// The task runs off the main thread; cancelling the dialog right after does not
				// stop it, and progress shows in this activity's views.
				downloadInstallAPKTask.execute((Void) null);
				builder.cancel();
			}
			
		});
		builder.show();
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining the update skips the remaining config steps and goes straight to the
				// login screen.
				Intent intent = new Intent(LaunchAct.this.getApplicationContext(), UserLoginAct.class);
				LaunchAct.this.startActivity(intent);
				builder.cancel();
				LaunchAct.this.finish();
			}
		});
	}
	
	
	
	/**
	 * 
	 * 延时登陆
	 * 
	 */
	private class LaunchDelayHandler implements Runnable{

		@Override
		public void run() {
				// getLocalUserInfo runs before both branches, which read CommonValues.UserPhone.
				getLocalUserInfo();
				if(IsNetAviliable()){
					getAppConfigInfoTask = new GetAppConfigInfoTask();
					getAppConfigInfoTask.execute((Void) null);
				}else{
					ToastControl.showToast(LaunchAct.this.getApplicationContext(),"网络连接失败",CommonValues.ToastShowTime);
					// Offline, an empty stored phone leads to the login screen; otherwise the tab
					// frame opens with toPageNum 0.
					if(CommonValues.UserPhone == ""){
				        Intent intent = new Intent(LaunchAct.this.getApplicationContext(),UserLoginAct.class);
				        LaunchAct.this.startActivity(intent);
					}else{
						 Intent intent = new Intent(getApplicationContext(),MenuTabFramworkAct.class);
	                     intent.putExtra("toPageNum", 0);
	                     LaunchAct.this.startActivity(intent);
					}
				    LaunchAct.this.finish();
				    
				}
			}
	}
	 /**
	 *
	 * 获取软件版本信息,包括缓存清理
	 * 
	 */
	 private class GetAppConfigInfoTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// Any failure here, such as no network, a non-JSON body or a missing errorInfo or
			// state key, is caught below and becomes state 999.
			HttpGet httpRequest = new HttpGet("http://config.example:9000/User/GetAppConfigInfo"); 
			try{
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity()); 
				JSONObject result = new JSONObject(retSrc);
				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
				// configString is read only on success, so a reply with another state and no
				// configString still parses.
				if(state==100){
					configString = result.getString("configString");
				}
			}catch(Exception e){
				state = 999;
			}
			return state;
		}
		@Override
		protected void onPostExecute(final Integer state) {
			getAppConfigInfoTask = null;
			// The device report is sent after every config attempt, success or failure, using the
			// values from onCreate and the stored phone and token.
			new HttpDeviceRequest(cId,mobType,os,LaunchAct.this,CommonValues.UserPhone,CommonValues.Token);
			// This parameter shadows the field and carries the value doInBackground returned.
			if(state==100){
				try{
                    //1,将ConfigString字段进行解密，并存储在本地
					String configInfo = AESForNodejs.decrypt(configString, "YOUR_CONFIG_AES_KEY");
					CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", MODE_PRIVATE); 
					SharedPreferences.Editor  editor = CommonValues.appSharedPrefs.edit();
					editor.putString("ConfigInfo", configInfo);
					editor.commit();
					// The branches after this are exclusive and ordered: maintenance, then a
					// server clean code above a nonzero local one, then CommonValues.VersionCode
					// above getVersionCode(context), which shows the update dialog and leaves
					// navigation to its buttons, then the normal start.
					dealConfigInfo();
                    //2,判断是否为服务器维护时间，如果是则直接toast提示；
					//3,不是服务器维护时间则比较服务器缓存值和本地存储值，服务器值较大且本地值不为0
					//4,则清掉客户端中的缓存，否则判断版本号是否需要更新
					if(CommonValues.serverMaintain==1){
					   // This branch only shows a toast and leaves this screen open.
					   ToastControl.showToast(LaunchAct.this.getApplicationContext(),"对不起，服务器正在维护中，请稍后操作",CommonValues.ToastShowTime);
					}else if(CommonValues.cleanCache>CommonValues.LocalCleanCache && CommonValues.LocalCleanCache!=0){
						cleanPicture();
						clearAllTable();
						clearUserInfo();
						SharedPreferences.Editor  editor1 = CommonValues.appSharedPrefs.edit();
						editor1.putInt("CleanCacheCode",CommonValues.cleanCache); 
						editor1.commit();
						// This branch opens the login screen only when no phone is stored and does
						// not finish this activity.
						if(CommonValues.UserPhone ==""){
							 Intent intent = new Intent(LaunchAct.this.getApplicationContext(),UserLoginAct.class);
		        		     LaunchAct.this.startActivity(intent);
		        		}
					}else if(CommonValues.VersionCode>getVersionCode(context)){
						//版本需要更新的，显示更新对话框
						ShowUpdateDialog();
					}else{
						CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", MODE_PRIVATE); 
						//5,比较本地记录的WhatsnewCode和当前版本号，较小则清掉下载的图片
						int WhatsnewCode = CommonValues.appSharedPrefs.getInt("WhatsnewCode",0);
						// The stored WhatsnewCode defaults to 0 on a first launch, so any positive
						// value here clears the downloaded images and opens Whatsnew.
						int WhatsnewCode1 = getVersionCode(getApplicationContext());
						if(WhatsnewCode<WhatsnewCode1){
							//清掉下载的图片
							DataCleanManager.cleanApplicationData(getApplicationContext(), CommonValues.ShopTemoLocalPath,CommonValues.NewsTemoLocalPath,CommonValues.MyNewsCollectLocalPath,CommonValues.LivelihoodPath,CommonValues.MyShopCollectLocalPath);
						}
						// Storing the current codes means the next launch with the same version
						// takes the tab frame path.
						SharedPreferences.Editor  editor2 = CommonValues.appSharedPrefs.edit();
						editor2.putInt("VersionCode", CommonValues.VersionCode); 
						editor2.putInt("WhatsnewCode", WhatsnewCode1); 
						editor2.putInt("CleanCacheCode",CommonValues.cleanCache); 
						editor2.commit();
						if(WhatsnewCode<WhatsnewCode1){
							//新用户或者版本更新的用户
				               Intent intent = new Intent(LaunchAct.this, Whatsnew.class);
				               LaunchAct.this.startActivity(intent);
				               // Called right after startActivity so the slide animation applies
				               // to this transition.
				               LaunchAct.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        }else{
				        	Intent intent = new Intent(getApplicationContext(),MenuTabFramworkAct.class);
	                        intent.putExtra("toPageNum", 0);
	                        LaunchAct.this.startActivity(intent);
						}
				        LaunchAct.this.finish();
					}
				}catch(Exception e){
					e.printStackTrace();
					//配置信息无法解密时，与获取失败一样进入主页
					Intent intent = new Intent(getApplicationContext(),MenuTabFramworkAct.class);
					intent.putExtra("toPageNum", 0);
					LaunchAct.this.startActivity(intent);
					LaunchAct.this.finish();
				}
			}else{
				    // A failed request, any state other than 100 including 999, still lets the
				    // user in through the tab frame.
				    Intent intent = new Intent(getApplicationContext(),MenuTabFramworkAct.class);
		            intent.putExtra("toPageNum", 0);
		            LaunchAct.this.startActivity(intent);
		            LaunchAct.this.finish();
			}
		}
		@Override
		protected void onCancelled() {
			getAppConfigInfoTask = null;
		}
	}
	/**
	 * 下载安装APK
	 *
	 */
	 private class DownloadInstallAPKTask extends AsyncTask<Void, String, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread before doInBackground, making the progress views
				// visible.
				tv_downloadPersent.setVisibility(View.VISIBLE);
				pb_downloadProgress.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(Void... params) {
				 FileOutputStream fos = null;    
				 BufferedInputStream bis = null;
				 InputStream is = null;
		    	 try {    
		    		 // CommonValues.updateUrl must hold the package address; a malformed value is
		    		 // caught and logged.
		    		 URL url = new URL(CommonValues.updateUrl);    
		    		 HttpURLConnection conn = (HttpURLConnection)url.openConnection();    
		    		 conn.setConnectTimeout(5000);    
		    		 int contentLength = conn.getContentLength();    
		    		 is = conn.getInputStream();
		    		 // The file goes into this app's files directory under a fixed name, replacing
		    		 // any earlier download.
		    		 fos = openFileOutput("RongZhiApp.apk", MODE_WORLD_READABLE);  
		    		 bis = new BufferedInputStream(is);
		    		 byte[] buffer = new byte[1024];  
		    		 int len;    
		    		 int total=0;    
		    		 while((len =bis.read(buffer))!=-1){    
		    		   fos.write(buffer, 0, len);    
		    		   total+= len;    
		    		   // The percent comes from integer division on bytes written so far; for
		    		   // example 512000 of a 1024000 byte body publishes "50".
		    		   publishProgress(""+((total*100)/contentLength));
		    		  }   
		    		
		    	  } catch (MalformedURLException e) {   
		    		  e.printStackTrace();    
		    	  } catch (IOException e) {    
		    		  e.printStackTrace();    
		    	  }finally{
		    		try{
						// Each stream is closed only if it was opened, so an early failure still
						// releases what exists.
						if(fos!=null) fos.close();
			    		if(bis!=null) bis.close();
			    		if(is!=null) is.close();
		    		}catch(IOException e){
		    			e.printStackTrace();
		    		}
		    	  }
		    	 try {
					// The install step runs after the streams close, whether or not the download
					// threw.
					installApkFromLocalPath("RongZhiApp.apk");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}
			@Override
			protected void onProgressUpdate(String... progress) {
				// progress[0] is the percentage string from publishProgress; the percent sign is
				// added here.
				tv_downloadPersent.setText(progress[0]+"%");
			}
			@Override
			protected void onPostExecute(String result) {
				// On completion the progress views are hidden again and the task reference is
				// cleared.
				downloadInstallAPKTask = null;
				pb_downloadProgress.setVisibility(View.GONE);
				tv_downloadPersent.setVisibility(View.GONE);
			}
			@Override
			protected void onCancelled() {
				downloadInstallAPKTask = null;
			}
		}
}
