/*
 * Shows the user's own business card. It reads the card from a single locally stored row when the
 * UserInfoCache preference allows; otherwise GetMyBusinessCardInfoTask fetches it from the server
 * and replaces that local row. The screen also opens a QR view of the card and a scanner whose
 * result is decrypted into a friend's phone and id. AddUserBusinessCardTask then asks the server
 * to add that card using this user's card id. The card fields, state and errorInfo are written by
 * the background tasks and read by the UI-thread callbacks.
 */
package com.torbenor.hsh.moreOper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenor.hsh.CaptureActivity;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberCompanyInfoActivity;
import com.torbenor.hsh.common.AES;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.ToastControl;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 我的名片
 */
public class MoreBusinessCardAct extends BaseUIActivity {
	/**
	 * Static reference set in onCreate, giving code outside this class a way to reach the running
	 * instance.
	 */
	public static MoreBusinessCardAct instance_MoreBusinessCardAct = null;
	private ProgressBar pb_Progress;
	private TextView tv_companyName;
	private TextView tv_userName;
	private TextView tv_position;
	private TextView tv_tel;
	private TextView tv_email;
	private TextView tv_address;
	private TextView tv_companyTel;
	private ImageView iv_editBusCard;
	private GetMyBusinessCardInfoTask getMyBusinessCardInfoTask = null;
	private int approveState = 2;
	private int state = 0;
	/**
	 * Default message, kept when a request throws before the server's errorInfo is read.
	 */
	private String errorInfo = "数据返回失败,请检查";
	private String memberId = "";
	private String userName = "";
	private String companyName = "";
	private String position = "";
	private String cardPhone = "";
	private String cardLandLine = "";
	private String cardEmail = "";
	private String companyAddress = "";
	/**
	 * Card id from the local row or the server. It stays 0 until one of them loads, and whatever
	 * it holds is sent by AddUserBusinessCardTask.
	 */
	private int myCardId = 0;

	private AddUserBusinessCardTask addUserBusinessCardTask = null;
	// 好友手机号
	private String guestMemberPhone = "";
	// 好友ID
	private String guestMemberId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_business_card);
		instance_MoreBusinessCardAct = MoreBusinessCardAct.this;
		// Registered under a fixed key that onDestroy removes again.
		CommonValues.mapActivity.put("MoreBusinessCardAct", this);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		tv_companyName = (TextView) findViewById(R.id.tv_companyName);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_companyTel = (TextView) findViewById(R.id.tv_companyTel);
		iv_editBusCard=(ImageView)findViewById(R.id.iv_editBusCard);
		iv_editBusCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(), VerifyMemberCompanyInfoActivity.class);
				intent.putExtra("fromPage",3);
				startActivity(intent);
			}
		});
		refreshInfo();
	}

	/**
	 * 刷新信息
	 */
	public void refreshInfo() {
		CommonValues.appSharedPrefs = getSharedPreferences(
				"HuiShengHuo", MODE_PRIVATE);
		// A missing UserInfoCache key counts as true, so the stored row is used whenever one
		// exists and the flag was never written.
		boolean cache = CommonValues.appSharedPrefs.getBoolean("UserInfoCache",
				true);
		Cursor cursor = getUserInfo();
		// The stored row is used only when exactly one row exists and the cache flag is set. Zero
		// rows, several rows or a false flag all fall through to a server request; for example, a
		// cursor with 2 rows skips the loop and reloads from the server.
		if (cursor.getCount() == 1 && cache) {
			// With exactly one row the loop runs once, copying each column into the card fields.
			while (cursor.moveToNext()) {
				memberId = cursor.getString(cursor.getColumnIndex("memberId"));
				userName = cursor.getString(cursor.getColumnIndex("userName"));
				companyName = cursor.getString(cursor
						.getColumnIndex("companyName"));
				cardLandLine = cursor.getString(cursor
						.getColumnIndex("cardLandLine"));
				position = cursor.getString(cursor.getColumnIndex("position"));
				cardPhone = cursor
						.getString(cursor.getColumnIndex("cardPhone"));
				cardEmail = cursor
						.getString(cursor.getColumnIndex("cardEmail"));
				companyAddress = cursor.getString(cursor
						.getColumnIndex("companyAddress"));
				myCardId = cursor.getInt(cursor.getColumnIndex("myCardId"));
			}
			cursor.close();
			db.close();

			// The cache path fills the views here; the server path calls setData from
			// onPostExecute instead.
			setData();
		} else {
			getMyBusinessCardInfoTask = new GetMyBusinessCardInfoTask();
			getMyBusinessCardInfoTask.execute((Void) null);

		}

	}

	/**
	 * 刷新数据
	 */
	public void refre() {
		// Always asks the server, skipping the stored-row and cache-flag check that refreshInfo
		// makes.
		getMyBusinessCardInfoTask = new GetMyBusinessCardInfoTask();
		getMyBusinessCardInfoTask.execute((Void) null);

	}

	// 设置数据
	private void setData() {
		tv_companyName.setText(companyName);
		tv_userName.setText(userName);
		tv_position.setText(position);
		tv_tel.setText(cardPhone);
		tv_companyTel.setText(cardLandLine);
		tv_email.setText(cardEmail);
		tv_address.setText(companyAddress);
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
	 * 生成名片二维码
	 * 
	 * @param v
	 */
	public void generalBSQRImage(View v) {
		// Passes the card fields as they stand; before any load they are empty strings.
		Intent intent = new Intent(getApplicationContext(),
				GeneralBusinessCardQRAct.class);
		intent.putExtra("memberId", memberId);
		intent.putExtra("companyName", companyName);
		intent.putExtra("userName", userName);
		intent.putExtra("position", position);
		intent.putExtra("cardPhone", cardPhone);
		intent.putExtra("cardEmail", cardEmail);
		intent.putExtra("companyAddress", companyAddress);
		startActivity(intent);
	}

	/**
	 * 扫一扫交换名片
	 */
	public void scanBSQRExchangeCard(View v) {
		Intent openCameraIntent = new Intent(MoreBusinessCardAct.this,
				CaptureActivity.class);
		// Request code 0. onActivityResult does not check the code and treats any OK result as a
		// scan.
		startActivityForResult(openCameraIntent, 0);

	}

	/**
	 * 他人的名片
	 */
	public void otherBusinessCard(View v) {
		Intent intent = new Intent(getApplicationContext(),
				CollectBusinessCardsAct.class);
		startActivity(intent);
	}

	/**
	 * 二维码扫描返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// Only the part of the scan text before the first ":" is decrypted; anything after it
			// is ignored.
			String scanResult = bundle.getString("RESULT");
			try {
				AES aes = new AES();
				String getMemberIdInfo = aes.decrypt(scanResult.split(":")[0]);
				// The decrypted text splits on "%" into phone, then member id, so "P%M" yields
				// phone P and id M. Text without "%" throws on index 1 and lands in the catch, as
				// do a null result and a failed decrypt, all shown as the invalid-code toast.
				guestMemberPhone = getMemberIdInfo.split("%")[0];
				guestMemberId = getMemberIdInfo.split("%")[1];
				// The progress bar is shown here because this task has no onPreExecute.
				pb_Progress.setVisibility(View.VISIBLE);
				addUserBusinessCardTask = new AddUserBusinessCardTask();
				addUserBusinessCardTask.execute((Void) null);
			} catch (Exception e) {
				ToastControl.showToast(getApplicationContext(), "无效的二维码",
						CommonValues.ToastShowTime);
			}
		}

	}

	/**
	 * 异步任务-获取我的名片信息
	 */
	private class GetMyBusinessCardInfoTask extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_Progress.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/GetOneUserBusinessCardInfo");

			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				// Requests the user's own card by sending the same phone as both requester and
				// card owner.
				jsonObject.put("ReadUserPhone", CommonValues.UserPhone);
				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				// errorInfo is read before state, so a response missing errorInfo becomes 999 even
				// when its state was present.
				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
				// Only a successful response overwrites the card fields; on failure they keep
				// their previous values.
				if (state == 100) {
					memberId = result.getString("memberId");
					userName = result.getString("userName");
					companyName = result.getString("companyName");
					cardLandLine = result.getString("cardLandLine");
					position = result.getString("position");
					cardPhone = result.getString("cardPhone");
					cardEmail = result.getString("cardEmail");
					companyAddress = result.getString("companyAddress");
					myCardId = result.getInt("cardId");

					// Delete then insert keeps one stored card row, matching the single-row check
					// in refreshInfo; the card id is stored as a string.
					deleteUserInfo();
					insertUserInfo(memberId, "" + myCardId, companyName,
							userName, position, cardPhone, cardLandLine,
							cardEmail, companyAddress);
				}

			} catch (Exception e) {
				e.printStackTrace();
				state = 999;
			}

			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			pb_Progress.setVisibility(View.GONE);
			getMyBusinessCardInfoTask = null;
			if (state == 100) {
				setData();
				pb_Progress.setVisibility(View.GONE);
				// Sets the cache flag so the next refreshInfo can use the stored row.
				// appSharedPrefs must already be assigned, which refreshInfo does in onCreate
				// before any request can run.
				SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
				editor.putBoolean("UserInfoCache", true);
				editor.commit();
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			getMyBusinessCardInfoTask = null;
		}
	}

	/***
	 * 异步任务-添加名片
	 */
	private class AddUserBusinessCardTask extends
			AsyncTask<Void, Void, Integer> {

		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(
					CommonValues.AppUrl+"User/AddUserBusinessCard");

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				// Sends the scanned friend's phone together with this user's card id.
				jsonObject.put("AddUserPhone", guestMemberPhone);
				jsonObject.put("MyCardId", myCardId);
				jsonObject.put("AddPosition", "通过名片扫一扫添加");

				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils
						.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
			} catch (Exception e) {
				state = 999;
			}

			return state;

		}

		@Override
		protected void onPostExecute(final Integer state) {
			pb_Progress.setVisibility(View.GONE);
			addUserBusinessCardTask = null;
			// Success only shows a toast; the card list on this screen is not reloaded.
			if (state == 100) {
				ToastControl.showToast(getApplicationContext(), "名片添加成功",
						CommonValues.ToastShowTime);
			} else {
				getServerStateCode(state, errorInfo);
			}

		}

		@Override
		protected void onCancelled() {
			addUserBusinessCardTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate put under the same key.
		CommonValues.mapActivity.remove("MoreBusinessCardAct");
	}

}
