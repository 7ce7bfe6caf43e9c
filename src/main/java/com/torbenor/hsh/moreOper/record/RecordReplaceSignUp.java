/*
 * Shows the user's activity sign-up records in a pull-to-refresh list, and lets a long press
 * cancel one sign-up. PullFromStartTask fetches each page on a background thread and posts it to
 * the main-thread Handler. handleMessage and loadData then append the page to list and hand the
 * whole list to the adapter, while onPostExecute hides the progress views and rolls pageNum back
 * on failure. The running task is kept in pullFromStartTask, and both its message and its
 * onPostExecute are dropped once a newer task has replaced it. CancelMyActivityTask sends the
 * cancel request and shares the state and errorInfo fields with the page task.
 */
package com.torbenor.hsh.moreOper.record;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 记录-我报名的活动
 */
public class RecordReplaceSignUp extends BaseUIActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, Handler.Callback,
		PullToRefreshBase.OnLastItemVisibleListener {
	
	/**
	 * Static, so it is shared by every instance of this activity; it holds the long-pressed list
	 * position and is read after a successful cancel to mark that row.
	 */
	private static int position;
	
	private boolean searchRecord = false;
	private boolean isLongClick = false;
	/**
	 * List position of the row whose cancel dialog was opened; the confirm button turns it into
	 * itemId through list index proItem - 1.
	 */
	private int proItem = 0;
	/**
	 * Record id sent as ActivityId in the cancel request and passed to deleteOneProCollectInfo
	 * after success.
	 */
	private int itemId = 0;
	/**
	 * Holds the rows from every page fetched since the last pull from start. Each fetched page is
	 * appended here on the main thread, and the whole list is handed to the adapter.
	 */
	private List<RecordMyActivityListInfo> list = new ArrayList<RecordMyActivityListInfo>();
	private CancelMyActivityTask cancelMyActivityTask = null;
	/**
	 * Last state code written by either task; 100 is treated as success, and 999 is set locally
	 * when a request or its parsing throws.
	 */
	private int state = 0;
	/**
	 * Server message shown with a failing state; a request that throws keeps the previous text.
	 */
	private String errorInfo = "数据返回失败,请检查";
	private ProgressBar pb_Progress;
	private PullFromStartTask pullFromStartTask = null;
	/**
	 * Zero-based page index sent as PageNum; pullFromStart resets it and pullFromEnd raises it.
	 */
	private int pageNum = 0;
	private RecordMyActivityListInfo crd;
	private JSONArray getJSONArray;
	/**
	 * Row count of the last page that parsed successfully; zero makes loadData drop the last-item
	 * listener, which ends paging by scroll.
	 */
	private int returnLength = 0;
	private RecordMyActivityListAdapter adapter;
	/**
	 * loadData compares its key against these by reference, which works because callers pass these
	 * same fields.
	 */
	private final String newLogBundleKey = "newLogs";
	private final String addLogBundleKey = "addLogs";
	private Handler handler;
	private PullToRefreshListView lvRecords;
	private RelativeLayout rl_visibility;
	private RelativeLayout rl_visibility1;
	private String searchKeyWord = "";
	private String startDate = "";
	private String endDate = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_replacesignup);

		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);
		
		
		// 列表点击长按事件
		ListView actualListView = lvRecords.getRefreshableView();
		actualListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View arg1, final int position, long arg3) {
						// The code treats list positions as one ahead of adapter indices, hence
						// position - 1. Rows with sign state 3, the value a successful cancel
						// writes, get no dialog.
						if (adapter
								.getRecordMyActivityListInfo()
								.get(position - 1).getSignState() != 3) {
							pressButtonEffect();
							isLongClick = true;
							proItem = position;
							// Kept in both proItem and the static field: the confirm button reads
							// proItem, and CancelMyActivityTask reads the static field once the
							// server answers.
							RecordReplaceSignUp.position = position;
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
									RecordReplaceSignUp.this, 0, 0, view,
									R.style.dialog_update);
							tv_title.setText("取消报名");
							tv_content.setText("确定取消报名?");
							bt_ensure.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Read at confirm time from list, so it uses the rows loaded
									// at that moment.
									itemId = list.get(proItem - 1).getId();
									pb_Progress.setVisibility(View.VISIBLE);
									cancelMyActivityTask = new CancelMyActivityTask();
									cancelMyActivityTask
											.execute((Void) null);

									builder.cancel();
								}
							});
							builder.show();
							bt_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.cancel();
								}
							});
						}
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
		

		// Created on the main thread, so messages sent from doInBackground are handled there,
		// where list and the adapter may be touched.
		handler = new Handler(this);
		getLocalUserInfo();
		initNoteList();
	}

	/**
	 * Must run after the adapter data changes: rl_visibility1 shows for an empty adapter,
	 * rl_visibility otherwise.
	 */
	private void setListVisibility() {
		if (adapter.getCount() == 0) {
			rl_visibility1.setVisibility(View.VISIBLE);
			rl_visibility.setVisibility(View.GONE);
		} else {
			rl_visibility1.setVisibility(View.GONE);
			rl_visibility.setVisibility(View.VISIBLE);
		}
	}

	private void initNoteList() {
		// Both pull directions are enabled: pull from start reloads, and pull from end, like
		// onLastItemVisible, loads the next page.
		lvRecords.setMode(PullToRefreshBase.Mode.BOTH);
		lvRecords.setOnRefreshListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);

		// The adapter starts empty; the first page replaces its rows through setRecords.
		List<RecordMyActivityListInfo> notelist = new ArrayList<RecordMyActivityListInfo>();
		adapter = new RecordMyActivityListAdapter(getApplicationContext(),
				notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);

		pb_Progress.setVisibility(View.VISIBLE);
		pullFromStart();
	}

	/**
	 * Starts over from page 0 without waiting for a running task. The new task replaces
	 * pullFromStartTask, so the old task's message and onPostExecute are ignored. list is cleared
	 * here, before the new page arrives.
	 */
	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);

		list.clear();
		pageNum = 0;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}
	
	
	public void returnBack(View view) {
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A task that a later pull from start replaced no longer owns the list.
		if (msg.obj != pullFromStartTask)
			return false;
		switch (msg.what) {
		case R.string.pull_from_end_loadMsg:
			loadData(addLogBundleKey, msg);
			break;
		case R.string.pull_from_start_loadMsg:
			loadData(newLogBundleKey, msg);
			break;
		}
		return false;
	}

	private void loadData(String key, Message msg) {
		// On a zero-length page the rows are left as they are and the last-item listener is
		// removed, so scrolling no longer asks for more; a pull still can.
		if (returnLength == 0) {
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(null);
		} else {
			Bundle bundle = msg.getData();
			ArrayList<RecordMyActivityListInfo> lst = bundle
					.getParcelableArrayList(key);
			// Appends this page to the rows already held; after pages 0 and 1 of 10 rows each,
			// list holds 20, and setRecords gets all 20.
			list.addAll(lst);
			if (key == newLogBundleKey) {
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			} else
				adapter.addLogs(lst);

			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(this);
		}
		setListVisibility();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// A tap on position 0 gives index -1, which throws and is ignored, leaving crd
			// unchanged.
			crd = list.get(position - 1);
		} catch (Exception e) {
		}
	}

	/**
	 * Reuses PullFromStartTask with the next page number. Because rows accumulate in list, the
	 * result arrives as a full replacement under newLogBundleKey. While a task runs, no other page
	 * is asked for.
	 */
	private void pullFromEnd() {
		if (pullFromStartTask != null)
			return;
		pageNum++;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// PULL_FROM_START reloads from page 0; PULL_FROM_END asks for the next page.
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

	@Override
	public void onLastItemVisible() {
		pullFromEnd();
	}

	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... params) {
			Message handlerMessage = new Message();
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			// Tags the message with this task, so handleMessage can drop it if a newer task has
			// since replaced pullFromStartTask.
			handlerMessage.obj = this;
			ArrayList<RecordMyActivityListInfo> page = new ArrayList<RecordMyActivityListInfo>();
			HttpClient httpclient = new DefaultHttpClient();
			// 指定请求接口
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/GetMyActivityRecord");

			JSONObject jsonObject = new JSONObject();
			try {
				// Sends the session values, the page index and a fixed RecordType of 2 as a UTF-8
				// JSON body.
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("PageNum", pageNum);
				jsonObject.put("RecordType", 2);

				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				// 生成JSON对象
				JSONObject result = new JSONObject(retSrc);
				// state and errorInfo are activity fields written here on the background thread
				// and read later in onPostExecute.
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				// Rows are parsed only for state 100; any other state yields an empty page and
				// leaves returnLength as it was.
				if (state == 100) {
					getJSONArray = new JSONArray(
							result.getString("myActivityRecord"));
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray
								.get(i);
						RecordMyActivityListInfo oneNewsList = new RecordMyActivityListInfo();
						oneNewsList.setId(eachNewsListInfo.getInt("id"));
						oneNewsList
								.setNewsId(eachNewsListInfo.getInt("newsId"));
						oneNewsList.setAvtivityTitle(eachNewsListInfo
								.getString("newsTitle"));
						oneNewsList.setAttend(eachNewsListInfo
								.getString("applicant"));
						oneNewsList.setConnectWay(eachNewsListInfo
								.getString("applicantPhone"));
						oneNewsList.setComment(eachNewsListInfo
								.getString("comment"));
						oneNewsList.setSignTime(eachNewsListInfo
								.getString("signTime"));
						oneNewsList.setSignState(eachNewsListInfo
								.getInt("approState"));
						// A field missing from one record throws and ends the loop; the page is
						// then dropped, and returnLength is not updated.
						page.add(oneNewsList);
					}
					returnLength = getJSONArray.length();
				}
			} catch (Exception e) {
				// Any network or JSON failure is reported as state 999 with an empty page.
				state = 999;
				page.clear();
			}
			// 数据填充
			Bundle bundle = new Bundle();
			// The message is sent on both success and failure, so the list and the refresh
			// indicator are updated before onPostExecute runs. It carries this page only; the main
			// thread appends it to list.
			bundle.putParcelableArrayList(newLogBundleKey, page);
			handlerMessage.setData(bundle);
			handler.sendMessage(handlerMessage);
			return state;
		}

		protected void onPostExecute(final Integer state) {
			// A task that a later pull from start replaced leaves the progress views and pageNum
			// to the newer task.
			if (this != pullFromStartTask)
				return;
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			// Clearing the field lets pullFromEnd start a new request. For example, if page 2
			// fails with state 999, pageNum drops back to 1, and the next pullFromEnd asks for
			// page 2 again.
			pullFromStartTask = null;
			// A page that failed or came back empty is asked for again by the next pull or scroll.
			if ((state != 100 || returnLength == 0) && pageNum > 0)
				pageNum--;
			if (state == 100) {
				startDate = "";
				endDate = "";
				searchKeyWord = "";
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so the field is cleared here to let
			// pullFromEnd run again.
			pullFromStartTask = null;
		}
	}

	/**
	 * 代表了异步任务 CancelMyActivityTask
	 */
	private class CancelMyActivityTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Posts itemId with the session values. errorInfo is read before state, so a response
		 * without errorInfo ends as state 999.
		 */
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// 指定请求接口
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/CancelMyActivity");

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("ActivityId", itemId);

				StringEntity se = new StringEntity(jsonObject.toString(),
						HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse;
				httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				// 生成JSON对象
				JSONObject result = new JSONObject(retSrc);
				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
			} catch (Exception e) {
				// errorInfo keeps whatever the last request set.
				state = 999;
			}
			return state;
		}

		protected void onPostExecute(final Integer state) {
			pb_Progress.setVisibility(View.GONE);
			cancelMyActivityTask = null;
			if (state == 100) {

				deleteOneProCollectInfo(String.valueOf(itemId));

				ToastControl.showToast(getApplicationContext(), "取消报名成功",
						CommonValues.ToastShowTime);

				// Marks the row at the stored long-press position as state 3 rather than removing
				// it, so the row stays listed but no longer offers the cancel dialog.
				adapter
						.getRecordMyActivityListInfo().get(position - 1)
						.setSignState(3);

				// 数据变动更新列表
				adapter.notifyDataSetChanged();
				setListVisibility();
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			cancelMyActivityTask = null;
		}
	}

}
