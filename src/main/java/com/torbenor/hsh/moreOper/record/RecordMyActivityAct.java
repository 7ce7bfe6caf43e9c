/*
 * Shows the user's own activity sign-up records in a pull-to-refresh list, loading them page by
 * page from the server and letting a long press cancel a sign-up. Pulling from the top clears the
 * records and starts a PullFromStartTask for page 0, and reaching the last row asks for the next
 * page through the same task type. Each task posts its parsed page to the handler. handleMessage
 * accepts only the message from the task held in pullFromStartTask, and loadData appends that page
 * to list before handing list to the adapter. A long press opens a confirm dialog whose OK button
 * runs CancelMyActivityTask, which marks that row with sign state 3 on success.
 */
package com.torbenor.hsh.moreOper.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordMyActivityListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.RecordMyActivityListInfo;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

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
 * Acts as its own refresh, item-click, last-item and handler callback, so list events and task
 * messages all arrive at this one object on the main thread.
 */
public class RecordMyActivityAct extends BaseUIActivity implements OnRefreshListener<ListView>,OnItemClickListener,
Handler.Callback,OnLastItemVisibleListener{
	private PullToRefreshListView lvRecords;
	private RecordMyActivityListAdapter adapter;
	private PullFromStartTask pullFromStartTask = null;
	private Handler handler;
	/**
	 * Records loaded so far across pages. pullFromStart clears it and loadData appends each
	 * accepted page. An index into it is the list position minus one.
	 */
	private List<RecordMyActivityListInfo> list = new ArrayList<RecordMyActivityListInfo>();
	private RecordMyActivityListInfo crd;
	private final String newLogBundleKey = "newLogs";
	private final String addLogBundleKey = "addLogs";
	private JSONArray getJSONArray;
	/**
	 * Server result code of the latest request from either task. 100 means success, and 999 is set
	 * locally when the request or its parsing throws.
	 */
	private int state = 0;
	/**
	 * Server message passed on with a failing state. The initial text is used only if no response
	 * has supplied one yet.
	 */
	private String errorInfo = "数据返回失败,请检查";
	private int quite = 0;
	private Long time1,time2;
	/**
	 * Zero-based page index sent as PageNum. pullFromStart resets it to 0 and pullFromEnd raises
	 * it.
	 */
	private int pageNum = 0;
	/**
	 * Row count of the latest page parsed with state 100. loadData treats zero as the end of the
	 * data.
	 */
	private int returnLength = 0;
	private String keyWords = "";
	private int classify = 0;
	private String searchKeyWord = "";
	private String startDate = "";
	private String endDate = "";
	private boolean searchRecord = false;
	private ProgressBar pb_Progress;
	private boolean isLongClick = false;	//判断此处为长按
	private RelativeLayout rl_visibility;
	private RelativeLayout rl_visibility1;
	/**
	 * Long-pressed list position, read by the dialog's OK button to find the record id.
	 */
	private int proItem = 0;
	/**
	 * Record id sent as ActivityId by CancelMyActivityTask and then passed to
	 * deleteOneProCollectInfo.
	 */
	private int itemId = 0;
	/**
	 * Static copy of the long-pressed position, used after a successful cancel to find the adapter
	 * row to mark.
	 */
	private static int position = 0;
	private CancelMyActivityTask cancelMyActivityTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_my_activity);
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);
		
		ListView actualListView = lvRecords.getRefreshableView();	//添加长按监听事件
        actualListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
            	// Positions from the inner ListView are one higher than the record index, so
            	// position 1 reads record 0. A row already at sign state 3, which a successful
            	// cancel sets, gets no dialog.
            	int signState = adapter.getRecordMyActivityListInfo().get(position-1).getSignState();
            	if(signState == 3){
            		return false;
            	}
            	pressButtonEffect();
            	isLongClick = true;		//设为真表明此处为长按
            	proItem = position;
            	RecordMyActivityAct.position = position;
            	View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
            	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            	TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            	Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
            	Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
            	final MyDialogControl builder = new MyDialogControl(RecordMyActivityAct.this, 0, 0, view,R.style.dialog_update);
            	tv_title.setText("取消报名");
            	tv_content.setText("确定取消报名?");
            	bt_ensure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id comes from list at the same offset. The dialog closes right after
						// the task starts, while pb_Progress stays visible until the task
						// finishes.
						itemId = list.get(proItem-1).getId();
						pb_Progress.setVisibility(View.VISIBLE);
		            	cancelMyActivityTask = new CancelMyActivityTask();
						cancelMyActivityTask.execute((Void) null);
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
            	// Both paths return false, so the long press is not reported as consumed.
            	return false;
            }
        });
		// The handler must exist before initNoteList, because the first task posts its page
		// through it.
		handler = new Handler(this);
		getLocalUserInfo();
		initNoteList();
	}
	
	/**
	 * 判断listView是否需显示空列表图标
	 */
	private void setListVisibility(){
		// An empty adapter shows rl_visibility1 in place of the list area.
		if(adapter.getCount() == 0){
			rl_visibility1.setVisibility(View.VISIBLE);
			rl_visibility.setVisibility(View.GONE);
		}else if(adapter.getCount() != 0){
			rl_visibility1.setVisibility(View.GONE);
			rl_visibility.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getLocalUserInfo();
	}
	
	private void initNoteList() {
		lvRecords.setOnRefreshListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		List<RecordMyActivityListInfo> notelist = new ArrayList<RecordMyActivityListInfo>();
		// The adapter begins with an empty list of its own, and loadData later swaps in the
		// activity's list.
		adapter = new RecordMyActivityListAdapter(getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		pb_Progress.setVisibility(View.VISIBLE);
		pullFromStart();
	}

	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		// Clearing list and resetting pageNum makes the refreshed page the first rows. A task
		// still running is replaced, and its results are then ignored by the identity checks in
		// handleMessage and onPostExecute.
		list.clear();
		pageNum = 0;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}
	
	/**
	 * Paging keeps the list and asks for the next page, so new rows are appended after the ones
	 * already held. While a task runs, no other page is asked for.
	 */
	private void pullFromEnd() {
		if (pullFromStartTask != null) return;
		pageNum ++;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only a pull from the top reloads here, while paging is driven by onLastItemVisible.
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			pullFromStart();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// A task that a later pull from start replaced no longer owns the list.
		if (msg.obj != pullFromStartTask) return false;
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
	
	private void loadData(String key, Message msg){
		// When returnLength is zero the message's page is not read, and removing the last-item
		// listener stops further paging until a later page with rows installs it again.
		if(returnLength == 0){
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(null);
		}else{
			Bundle bundle = msg.getData();
			List<RecordMyActivityListInfo> lst = bundle.getParcelableArrayList(key);
			// For example, with 10 rows held and a second page of 10, list grows to 20 and
			// setRecords receives all 20.
			list.addAll(lst);
			// The task sends its page under this key; it is appended to list, and the adapter's
			// records are replaced with the whole list.
			if(key == newLogBundleKey){
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			}else{
				adapter.addLogs(lst);
			}
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(this);
		}
		// Runs on both branches, so the empty-list view follows every accepted message.
		setListVisibility();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		try {
			// The same header offset applies here. A position outside list throws, and the catch
			// leaves crd unchanged.
			crd = list.get(position-1);
		} catch (Exception e) {

		}
	}
	/**
	 * Used for both the first page and later pages: it builds the page in a list of its own on the
	 * background thread and posts it to the handler before onPostExecute runs.
	 */
	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// The message carries this task as obj, so handleMessage can drop pages from a task
			// that pullFromStart has since replaced.
			Message handlerMessage = new Message();
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			handlerMessage.obj = this;
			ArrayList<RecordMyActivityListInfo> page = new ArrayList<RecordMyActivityListInfo>();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "User/GetMyActivityRecord");
			JSONObject jsonObject = new JSONObject();
			try {
				// The body is a UTF-8 JSON object with the user's phone and token, the current
				// pageNum and a fixed RecordType of 1.
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("PageNum", pageNum);
				jsonObject.put("RecordType", 1);
				StringEntity se = new StringEntity(jsonObject.toString(),  "UTF-8");
	            se.setContentEncoding("UTF-8");
	            se.setContentType("application/json");
	            httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				// 100 is the success code; any other code leaves the page empty and is reported in
				// onPostExecute.
				if (state == 100) {
					// The records arrive as a JSON array encoded as a string under
					// myActivityRecord. Each element's approState becomes the record's sign state.
					getJSONArray = new JSONArray(result.getString("myActivityRecord"));
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray.get(i);
						RecordMyActivityListInfo oneNewsList = new RecordMyActivityListInfo();
						oneNewsList.setId(eachNewsListInfo.getInt("id"));
						oneNewsList.setNewsId(eachNewsListInfo.getInt("newsId"));
						oneNewsList.setAvtivityTitle(eachNewsListInfo.getString("newsTitle"));
						oneNewsList.setAttend(eachNewsListInfo.getString("applicant"));
						oneNewsList.setConnectWay(eachNewsListInfo.getString("applicantPhone"));
						oneNewsList.setComment(eachNewsListInfo.getString("comment"));
						oneNewsList.setSignTime(eachNewsListInfo.getString("signTime"));
						oneNewsList.setSignState(eachNewsListInfo.getInt("approState"));
						page.add(oneNewsList);
					}
					returnLength = getJSONArray.length();
				} 
			} catch (Exception e) {
				// Any network or parsing error is reported as state 999, and the page is dropped.
				state = 999;
				page.clear();
			}
			Bundle bundle = new Bundle();
			// The message is sent even on failure, with an empty page.
			bundle.putParcelableArrayList(newLogBundleKey, page);
			handlerMessage.setData(bundle);
			handler.sendMessage(handlerMessage);
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			// A task replaced by a later pullFromStart returns here without touching shared
			// fields, so the newer task keeps its progress bar and reference.
			if (this != pullFromStartTask) return;
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			// Clearing the reference lets pullFromEnd start the next page.
			pullFromStartTask = null;
			// A page that failed or came back empty is asked for again by the next scroll.
			if ((state != 100 || returnLength == 0) && pageNum > 0) pageNum--;
			if (state == 100) {
				// A successful load clears the search fields.
				startDate = "";
				endDate = "";
				searchKeyWord = "";
			} else {
				// Other codes, including the local 999, go to getServerStateCode with the last
				// errorInfo.
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing the reference lets a later pullFromEnd start again.
			pullFromStartTask = null;
		}

	}
	
	public void returnBack(View v) {
		finish();
		
	}
	
	public void replaceSignUp(View view){
		Intent intent = new Intent(this, RecordReplaceSignUp.class);
		startActivity(intent);
	}
	
	private class CancelMyActivityTask extends AsyncTask<Void, Void, Integer> {		//取消活动报名

		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// Sends the same phone and token, with ActivityId set to itemId, the record id chosen
			// in the dialog.
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl+"User/CancelMyActivity");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("ActivityId", itemId);
				StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
	            se.setContentEncoding("UTF-8");
	            se.setContentType("application/json");
	            httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				final JSONObject result = new JSONObject(retSrc);
				// errorInfo is read before state. If a response lacks state, its message is still
				// stored before the fallback to 999.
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
			cancelMyActivityTask = null;
			if (state == 100) {
				// On success the record is removed through deleteOneProCollectInfo, but the row
				// stays in the list, marked with sign state 3 so later long presses are refused.
				deleteOneProCollectInfo(String.valueOf(itemId));
				ToastControl.showToast(getApplicationContext(), "取消报名成功", CommonValues.ToastShowTime);
				adapter.getRecordMyActivityListInfo().get(position-1).setSignState(3);
				adapter.notifyDataSetChanged();
				
			}else{
				getServerStateCode(state, errorInfo);
			}
			setListVisibility();
		}

		@Override
		protected void onCancelled() {
			cancelMyActivityTask = null;
		}
	}
	
	@Override
	public void onLastItemVisible() {
		// loadData installs this listener only after a page with rows, and pullFromEnd does
		// nothing while a task is running.
		pullFromEnd();
		
	}
}
