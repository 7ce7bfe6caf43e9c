/*
 * A screen for entering and submitting a business card, which holds a user name, contact number,
 * company name, email, position, company phone and address. The launching intent's "fromPage"
 * picks the flow: 0 and 2 prefill from a parcelled model, while 1 and 3 query the server for the
 * stored card and prefill from its response. Submitting reads the fields into jsonModel, compares
 * them with the queried card when one exists, checks them, asks for confirmation in a dialog and
 * posts them. On success the next step depends on fromPage again, either moving on with
 * registration or refreshing registered screens and closing.
 */
package com.torbenor.hsh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.CompanyInfoJsonModel;
import com.torbenor.hsh.moreOper.MoreBusinessCardAct;
import com.torbenor.hsh.moreOper.MoreOperateGridViewAct;
import com.torbenor.hsh.moreOper.PrivateInfoAct;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  通过商务卡
 */
public class VerifyMemberCompanyInfoActivity extends BaseUIActivity {

	/**
	 * Number of fields whose input equals the queried card. It is reset on every submit, and 7
	 * means nothing was changed.
	 */
	private int count;
	/**  页面跳转的标记 */
	private int fromPage;
	
	/**  注册出来的密码 */
	private String password;
	
	/**
	 * Shared progress dialog, shown before each request and dismissed in that request's listeners.
	 */
	private ProgressDialog pd;
	
	private EditText et_userName;
	private EditText et_contactNumber;
	private EditText et_companyName;
	private EditText et_companyEmail;
	private EditText et_position;
	private EditText et_companyTel;
	private EditText et_companyAddress;
	
	/**
	 * Card from the query response, stored whatever its state. It is the baseline that detects an
	 * unchanged submission.
	 */
	private CompanyInfoJsonModel info;
	/**
	 * Starts as the intent's parcel, which may be null, and is replaced by the typed values on
	 * each submit. The response listeners use their own local variable of the same name, so they
	 * do not overwrite it.
	 */
	private CompanyInfoJsonModel jsonModel = null;
	
	/**
	 * findViews must run before doEventByfromPage because prefilling writes into the EditTexts,
	 * and getIntentData must set fromPage and jsonModel before the switch reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verify_member_company_info);
		
		findViews();
		getIntentData();
		doEventByfromPage();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		getLocalUserInfo();		//读取缓存
	}
	
	//从不同页面跳过来，不同的业务接口或执行不同的方法
	private void doEventByfromPage() {
		// A missing extra gives -1, which matches no case, so nothing is prefilled.
		switch (fromPage) {
		case 0:										//注册
			if(jsonModel != null)		setViewsData(jsonModel);
			break;
		case 1:										//未通过商务卡
			getMyBusinessCardInfo();
			break;
		case 2:										//修改商务卡
			if(jsonModel != null)		setViewsData(jsonModel);			
			break;
		case 3:										//重新提交
			getMyBusinessCardInfo();
			break;
		}
	}
	
	/** 商务卡信息填充 */
	public void setViewsData(CompanyInfoJsonModel jsonModel) {
		try {
			et_userName.setText(jsonModel.userName);
			et_companyName.setText(jsonModel.companyName);
			et_companyEmail.setText(jsonModel.cardEmail);
			et_position.setText(jsonModel.position);
			et_companyAddress.setText(jsonModel.companyAddress);
			// Numbers shorter than 3 characters count as empty. For example, cardPhone "" and
			// cardLandLine "12" show CommonValues.UserPhone as the contact, and company tel gets
			// the raw cardPhone "", not the fallback.
			if(jsonModel.cardPhone.length() < 3)   et_contactNumber.setText(CommonValues.UserPhone);
			else   et_contactNumber.setText(jsonModel.cardPhone);
			
			if(jsonModel.cardLandLine.length() < 3)   et_companyTel.setText(jsonModel.cardPhone);
			else   et_companyTel.setText(jsonModel.cardLandLine);
		} catch (Exception e) {   e.printStackTrace();   }
	}

	/** 获取前一个activity传过来的值 */
	private void getIntentData() {
		Intent intent = getIntent();
		fromPage = intent.getIntExtra("fromPage", -1);
		password = intent.getStringExtra("password");
		// Null when the caller passed no model, as the query flows may do.
		jsonModel = (CompanyInfoJsonModel)intent.getParcelableExtra("jsonModel");
	}
	
	/** 查找所有需要操作的控件 */
	private void findViews() {
		 et_userName = (EditText)findViewById(R.id.et_userName);
		 et_contactNumber = (EditText)findViewById(R.id.et_contactNumber);
		 et_companyName = (EditText)findViewById(R.id.et_companyName);
		 et_companyEmail = (EditText)findViewById(R.id.et_companyEmail);
		 et_position = (EditText)findViewById(R.id.et_position);
		 et_companyTel = (EditText)findViewById(R.id.et_companyTel);
		 et_companyAddress = (EditText)findViewById(R.id.et_companyAddress); 
	}
	
	/** 1.跳过商务卡 */
	public void userSkip(View v) {
		finish();
	}
	
	/** 2.获取输入框的信息 */
	private void getEditTextString(){
		// A fresh model on each call. getText().toString() gives non-null strings, so the checks
		// in showDialog can call length() directly.
		jsonModel = new CompanyInfoJsonModel();
		jsonModel.userName = et_userName.getText().toString();
		jsonModel.cardPhone  = et_contactNumber.getText().toString();
		jsonModel.companyName = et_companyName.getText().toString();
		jsonModel.cardEmail = et_companyEmail.getText().toString();
		jsonModel.position = et_position.getText().toString();
		jsonModel.cardLandLine = et_companyTel.getText().toString();
		jsonModel.companyAddress = et_companyAddress.getText().toString();
	}
	
	/** 3.输入完商务卡信息，提交信息 */
	public void submitCompanyInfo(View v) {
		// Reset here because the counter is a field and would otherwise carry over from the last
		// submit.
		count = 0;
		getEditTextString();
		
		// info is set only from this page's card query response, so with fromPage 0 or 2, or
		// before that response arrives, no change check is made and the input goes straight to
		// validation.
		if(info == null)   showDialog();
		else if(jsonModel != null){
			// Seven pairwise comparisons. If only the position was edited, count ends at 6 and the
			// dialog is shown.
			if(info.cardEmail.equals(jsonModel.cardEmail))		count ++;
			if(info.companyAddress.equals(jsonModel.companyAddress))		count ++;
			if(info.companyName.equals(jsonModel.companyName))		count ++;
			if(info.userName.equals(jsonModel.userName))		count ++;
			if(info.cardLandLine.equals(jsonModel.cardLandLine))		count ++;
			if(info.position.equals(jsonModel.position))		count ++;
			if(info.cardPhone.equals(jsonModel.cardPhone))	count ++;
			
			if(count >= 7)		ToastControl.showToast(getApplicationContext(), "未做任何修改", CommonValues.ToastShowTime);
			else showDialog();
		}
	}
	
	/**
	 * Requires all seven fields to be non-empty, then requires an "@" in the email as the only
	 * format check. Only then does it build the confirmation dialog that lists every value.
	 */
	private void showDialog(){
		if(jsonModel.userName.length() == 0 || jsonModel.cardPhone.length() == 0 || jsonModel.companyName.length() == 0
				|| jsonModel.cardEmail.length() == 0 || jsonModel.position.length() == 0
				|| jsonModel.cardLandLine.length() == 0 || jsonModel.companyAddress.length() == 0){
			ToastControl.showToast(getApplicationContext(), "必填字段不能为空", CommonValues.ToastShowTime);
		}else{
			if(jsonModel.cardEmail.indexOf("@") < 0) {
				ToastControl.showToast(getApplicationContext(), "公司邮箱格式不对，请重新输入", CommonValues.ToastShowTime);
			}else {
				View view =  getLayoutInflater().inflate(R.layout.dialog_update, null);
				TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
				TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
				Button bt_ensure = (Button)view.findViewById(R.id.bt_ensure);
				Button bt_cancel = (Button)view.findViewById(R.id.bt_cancel);
				final MyDialogControl builder = new MyDialogControl(VerifyMemberCompanyInfoActivity.this,0,0,view, R.style.dialog_update);
				
				tv_title.setText("确定提交审核");
				bt_ensure.setText("提交");
				tv_content.setText(jsonModel.userName +"\n\n"+ jsonModel.cardPhone +"\n\n"+ jsonModel.companyName + "\n\n"+ 
						jsonModel.cardEmail + "\n\n"+ jsonModel.position + "\n\n"+ jsonModel.cardLandLine + "\n\n"+ jsonModel.companyAddress + "\n\n");
				
				bt_ensure.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// pd is assigned before the request is queued so both listeners of
						// submitCompanyInfo() can dismiss it.
						pd = ProgressDialog.show(VerifyMemberCompanyInfoActivity.this, "", "正在提交,请稍后...");
						submitCompanyInfo();
						builder.cancel();
					}
				});
				
				bt_cancel.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.cancel();
					}
				});
				builder.show();	
			}
		}
	}
	
	/** 4.Json异步请求方式:Post */
	private void submitCompanyInfo() {
		// The body sends the logged-in phone and token with the password from the intent, which is
		// null when the caller passed none, plus the seven card fields.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("Password", password);
		map.put("UserName", jsonModel.userName);
		map.put("ContactNumber", jsonModel.cardPhone);
		map.put("CompanyName", jsonModel.companyName);
		map.put("CompanyEmail", jsonModel.cardEmail);
		map.put("Position", jsonModel.position);
		map.put("CompanyTel", jsonModel.cardLandLine);
		map.put("CompanyAddress", jsonModel.companyAddress);
		JSONObject jsonObject = new JSONObject(map);
	
		String httpUrl = CommonValues.AppUrl + "User/SubmitCompanyInfo";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response){				
		   		try{   		
		   			java.lang.reflect.Type listType = new TypeToken<CompanyInfoJsonModel>(){}.getType();
		   			CompanyInfoJsonModel jsonModel = gson.fromJson(response.toString(), listType);
		   			// State 100 is what this code treats as success. Any other state goes to the
		   			// base class handler.
		   			if(jsonModel.state == 100)	{
		   				CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", MODE_PRIVATE);
						SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
						// Stores false under "UserInfoCache" in the "HuiShengHuo" preferences
						// before leaving the screen.
						editor.putBoolean("UserInfoCache", false);
						editor.commit();
		   				toActivityEvent();
		   			}else getServerStateCode(jsonModel.state, null);
		   			pd.dismiss();
				}catch(Exception e){   e.printStackTrace();   }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
			}
		});
		
		mRequestQueue.add(jr);		
	}
	
	/**  跳转到其他页面  */
	private void toActivityEvent(){
		// 0 continues registration to the private-info screen, passing along the password and
		// fromPage. 1 and 2 refresh PrivateInfoAct and MoreOperateGridViewAct, and 3 refreshes
		// MoreBusinessCardAct and MoreOperateGridViewAct; a refresh happens only when that screen
		// is registered in CommonValues.mapActivity. Any other value shows nothing and keeps this
		// screen open.
		switch(fromPage){			
		case 0:			
			ToastControl.showToast(getApplicationContext(), "提交成功，请完善个人信息", CommonValues.ToastShowTime);
			Intent intent = new Intent(getApplicationContext(), VerifyMemberPrivateInfoActivity.class);
			intent.putExtra("password", password);
			intent.putExtra("fromPage", fromPage);
			startActivity(intent);
			finish();
			break;
		case 1:	
			ToastControl.showToast(getApplicationContext(),"提交成功", CommonValues.ToastShowTime);
			// The map holds live activity instances under string keys, and an absent key is
			// skipped.
			if(CommonValues.mapActivity.get("PrivateInfoAct") != null)
				((PrivateInfoAct)CommonValues.mapActivity.get("PrivateInfoAct")).refreshInfo();
			if(CommonValues.mapActivity.get("MoreOperateGridViewAct") != null)
				((MoreOperateGridViewAct)CommonValues.mapActivity.get("MoreOperateGridViewAct")).getOneUserPrivateInfo();
			finish();
			break;
		case 2:	
			ToastControl.showToast(getApplicationContext(),"提交成功", CommonValues.ToastShowTime);
			if(CommonValues.mapActivity.get("PrivateInfoAct") != null)
				((PrivateInfoAct)CommonValues.mapActivity.get("PrivateInfoAct")).refreshInfo();
			if(CommonValues.mapActivity.get("MoreOperateGridViewAct") != null)
				((MoreOperateGridViewAct)CommonValues.mapActivity.get("MoreOperateGridViewAct")).getOneUserPrivateInfo();
			finish();
			break;
		case 3:		
			ToastControl.showToast(getApplicationContext(),"提交成功", CommonValues.ToastShowTime);
			if(CommonValues.mapActivity.get("MoreBusinessCardAct") != null)
				((MoreBusinessCardAct)CommonValues.mapActivity.get("MoreBusinessCardAct")).refre();
			if(CommonValues.mapActivity.get("MoreOperateGridViewAct") != null)
				((MoreOperateGridViewAct)CommonValues.mapActivity.get("MoreOperateGridViewAct")).getOneUserPrivateInfo();
			finish();
			break;
		}
	}
	
	/** 获取商务卡信息 */
	private void getMyBusinessCardInfo() {
		// ReadUserPhone is the user's own phone, so the query reads the user's own card.
		pd = ProgressDialog.show(this, "", "正在查询,请稍后...");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("ReadUserPhone", CommonValues.UserPhone);
		JSONObject jsonObject = new JSONObject(map);
		
		String httpUrl = CommonValues.AppUrl + "User/GetOneUserBusinessCardInfo";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response){
			   	try{   		
			   		java.lang.reflect.Type listType = new TypeToken<CompanyInfoJsonModel>(){}.getType();
		   			CompanyInfoJsonModel jsonModel = gson.fromJson(response.toString(), listType);
		   			// Stored before the state check, so the response becomes the baseline even
		   			// when the state is not 100.
		   			info = jsonModel;
		   			if(jsonModel.state == 100)   setViewsData(jsonModel);
			   		else getServerStateCode(jsonModel.state, null);
		   			pd.dismiss();
				}catch(Exception e){   e.printStackTrace();   }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
			}
		});
		
		mRequestQueue.add(jr); 
	}
	
	//点击返回按钮
	public void returnBack(View v) {
		toLogin();
	}	
	
	/**系统返回按钮  */
	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Only the back key calls toLogin. False is returned for every key, so the event is
		   // reported as not handled.
		   if(keyCode == KeyEvent.KEYCODE_BACK)
			   toLogin();
		   return false;
	}
	
	private void toLogin() {
		// Only the registration flow (0) returns to the login screen; every other flow just closes
		// this screen.
		if(fromPage == 0){
			Intent intent = new Intent(getApplicationContext(), UserLoginAct.class);
			startActivity(intent);
			finish();
		}else finish();
	}

}
