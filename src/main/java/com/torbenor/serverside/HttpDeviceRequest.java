/*
 * Sends the device's details to a server as one JSON POST: the six-argument constructor stores the
 * phone, token, device and OS values plus the app's version name, then at once starts a background
 * task that builds the JSON body from those fields and posts it. The server's reply is not kept,
 * and the no-argument constructor sends nothing.
 */
package com.torbenor.serverside;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpDeviceRequest {
	private String cId;
	private String mobType;
	private String os;
	private String appVersion;
	private String userPhone;
	private String token;
	
	public HttpDeviceRequest() {	
	}
	
	public HttpDeviceRequest(String cId, String mobType, String os, Activity activity, String userPhone, String token) {
		this.cId=cId;
		this.mobType=mobType;
		this.os=os;
		this.appVersion=getVersionName(activity);
		this.userPhone = userPhone;
		this.token = token;
		
		// Every field is set before execute() below, since the task reads them when it runs.
		AddDeviceTask addDeviceTask=new AddDeviceTask();
		addDeviceTask.execute();
	}
	
	public String getVersionName(Activity activity) {
		// This stays empty if the package lookup throws, so AppVersion is then posted as an empty
		// string.
		String version = "";
	    try {
	        PackageManager packageManager = activity.getPackageManager();
	        PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
	        version = packInfo.versionName;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return version;
	}
    
    private class AddDeviceTask extends AsyncTask {
		/**
		 * This runs off the main thread. Any failure while building or sending the request is only
		 * printed, and null is returned either way.
		 */
		protected Object doInBackground(Object... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest =new HttpPost("http://app.server.example:9000/User/RecordUserDeviceInfo");
			JSONObject jsonObject = new JSONObject();
			
			try {
			    jsonObject.put("UserPhone", userPhone);
			    jsonObject.put("Token", token);
			    jsonObject.put("CID", cId);
			    jsonObject.put("OS", os);
			    jsonObject.put("AppVersion", appVersion);
			    jsonObject.put("DownloadChannel", "");
			    jsonObject.put("MobType", mobType);
			     
			    StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
			    se.setContentEncoding("UTF-8");
			    se.setContentType("application/json");
			    httpRequest.setEntity(se);
			    httpclient.execute(httpRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		 	return null;
		}
	}
}
