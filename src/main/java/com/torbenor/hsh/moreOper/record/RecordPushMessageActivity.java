/*
 * Shows the messages already pushed to the user in a pull-to-refresh list, loaded page by page
 * from the GetPushedMessage endpoint. A pull from start or from end starts a PullFromStartTask.
 * The task posts the page number with the stored phone and token, parses the rows off the main
 * thread and hands them to handleMessage through the handler. loadData then appends them to list
 * and refreshes the adapter. The field pullFromStartTask names the one task whose results are
 * accepted, and onPostExecute clears it and rolls pageNum back when a page failed or was empty.
 * Tapping a row opens a detail screen chosen by its push type.
 */
package com.torbenor.hsh.moreOper.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.HuiLife.OneShopJCHAct;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordPushMessageListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.RecordPushMessageListInfo;
import com.torbenor.hsh.industry.OneNewsAct;
import com.torbenor.hsh.livelihood.OneLivelihoodAct;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.product.OneProductAct;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已推送消息
 *
 */
public class RecordPushMessageActivity extends BaseUIActivity implements OnRefreshListener<ListView>,
		OnItemClickListener, Callback {

	//上下拉控件
	private PullToRefreshListView lvRecords;

	/**
	 * Spinner made visible by initNoteList; onPostExecute hides it when the task it accepts
	 * finishes.
	 */
	private ProgressBar pb_Progress;


	/**
	 * Starts empty; loadData fills it from list after each accepted page.
	 */
	private RecordPushMessageListAdapter adapter;

	/**
	 * Created in onCreate on the main thread, so messages sent by the background task are handled
	 * on the main thread, where handleMessage may touch views.
	 */
	private Handler handler;

	private RecordPushMessageListInfo crd;

	/**
	 * The running task, or null when none runs. It is the busy flag checked by pullFromEnd, and
	 * handleMessage and onPostExecute compare against it to drop results from a replaced task.
	 */
	private PullFromStartTask pullFromStartTask = null;

	/**
	 * Bundle key under which the task stores its page; loadData compares keys by reference against
	 * this field to pick the replace path.
	 */
	private final String newLogBundleKey = "newLogs";
	private final String addLogBundleKey = "addLogs";
	/**接口返回数据*/
	private int state = 0;
	/**
	 * Written by the background task with state and read in onPostExecute to report a state other
	 * than 100; 999 marks a request or parsing failure.
	 */
	private String errorInfo = "数据返回失败,请检查";
	/**
	 * Zero-based page sent as PageNum; pullFromStart resets it and pullFromEnd raises it.
	 */
	private int pageNum = 0;
	private JSONArray getJSONArray;
	private List<RecordPushMessageListInfo> list = new ArrayList<RecordPushMessageListInfo>();
	/**
	 * Row count of the last response whose state was 100; other responses leave the previous value
	 * in place.
	 */
	private int returnLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.record_push_message);

		pb_Progress=(ProgressBar) findViewById(R.id.pb_Progress);



		handler = new Handler(this);
		// 获取本地个人信息
		getLocalUserInfo();
		initNoteList();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 获取本地个人信息
		getLocalUserInfo();
	}

	private void initNoteList() {
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		// BOTH enables pull-down for a fresh first page and pull-up for the next page, and
		// onRefresh routes each.
		lvRecords.setMode(Mode.BOTH);
		lvRecords.setOnRefreshListener(this);
		// The click listener goes on the inner ListView, whose positions onItemClick maps back to
		// indices of list.
		lvRecords.getRefreshableView().setOnItemClickListener(this);

		List<RecordPushMessageListInfo> notelist = new ArrayList<RecordPushMessageListInfo>();
		adapter = new RecordPushMessageListAdapter(getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		pb_Progress.setVisibility(View.VISIBLE);
		pullFromStart();
	}

	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		// Each page loaded is appended to this list, so clearing it here makes a pull-down replace
		// the content instead of extending it.
		list.clear();
		pageNum = 0;
		// A task that is still running is not cancelled; replacing the field makes handleMessage
		// and onPostExecute ignore it.
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	private void pullFromEnd() {
		// The list is kept, so the next page is appended to what is already loaded. Example: after
		// pages 0 and 1 the list holds both pages' items. While a task runs, no other page is
		// asked for.
		if (pullFromStartTask != null) return;
		// Raised before the task starts because doInBackground reads pageNum when it builds the
		// request body.
		pageNum++;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			pullFromStart();
			break;

		case PULL_FROM_END:
			pullFromEnd();
			break;

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A task that a later pull from start replaced no longer owns the list.
		if (msg.obj != pullFromStartTask) return false;
		switch (msg.what) {
		case R.string.pull_from_start_loadMsg:
			loadData(newLogBundleKey, msg);
			break;
		case R.string.pull_from_end_loadMsg:
			loadData(addLogBundleKey, msg);
			break;

		}
		return false;
	}

	private void loadData(String key, Message msg) {
		// An empty page shows the no-information toast, hides the title spinner and closes the
		// pull header; rows already shown stay.
		if(returnLength == 0){
			ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), CommonValues.ToastShowTime);
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		}
		else{
			Bundle bundle = msg.getData();
			// Built in doInBackground; it can be empty here after a failure, since returnLength
			// then still holds an earlier count.
			List<RecordPushMessageListInfo> lst = bundle.getParcelableArrayList(key);
			// Example: after pages 0 and 1 with 10 rows each, list holds 20 and setRecords hands
			// all 20 to the adapter.
			list.addAll(lst);
			// Reference comparison holds because every caller passes one of the two final key
			// fields.
			if (key == newLogBundleKey) {
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.addLogs(lst);
			}
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions are offset by one from list indices: position 1 reads list.get(0). An
			// index outside list throws, and the catch only prints it.
			crd = list.get(position - 1);

			// Each push type opens its own detail screen with contentId under a different extra
			// key and FromPlace 1; types other than 1 to 4 open nothing.
			switch (crd.getPushType()) {
			case 1:
				Intent intent = new Intent(getApplicationContext(), OneNewsAct.class);
				intent.putExtra("FromPlace", 1);
				intent.putExtra("IndustryNewsId", crd.getContentId());
				startActivity(intent);
				break;
			case 2:
				Intent intent1 = new Intent(getApplicationContext(), OneShopJCHAct.class);
				intent1.putExtra("FromPlace", 1);
				intent1.putExtra("shopId", crd.getContentId());
				startActivity(intent1);
				break;
			case 3:
				Intent intent2 = new Intent(getApplicationContext(), OneProductAct.class);
				intent2.putExtra("FromPlace", 1);
				intent2.putExtra("ProId", crd.getContentId());
				startActivity(intent2);
				break;
			case 4:
				Intent intent3 = new Intent(getApplicationContext(), OneLivelihoodAct.class);
				intent3.putExtra("FromPlace", 1);
				intent3.putExtra("ActivityId", crd.getContentId());
				// Type 4 also passes collectType "3" and repeats contentId as IndustryNewsId.
				intent3.putExtra("collectType", "3");
				intent3.putExtra("IndustryNewsId", crd.getContentId());
				startActivity(intent3);
				break;
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			Message handlerMessage = new Message();
			// Every page, first or later, uses the pull-from-start code. The handler therefore
			// appends the page to list and replaces the adapter rows with the whole list.
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			// Identifies the sending task for the check in handleMessage.
			handlerMessage.obj = this;
			ArrayList<RecordPushMessageListInfo> page = new ArrayList<RecordPushMessageListInfo>();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "Admin/GetPushedMessage");
			JSONObject jsonObject = new JSONObject();
			try {
				// The JSON body carries UserId, Token and PageNum; UserId is filled from the
				// stored phone number.
				jsonObject.put("UserId",CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("PageNum",pageNum);

				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				// getInt and getString throw when a key is missing, which lands in the catch as
				// state 999.
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				if (state == 100) {
					getJSONArray = new JSONArray(result.getString("pushedMessage"));
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray.get(i);
						RecordPushMessageListInfo oneNewsList = new RecordPushMessageListInfo();
						oneNewsList.setId(eachNewsListInfo.getInt("id"));
						oneNewsList.setTitle(eachNewsListInfo.getString("title"));
						oneNewsList.setPushDescription(eachNewsListInfo.getString("pushDescription"));
						oneNewsList.setPushType(eachNewsListInfo.getInt("pushType"));
						oneNewsList.setContentId(eachNewsListInfo.getInt("contentId"));
						oneNewsList.setPushTime(eachNewsListInfo.getString("opTime"));
						page.add(oneNewsList);
					}
					returnLength= getJSONArray.length();
				}
			}catch (Exception e) {
				// Network, body and JSON errors all end here; rows parsed before the error are
				// dropped, so a partial page is never delivered.
				state =999;
				page.clear();
			}
			// The message is sent even when the request failed, with an empty page.
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(newLogBundleKey,page);
			handlerMessage.setData(bundle);
			// Queued on the main thread before the task's own result, so handleMessage runs while
			// pullFromStartTask still refers to this task.
			handler.sendMessage(handlerMessage);
			return state;
		}

		@Override
		protected void onPostExecute(Integer state) {
			// A task replaced by a newer pull from start leaves the spinner and pageNum to that
			// newer task.
			if (this != pullFromStartTask) return;
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			// Clearing the field lets pullFromEnd start the next page.
			pullFromStartTask = null;
			// A page that failed or came back empty is asked for again by the next pull.
			if ((state != 100 || returnLength == 0) && pageNum > 0) pageNum--;
			if (state != 100) {
				// errorInfo holds the server's text, or its earlier value if the request failed
				// before reading it.
				getServerStateCode(state, errorInfo);
			}

		}

		@Override
		protected void onCancelled() {
			// A cancelled task frees the slot so a later pull can start a new one.
			pullFromStartTask = null;
		}
	}

	/**
	 * 返回事件
	 */
	public void returnBack(View v) {
		finish();
	}
}
