/*
 * Shows one shop's details and its current discounts, and lets the user claim a discount code,
 * collect the shop, book an appointment, start a payment, or scan the shop's QR code. Shop data
 * either comes in the launching Intent or is fetched by GetOneShopTask. PullFromStartTask fetches
 * the discount list, fills the shared list on a worker thread and posts it through the Handler, so
 * handleMessage and loadData update the adapter on the main thread. Each task that posts JSON
 * sends the stored phone and token to a path under CommonValues.AppUrl, writes the reply's state
 * and errorInfo into shared fields, and returns state, or 999 on any exception. onPostExecute
 * treats 100 as success (the discount-code task also accepts 501 and 502) and hands other codes to
 * getServerStateCode.
 */
package com.torbenor.hsh.HuiLife;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.CaptureActivity;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.OneShopJCHDisListAdapter;
import com.torbenor.hsh.common.AES;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.OneShopJCHDisListInfo;
import com.torbenor.hsh.moreOper.PrivateInfoAct;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the pull-to-refresh listener, the row-click listener and the Handler
 * callback, so refreshes, taps and list-loaded messages all land in its own methods.
 */
public class OneShopJCHAct extends BaseUIActivity implements
		OnRefreshListener<ListView>, OnItemClickListener, Callback {
	private RelativeLayout layout_disContent;
	private RelativeLayout layout_peInfo;
	private TextView tv_shopName;
	private TextView tv_perCaptia;
	private TextView tv_openTime;
	private TextView tv_description;
	private TextView tv_address;
	private TextView tv_tel;
	private TextView tv_peInfo;
	private ImageView iv_shopPic;
	private ProgressBar pb_Progress;
	private PullToRefreshListView lvRecords;
	private TextView tv_appointment;
	private TextView tv_scanLabel;
	private PullFromStartTask pullFromStartTask = null;
	private Handler handler;
	/**
	 * Discount rows as PullFromStartTask parses them; onItemClick indexes this list rather than
	 * the adapter. It is cleared before each reload and cast to ArrayList when bundled, so it must
	 * stay an ArrayList.
	 */
	private List<OneShopJCHDisListInfo> list = new ArrayList<OneShopJCHDisListInfo>();
	/**
	 * Bundle keys; handleMessage picks one by message code, and loadData compares the key by
	 * reference against newLogBundleKey, which holds because both sides use these same string
	 * constants.
	 */
	private final String newLogBundleKey = "newLogs";
	private final String addLogBundleKey = "addLogs";
	private OneShopJCHDisListAdapter adapter;
	private JSONArray getShopJinCaiHuiDisJSONArray;
	// 判断返回状态
	private int state = 0;
	/**
	 * Text of the last reply's errorInfo, overwritten by every task and passed to
	 * getServerStateCode on failure; if a task fails before reading its reply, this keeps the
	 * previous task's text or this default.
	 */
	private String errorInfo = "数据返回失败,请检查";
	/**
	 * Number of discounts in the last successful list reply; it is only set on state 100, so a
	 * failed reload keeps the earlier count. loadData skips the adapter update when it is 0 unless
	 * state is 601.
	 */
	private int returnLength = 0;
	private int perCapita;
	private int classify;
	private String shopName;
	private String address;
	private String description;
	private String tel;
	private String openTime;
	private String region;
	private String picURL;
	private String productURL;
	private String peInfo;
	/**
	 * 0 hides the peInfo block; any other value shows it with the peInfo text.
	 */
	private int showPE;
	/**
	 * Set by CheckUserApproveStateTask only on state 100; its onPostExecute branches on 2, on 0 or
	 * 3, and on anything else.
	 */
	private int approveState = 0;
	private CheckUserApproveStateTask checkUserApproveStateTask = null;
	private ShowImageTask showImageTask = null;
	/*** 获取其中一家商家的优惠证据 **/
	private GetOneShopDisEvidTask getOneShopDisEvidTask = null;
	/**
	 * Current and earlier codes from the last GetOneShopDisEvidTask reply, shown in its dialog;
	 * the copy handler reads evidence at tap time.
	 */
	private String evidence = "";
	private String oldEvidence = "";
	/**
	 * Row last tapped; its discount id and maximum count are copied into disId and maxEvidNum
	 * before the request starts, so the task reads plain fields instead of the row.
	 */
	private OneShopJCHDisListInfo crd;
	/**
	 * Remaining count from the code reply, combined with maxEvidNum to build the dialog title.
	 */
	private int leftNum = 0;
	private int maxEvidNum = 0;
	private int disId = 0;
	/**** 标识数据来源 **/
	private int fromPlace = 0;
	/*** 获取其中一家商家的具体内容 **/
	private GetOneShopTask getOneShopTask = null;
	/**
	 * From the shopId extra, 0 if absent; every shop request sends it, and the decrypted QR text
	 * must equal it.
	 */
	private int shopId;
	/**** 收藏商家 **/
	private MyCollectTask myCollectTask = null;
	/**** 记录扫描商家二维码 **/
	private RecordScanQRTask recordScanQRTask = null;
	/*** 商家预约 **/
	private CreateShopAppointmentTask createShopAppointmentTask = null;
	/**
	 * Filled from the appointment dialog just before CreateShopAppointmentTask starts, which reads
	 * them on its worker thread.
	 */
	private String aptPhone = "";
	private String aptComment = "";
	/**
	 * Filled by RecordScanQRTask on success and passed on to ShowMyMemberCardAct.
	 */
	private String memberId;
	private int memberLevel = 0;
	private String userName;

	/**
	 * Binds the views, reads the shop id and source flag, fills or fetches the shop header, wires
	 * the phone and scan labels, then starts loading the discount list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_shop_jincaihui);
		tv_shopName = (TextView) findViewById(R.id.tv_shopName);
		tv_perCaptia = (TextView) findViewById(R.id.tv_perCaptia);
		tv_openTime = (TextView) findViewById(R.id.tv_openTime);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_scanLabel = (TextView) findViewById(R.id.tv_scanLabel);
		iv_shopPic = (ImageView) findViewById(R.id.iv_shopPic);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		layout_disContent = (RelativeLayout) findViewById(R.id.layout_disContent);
		layout_peInfo = (RelativeLayout) findViewById(R.id.layout_peInfo);
		tv_peInfo = (TextView) findViewById(R.id.tv_peInfo);
		tv_appointment = (TextView) findViewById(R.id.tv_appointment);
		Intent intent = getIntent();
		shopId = intent.getIntExtra("shopId", 0);
		fromPlace = intent.getIntExtra("FromPlace", 0);
		// FromPlace 0 means the Intent carries the whole shop record. 1 means only shopId is
		// known, so GetOneShopTask fetches the rest while pb_Progress is shown. Any other value
		// leaves the header as the layout defines it.
		switch (fromPlace) {
		case 0:
			perCapita = intent.getIntExtra("perCapita", 0);
			classify = intent.getIntExtra("classify", 0);
			shopName = intent.getStringExtra("shopName");
			address = intent.getStringExtra("address");
			description = intent.getStringExtra("description");
			tel = intent.getStringExtra("tel");
			openTime = intent.getStringExtra("openTime");
			region = intent.getStringExtra("region");
			picURL = intent.getStringExtra("picURL");
			productURL = intent.getStringExtra("productURL");
			peInfo = intent.getStringExtra("peInfo");
			showPE = intent.getIntExtra("showPE", 0);
			if (picURL.startsWith("http://")) {
				showImageTask = new ShowImageTask();
				showImageTask.execute(picURL);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 halves each side, so a 400x300 file decodes as 200x150 and uses a
				// quarter of the memory.
				options.inSampleSize = 2;
				// A picture the list could not fetch has no file, or an empty one; decodeFile then
				// gives null and the layout's picture stays.
				Bitmap bm = BitmapFactory.decodeFile(picURL, options);
				if (bm != null) {
					iv_shopPic.setImageBitmap(imageToRoundCorner(bm, 5));
				}
			}
			tv_shopName.setText(shopName);
			// A per-capita amount of 0 or less hides the line instead of showing a zero price;
			// with 80 it shows the label, 80 and the per-person suffix.
			if(perCapita>0){
				tv_perCaptia.setVisibility(View.VISIBLE);
				tv_perCaptia.setText("人均消费:" + String.valueOf(perCapita) + "/人");
			}else{
				tv_perCaptia.setVisibility(View.GONE);
			}
			tv_openTime.setText("营业时间:" + openTime);
			tv_description.setText(description);
			tv_address.setText("地址:" + address);
			tv_tel.setText("电话:" + tel);
			if (showPE == 0) {
				layout_peInfo.setVisibility(View.GONE);
			} else {
				layout_peInfo.setVisibility(View.VISIBLE);
				tv_peInfo.setText(peInfo);
			}
			break;
		case 1:
			pb_Progress.setVisibility(View.VISIBLE);
			getOneShopTask = new GetOneShopTask();
			getOneShopTask.execute((Void) null);
			break;
		default:
			break;
		}
		// The listener reads tel when tapped, so in the fetch case it dials the number
		// GetOneShopTask stored later, not the value tel held here.
		tv_tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Call(tel);
			}
		});
		tv_scanLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(OneShopJCHAct.this,
						CaptureActivity.class);
				// Request code 0; onActivityResult does not check the code and acts on any
				// RESULT_OK result.
				startActivityForResult(openCameraIntent, 0);
			}
		});
		getLocalUserInfo();
		initNoteList();
		// The Handler is created on the main thread, so PullFromStartTask's messages reach
		// handleMessage on that thread, where views may be changed.
		handler = new Handler(this);
	}

	/**
	 * Sets the list to refresh from the top, gives the adapter its own empty list, and starts the
	 * first load the same way pullFromStart does.
	 */
	private void initNoteList() {
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		lvRecords.setMode(Mode.PULL_FROM_START);
		lvRecords.setOnRefreshListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		List<OneShopJCHDisListInfo> notelist = new ArrayList<OneShopJCHDisListInfo>();
		adapter = new OneShopJCHDisListAdapter(getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		setProgressBarIndeterminateVisibility(true);
		list.clear();
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	/**
	 * list is cleared before the task starts, so the parsed rows replace the old ones instead of
	 * adding to them.
	 */
	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		list.clear();
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	private void pullFromEnd() {
	}

	/**
	 * Called by the list when the user pulls; the current mode decides whether to reload from the
	 * start.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			pullFromStart();
			break;
		case PULL_FROM_END:
			pullFromEnd();
			break;
		default:
			break;
		}

	}

	/**
	 * Receives the result PullFromStartTask posts; the message code selects which Bundle key
	 * loadData reads. Returning false lets the Handler also run its own handleMessage, which does
	 * nothing by default.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.string.pull_from_end_loadMsg:
			loadData(addLogBundleKey, msg);
			break;
		case R.string.pull_from_start_loadMsg:
			loadData(newLogBundleKey, msg);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Resizes the discount container to fit the rows, then either just ends the refresh when
	 * nothing came back or hands the received rows to the adapter.
	 */
	private void loadData(String key, Message msg) {
		ViewGroup.LayoutParams pp = layout_disContent.getLayoutParams();
		// Each row gets 230 pixels, so 4 discounts make the container 920 tall, and an empty list
		// collapses it to 0.
		pp.height = list.size() * 230;
		layout_disContent.setLayoutParams(pp);
		// Example: returnLength 0 and state 100 only end the refresh; returnLength 0 with state
		// 601, or returnLength 3, go on to read the bundle.
		if (returnLength == 0 && state != 601) {
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		} else {
			Bundle bundle = msg.getData();
			List<OneShopJCHDisListInfo> lst = bundle
					.getParcelableArrayList(key);
			// With the start key the rows replace the adapter's records and notify the view; the
			// other key appends them through addLogs.
			if (key == newLogBundleKey) {
				adapter.setRecords(lst);
				adapter.notifyDataSetChanged();
			} else {
				adapter.addLogs(lst);
			}
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		}
	}

	/**
	 * Fetches the shop's current discounts and appends each parsed row to list, then posts the
	 * whole list to the Handler. The UI thread updates the adapter there, and onPostExecute only
	 * reports failures.
	 */
	private class PullFromStartTask extends
			AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			Message handlerMessage = new Message();
			// The message code is a string resource id, used only to tell load kinds apart in
			// handleMessage.
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "Shop/GetJCHOneShopEffDis");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("ShopId", shopId);

				// The JSON goes out as a UTF-8 body with content type application/json, the same
				// request shape every JSON task here uses.
				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);

				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				// Rows are parsed only on state 100. On other codes the message is still sent,
				// carrying the list pullFromStart emptied, and loadData sees the new state.
				if (state == 100) {
					// getEffDisInfo arrives as a string and is parsed a second time as a JSON
					// array.
					getShopJinCaiHuiDisJSONArray = new JSONArray(
							result.getString("getEffDisInfo"));

					// A missing key or wrong type in any element throws and ends in the catch with
					// state 999; no message is posted then.
					for (int i = 0; i < getShopJinCaiHuiDisJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getShopJinCaiHuiDisJSONArray
								.get(i);
						OneShopJCHDisListInfo oneNewsList = new OneShopJCHDisListInfo();
						oneNewsList.setContent(eachNewsListInfo
								.getString("content"));
						oneNewsList.setDisId(eachNewsListInfo.getInt("id"));
						oneNewsList.setShopId(eachNewsListInfo.getInt("shopId"));
						oneNewsList.setStartDate(eachNewsListInfo
								.getString("startDate"));
						oneNewsList.setEndDate(eachNewsListInfo
								.getString("endDate"));
						oneNewsList.setHasEvidence(eachNewsListInfo
								.getInt("hasEvidence"));
						oneNewsList.setEvidMaxNum(eachNewsListInfo
								.getInt("evidMaxNum"));
						list.add(oneNewsList);
					}
					returnLength = getShopJinCaiHuiDisJSONArray.length();
				}
				Bundle bundle = new Bundle();
				// The cast holds because list is created as an ArrayList.
				bundle.putParcelableArrayList(newLogBundleKey,
						(ArrayList<OneShopJCHDisListInfo>) list);
				handlerMessage.setData(bundle);
				handler.sendMessage(handlerMessage);
			} catch (Exception e) {
				// Any failure in building, sending or parsing becomes state 999.
				state = 999;
			}
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			setProgressBarIndeterminateVisibility(false);
			pullFromStartTask = null;
			// Success needs nothing here, since the rows were already delivered through the
			// Handler.
			if (state != 100) {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			pullFromStartTask = null;
		}
	}

	/**
	 * Downloads the shop picture. It returns null when the connection or read fails, or when the
	 * data is no picture; the shop then keeps the picture of its layout.
	 */
	private class ShowImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			try {
				myFileUrl = new URL(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection is released whether or not the read succeeded.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return bitmap;
		}

		/**
		 * Runs on the main thread, so it may set the view; the bitmap goes through
		 * imageToRoundCorner with 5, as on the local-file path.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			showImageTask = null;
			if (result != null) {
				Bitmap bitmap = imageToRoundCorner(result, 5);
				iv_shopPic.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onCancelled() {
			showImageTask = null;
		}
	}

	/**
	 * Only rows whose hasEvidence is 1 request a discount code; taps on other rows do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position runs one ahead of list, so position 1 reads index 0. Position 0 gives index
			// -1, which throws, and the empty catch swallows it with any other error.
			crd = list.get(position - 1);
			if (crd.getHasEvidence() == 1) {
				// 具有优惠
				maxEvidNum = crd.getEvidMaxNum();
				disId = crd.getDisId();
				pb_Progress.setVisibility(View.VISIBLE);
				getOneShopDisEvidTask = new GetOneShopDisEvidTask();
				getOneShopDisEvidTask.execute((Void) null);
			}
		} catch (Exception e) {

		}
	}

	public void returnBack(View v) {
		finish();
	}

	/**
	 * Passes on whatever productURL holds at tap time, from the Intent or from GetOneShopTask.
	 */
	public void moreShopInfo(View v) {
		Intent intent = new Intent(getApplicationContext(),
				OneShopJCHProductIntroAct.class);
		intent.putExtra("productURL", productURL);
		startActivity(intent);
	}

	/**
	 * The progress bar shown here is hidden by MyCollectTask's onPostExecute.
	 */
	public void shopCollect(View v) {
		pb_Progress.setVisibility(View.VISIBLE);
		myCollectTask = new MyCollectTask();
		myCollectTask.execute((Void) null);
	}

	/**
	 * The payment dialog is chosen only after the server reports the user's approval state.
	 */
	public void payMoney(View v) {
		checkUserApproveStateTask = new CheckUserApproveStateTask();
		checkUserApproveStateTask.execute((Void) null);
	}

	/**
	 * Reads approveState from the server and opens the dialog that matches it.
	 */
	private class CheckUserApproveStateTask extends
			AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/CheckUserApproveState");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);

				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);

				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
				// approveState changes only on state 100, and onPostExecute reads it only in that
				// case.
				if (state == 100) {
					approveState = result.getInt("approveState");
				}
			} catch (Exception e) {
				state = 999;
			}
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			checkUserApproveStateTask = null;
			if (state == 100) {
				// 2 opens the amount dialog, 0 or 3 open a prompt that leads to PrivateInfoAct,
				// and any other value only shows a toast.
				if (approveState == 2) {
					View view = getLayoutInflater().inflate(
							R.layout.dialog_pay_input_money, null);
					TextView tv_title = (TextView) view
							.findViewById(R.id.tv_title);
					final EditText et_money = (EditText) view
							.findViewById(R.id.et_money);
					Button bt_ensure = (Button) view
							.findViewById(R.id.bt_ensure);
					Button bt_cancel = (Button) view
							.findViewById(R.id.bt_cancel);
					final MyDialogControl builder = new MyDialogControl(
							OneShopJCHAct.this, 0, 0, view,
							R.style.dialog_update);
					tv_title.setText("输入消费金额(元)");
					bt_ensure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								hideKeyboard(v);
								// Double.parseDouble throws on empty or non-numeric text, and the
								// catch turns that into a format toast. Example: 12.5 opens
								// GeneralPayMoneyQRAct with money 12.5, while 0 or -3 show the
								// positive-amount toast.
								double money = Double.parseDouble(et_money
										.getText().toString());
								if (money <= 0) {
									// 金额必须大于0
									ToastControl.showToast(
											getApplicationContext(),
											"请输入大于0的金额",
											CommonValues.ToastShowTime);
								} else {
									Intent intent = new Intent(
											getApplicationContext(),
											GeneralPayMoneyQRAct.class);
									intent.putExtra("money", money);
									intent.putExtra("shopId", shopId);
									intent.putExtra("address", address);
									startActivity(intent);
								}
							} catch (Exception ex) {
								ToastControl.showToast(getApplicationContext(),
										"请输入正确格式的金额",
										CommonValues.ToastShowTime);
							}
							// The dialog closes after every confirm tap, whether or not the amount
							// was accepted.
							builder.cancel();
						}
					});
					builder.show();
					bt_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.cancel();
						}
					});
				} else if (approveState == 0 || approveState == 3) {
					View view = getLayoutInflater().inflate(
							R.layout.dialog_update, null);
					TextView tv_title = (TextView) view
							.findViewById(R.id.tv_title);
					TextView tv_content = (TextView) view
							.findViewById(R.id.tv_content);
					Button bt_ensure = (Button) view
							.findViewById(R.id.bt_ensure);
					Button bt_cancel = (Button) view
							.findViewById(R.id.bt_cancel);
					final MyDialogControl builder = new MyDialogControl(
							OneShopJCHAct.this, 0, 0, view,
							R.style.dialog_update);
					tv_title.setText("审核提示");
					tv_content.setText("您的账号尚未审核，不能使用此功能。点击确定现在去审核。");
					bt_ensure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(
										getApplicationContext(),
										PrivateInfoAct.class);
								startActivity(intent);
							} catch (Exception ex) {

							}
							builder.cancel();
						}
					});
					builder.show();
					bt_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.cancel();
						}
					});
				} else {
					ToastControl.showToast(getApplicationContext(),
							"您的账号正在审核中不能操作，请耐心等待",
							CommonValues.ToastShowTime);
				}
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			checkUserApproveStateTask = null;
		}
	}

	/**
	 * Asks the server for a code for the tapped discount, sending shopId, disId and maxEvidNum;
	 * the reply's codes and remaining count go into fields for the dialog.
	 */
	private class GetOneShopDisEvidTask extends
			AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "Shop/GetOneShopDisEvid");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("ShopId", shopId);
				jsonObject.put("DisId", disId);
				jsonObject.put("EvidMaxNum", maxEvidNum);

				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);

				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
				// Read for every reply state; if a reply lacks them, the exception replaces its
				// state with 999 while the errorInfo read above is kept.
				evidence = result.getString("curEvidence");
				oldEvidence = result.getString("oldEvidence");
				leftNum = result.getInt("leftNum");
			} catch (Exception e) {
				state = 999;
			}
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			getOneShopDisEvidTask = null;
			pb_Progress.setVisibility(View.GONE);
			// States 100, 501 and 502 all open the code dialog; any other state goes to
			// getServerStateCode.
			if (state == 100
					|| state == 501
					|| state == 502) {
				View view = getLayoutInflater().inflate(
						R.layout.dialog_get_evidence, null);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				final TextView tv_newEvid = (TextView) view
						.findViewById(R.id.tv_newEvid);
				TextView tv_oldEvid = (TextView) view
						.findViewById(R.id.tv_oldEvid);
				Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				final MyDialogControl builder = new MyDialogControl(
						OneShopJCHAct.this, 0, 0, view, R.style.dialog_update);
				// The title shows used over maximum: with maxEvidNum 5 and leftNum 2 it reads 3/5.
				tv_title.setText("领取次数     "
						+ String.valueOf(maxEvidNum - leftNum) + "/"
						+ String.valueOf(maxEvidNum));
				tv_newEvid.setText(evidence);
				tv_oldEvid.setText(oldEvidence);
				// Tapping the new code copies it with a label prefix and confirms with a toast;
				// the dialog stays open.
				tv_newEvid.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						copyText("优惠码:" + evidence);
						ToastControl.showToast(getApplicationContext(), "复制成功",
								CommonValues.ToastShowTime);
					}
				});
				// Both buttons only close the dialog.
				bt_ensure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.cancel();
					}
				});
				bt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.cancel();
					}
				});
				builder.show();
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			getOneShopDisEvidTask = null;
		}
	}

	/**
	 * Fetches the shop header for the FromPlace 1 case; the fields are written on the worker
	 * thread and read back in onPostExecute on the main thread.
	 */
	private class GetOneShopTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "ClickPush/GetOneShop");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("ShopId", shopId);
				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
				if (state == 100) {
					perCapita = result.getInt("perCapita");
					classify = result.getInt("classify");
					shopName = result.getString("shopName");
					address = result.getString("address");
					description = result.getString("shopDescription");
					tel = result.getString("tel");
					openTime = result.getString("openTime");
					region = result.getString("region");
					picURL = result.getString("picURL");
					productURL = result.getString("productURL");
					showPE = result.getInt("showPE");
					// peInfo is read only when showPE is non-zero, and set empty otherwise.
					if (showPE == 0) {
						peInfo = "";
					} else {
						peInfo = result.getString("peInfo");
					}
				}
			} catch (Exception e) {
				state = 999;
			}
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			getOneShopTask = null;
			pb_Progress.setVisibility(View.GONE);
			if (state == 100) {
				tv_shopName.setText(shopName);
				// Unlike the Intent path, the per-capita line is set even for 0, and its
				// visibility is left as it was.
				tv_perCaptia.setText("人均消费:" + String.valueOf(perCapita) + "/人");
				tv_openTime.setText("营业时间:" + openTime);
				tv_description.setText(description);
				tv_address.setText("地址:" + address);
				tv_tel.setText("电话:" + tel);
				if (showPE == 0) {
					layout_peInfo.setVisibility(View.GONE);
				} else {
					layout_peInfo.setVisibility(View.VISIBLE);
					tv_peInfo.setText(peInfo);
				}
				if (picURL.startsWith("http://")) {
					showImageTask = new ShowImageTask();
					showImageTask.execute(picURL);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap bm = imageToRoundCorner(
							BitmapFactory.decodeFile(picURL, options), 5);
					iv_shopPic.setImageBitmap(bm);
				}
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			getOneShopTask = null;
		}
	}

	/**
	 * Opens a form prefilled with the stored phone; on confirm both fields must be non-empty
	 * before CreateShopAppointmentTask starts.
	 */
	public void myAppointment(View v) {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_shop_appointment, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final EditText et_userPhone = (EditText) view
				.findViewById(R.id.et_userPhone);
		final EditText et_comment = (EditText) view
				.findViewById(R.id.et_comment);
		Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		final MyDialogControl builder = new MyDialogControl(OneShopJCHAct.this,
				0, 0, view, R.style.dialog_update);
		tv_title.setText("填写预约信息");
		et_userPhone.setText(CommonValues.UserPhone);
		et_comment.setHint("请输入预约备注，如果此项优惠需要优惠码，请输入优惠码");
		bt_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					hideKeyboard(v);
					// Kept in fields because the task reads them on its worker thread after this
					// click returns.
					aptPhone = et_userPhone.getText().toString();
					aptComment = et_comment.getText().toString();
					if (aptPhone.length() == 0 || aptComment.length() == 0) {
						ToastControl.showToast(getApplicationContext(),
								"手机号以及备注不能为空",
								CommonValues.ToastShowTime);
					} else {
						pb_Progress.setVisibility(View.VISIBLE);
						createShopAppointmentTask = new CreateShopAppointmentTask();
						createShopAppointmentTask.execute((Void) null);
					}
				} catch (Exception ex) {
					ToastControl.showToast(getApplicationContext(),
							"请输入正确格式的数据",
							CommonValues.ToastShowTime);
				}
				// The dialog closes after confirm even when the check failed, so the user must
				// open it again to retry.
				builder.cancel();
			}
		});
		builder.show();
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the dialog goes away.
				hideKeyboard(v);
				builder.cancel();
			}
		});
	}

	/**
	 * Sends CollectType 1 with shopId as CollectionId; success shows a toast.
	 */
	private class MyCollectTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/CollectOneItem");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("CollectType", 1);
				jsonObject.put("CollectionId", shopId);

				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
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
			myCollectTask = null;
			pb_Progress.setVisibility(View.GONE);
			if (state == 100) {
				ToastControl.showToast(getApplicationContext(), "收藏成功",
						CommonValues.ToastShowTime);
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			myCollectTask = null;
		}
	}

	/**
	 * Handles the scanner result for any request code. On RESULT_OK the text before the first
	 * colon is decrypted and must equal the shop id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("RESULT");
			try {
				AES aes = new AES();
				// Example: for a result X:Y only X is decrypted; if it decrypts to 42 and shopId
				// is 42 the scan is recorded, and any other text gives the mismatch toast.
				String[] getShopData = scanResult.split(":");
				String getShopInfo = aes.decrypt(getShopData[0]);
				if (String.valueOf(shopId).equals(getShopInfo)) {
					recordScanQRTask = new RecordScanQRTask();
					recordScanQRTask.execute((Void) null);
				} else {
					ToastControl.showToast(getApplicationContext(),
							"商家信息不符，请进入当前商家的页面进行扫描",
							CommonValues.ToastShowTime);
				}
			} catch (Exception ex) {
				// Any exception while splitting or decrypting counts as an invalid code.
				ToastControl.showToast(getApplicationContext(), "无效的二维码",
						CommonValues.ToastShowTime);
			}
		}
	}

	/**
	 * Records the scan for this shop; on 100 the reply's member data opens ShowMyMemberCardAct.
	 */
	private class RecordScanQRTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "Shop/ScanShopQR");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("ShopId", shopId);

				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);

				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
				// The member fields are read only on 100, so onPostExecute uses them only in that
				// case.
				if (state == 100) {
					memberId = result.getString("memberId");
					memberLevel = result.getInt("memberLevel");
					userName = result.getString("userName");
				}
			} catch (Exception e) {
				state = 999;
			}
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			recordScanQRTask = null;
			if (state == 100) {
				Intent intent = new Intent(getApplicationContext(),
						ShowMyMemberCardAct.class);
				intent.putExtra("memberId", memberId);
				intent.putExtra("memberLevel", memberLevel);
				intent.putExtra("userName", userName);
				startActivity(intent);
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			recordScanQRTask = null;
		}
	}

	/**
	 * Sends the phone and comment taken from the appointment dialog along with shopId; the
	 * progress bar shown by the dialog's confirm handler is hidden when the task ends.
	 */
	private class CreateShopAppointmentTask extends
			AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "Shop/CreateShopAppointment");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("AptPhone", aptPhone);
				jsonObject.put("ShopId", shopId);
				jsonObject.put("Comment", aptComment);

				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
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
			createShopAppointmentTask = null;
			pb_Progress.setVisibility(View.GONE);
			if (state == 100) {
				ToastControl.showToast(getApplicationContext(), "预约成功",
						CommonValues.ToastShowTime);
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			createShopAppointmentTask = null;
		}
	}
}
