/*
 * Shows the user's consumption records in a pull-to-refresh list, loaded page by page from the
 * server and optionally filtered by a keyword and a date range chosen in a search dialog. Each
 * load runs a PullFromStartTask. The task posts a JSON request with pageNum and the search fields,
 * parses the records and sends them to this activity's handler as a Message. handleMessage passes
 * the page to loadData, which appends it to list and hands list to the adapter. pullFromStart
 * resets list and pageNum and replaces any running task, while pullFromEnd starts only when no
 * task is running.
 */
package com.torbenor.hsh.moreOper.record;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordConsumerListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.RecordConsumerListInfo;
import com.torbenor.hsh.mycontrol.MyDialogControl;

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
 * The activity is its own refresh, item-click, handler-callback and last-item listener, so every
 * list event and every loaded page ends up in the methods below on the main thread.
 */
public class RecordUserBuyAct extends BaseUIActivity implements OnRefreshListener<ListView>,
		OnItemClickListener, Callback, OnLastItemVisibleListener {
	/**
	 * The running load, or null when none runs. pullFromEnd uses null as its gate, and
	 * handleMessage and onPostExecute compare against it to drop results from a replaced task.
	 */
	private PullFromStartTask pullFromStartTask = null;
	private Handler handler;
	private JSONArray getJSONArray;
	/**
	 * Every record received since the last pullFromStart, in page order. loadData appends to it
	 * and onItemClick indexes into it.
	 */
	private List<RecordConsumerListInfo> list = new ArrayList<RecordConsumerListInfo>();
	private PullToRefreshListView lvRecords;
	private RecordConsumerListAdapter adapter;
	/**
	 * Record picked by the last item click.
	 */
	private RecordConsumerListInfo crd;
	private Long time1, time2;
	/**
	 * Bundle keys for a page. The task always stores its page under newLogBundleKey.
	 */
	private final String newLogBundleKey = "newLogs";
	private final String addLogBundleKey = "addLogs";
	private ProgressBar pb_Progress;
	private RelativeLayout rl_visibility, rl_visibility1;
	/**
	 * Server status of the last response: 100 marks success, and 999 is set on any exception.
	 */
	private int state = 0;
	private String errorInfo = "数据返回失败,请检查";
	/**
	 * pageNum is the zero-based page sent as PageNum. returnLength is the record count of the last
	 * successful response, and a failed request leaves it unchanged.
	 */
	private int quite = 0, pageNum = 0, returnLength = 0;
	private String keyWords = "", startDate, endDate, searchKeyWord;
	private int classify = 0;
	/**
	 * When true, requests go to the search endpoint and carry the keyword and the two dates.
	 */
	private boolean searchRecord;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_user_buy);
		// Search state is reset so that the first load is the unfiltered record list.
		searchKeyWord = "";
		searchRecord = false;
		startDate = "";
		endDate = "";
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);
		// The handler is created on the main thread, so messages the task sends from its
		// background thread reach handleMessage on the main thread.
		handler = new Handler(this);
		getLocalUserInfo();
		initNoteList();
	}

	@Override
	public void onStart() {
		super.onStart();
		getLocalUserInfo();// 获取用户
	}

	private void initNoteList() {
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		lvRecords.setMode(Mode.BOTH);
		lvRecords.setOnRefreshListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		List<RecordConsumerListInfo> notelist = new ArrayList<RecordConsumerListInfo>();
		// A fresh empty adapter, so a search confirmed later also drops the rows shown before;
		// loadData fills it as pages arrive.
		adapter = new RecordConsumerListAdapter(getApplicationContext(),
				notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		pb_Progress.setVisibility(View.VISIBLE);
		pullFromStart();
	}

	private void setListVisibility() {
		// An empty adapter shows rl_visibility1 in place of the list container.
		if (adapter.getCount() == 0) {
			rl_visibility1.setVisibility(View.VISIBLE);
			rl_visibility.setVisibility(View.GONE);
		} else {
			rl_visibility1.setVisibility(View.GONE);
			rl_visibility.setVisibility(View.VISIBLE);
		}
	}
	
	// 从顶部刷新
	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		// Clearing list and setting pageNum to 0 makes the next response the first page of a new
		// result.
		list.clear();
		pageNum = 0;
		// Any running task is replaced, not cancelled, and its message and result are then
		// ignored.
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	// 从底部刷新
	private void pullFromEnd() {
		// pageNum is not cleared here, so each call asks for the following page. While a task runs,
		// no other page is asked for.
		if (pullFromStartTask != null) return;
		pageNum++;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Mode.BOTH shows both pull gestures: the start pull reloads, and the end pull, like
		// onLastItemVisible, requests the next page.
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
	public boolean handleMessage(Message msg) {
		// A task that a later pull from start replaced no longer owns the list.
		if (msg.obj != pullFromStartTask) return false;
		// The task always sends the start message id, so its pages take the newLogBundleKey
		// branch.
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

	// 数据展示
	private void loadData(String key, Message msg) {
		// An empty page, or no successful response yet, stops paging on the last row. For example,
		// if page 3 has no records, onLastItemVisible no longer asks for page 4, and onPostExecute
		// steps pageNum back to 2.
		if (returnLength == 0) {
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(null);
		} else {
			Bundle bundle = msg.getData();
			List<RecordConsumerListInfo> lst = bundle
					.getParcelableArrayList(key);
			// A failed request delivers an empty page here while returnLength still holds the
			// previous count, so list is unchanged.
			list.addAll(lst);
			// Keys are compared by reference, which matches because the callers pass these
			// constant fields themselves.
			if (key == newLogBundleKey) {
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.addLogs(lst);
			}
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			// Registering again resumes loading further pages when the user reaches the end.
			lvRecords.setOnLastItemVisibleListener(this);
		}
		setListVisibility();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Subtracting 1 maps a list position to an index in list. Position 0 gives -1, and
			// that or any other out-of-range index throws; the exception is swallowed, so crd
			// keeps its previous value.
			crd = list.get(position - 1);
		} catch (Exception e) {

		}
	}

	// 返回
	public void returnBack(View v) {
		this.finish();
	}
	
	// 查询
	public void search(View v) {
		// The dialog is built anew on each call. The inner date dialogs write into tv_startDate
		// and tv_endDate, which the confirm button reads.
		LayoutInflater inflater = RecordUserBuyAct.this.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_search_con_record, null);
	
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final EditText et_shopNameKeyWord = (EditText) view.findViewById(R.id.et_shopNameKeyWord);
		RelativeLayout layout_startDate = (RelativeLayout) view.findViewById(R.id.layout_startDate);
		RelativeLayout layout_endDate = (RelativeLayout) view.findViewById(R.id.layout_endDate);
		final TextView tv_startDate = (TextView) view.findViewById(R.id.tv_startDate);
		final TextView tv_endDate = (TextView) view.findViewById(R.id.tv_endDate);
		Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		// 生成dialog
		final MyDialogControl builder = new MyDialogControl(RecordUserBuyAct.this, 
				0, 0, view, R.style.dialog_update);
		
		tv_title.setText("查询条件");
		// Returning false leaves the touch unconsumed; each call builds and shows a new date
		// dialog.
		layout_startDate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				LayoutInflater inflater = RecordUserBuyAct.this.getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_select_date, null);
				
				final DatePicker dp_setDate = (DatePicker) view.findViewById(R.id.dp_setDate);
				Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				// 生成dialog
				final MyDialogControl builder = new MyDialogControl(RecordUserBuyAct.this, 0, 0, view, R.style.dialog_update);
				
				bt_ensure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// getMonth() is zero-based, so 1 is added. Parts are not zero-padded, so
						// month index 0 and day 5 give "-1-5" after the year. The date is taken
						// when the search dialog is confirmed.
						tv_startDate.setText(String.valueOf(dp_setDate.getYear())+"-"+String.valueOf(dp_setDate.getMonth()+1)+"-"+String.valueOf(dp_setDate.getDayOfMonth()));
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
				return false;
			}
		});
		layout_endDate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				LayoutInflater inflater = RecordUserBuyAct.this.getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_select_date, null);
				
				final DatePicker dp_setDate = (DatePicker) view.findViewById(R.id.dp_setDate);
				Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				// 生成dialog
				final MyDialogControl builder = new MyDialogControl(RecordUserBuyAct.this, 0, 0, view, R.style.dialog_update);
				
				bt_ensure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_endDate.setText(String.valueOf(dp_setDate.getYear())+"-"+String.valueOf(dp_setDate.getMonth()+1)+"-"+String.valueOf(dp_setDate.getDayOfMonth()));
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
				return false;
			}
		});
		bt_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyWord = et_shopNameKeyWord.getText().toString();
				startDate = tv_startDate.getText().toString();
				endDate = tv_endDate.getText().toString();
				// A form with all fields empty falls back to the plain record list.
				if(searchKeyWord.length()==0 && startDate.length()==0 && endDate.length()==0){
					searchRecord = false;
				}else{
					searchRecord = true;
				}
				// The list reloads from page 0 with a new adapter, so the rows reflect the new
				// conditions.
				initNoteList();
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
	}

	@Override
	public void onLastItemVisible() {
		pullFromEnd();
	}

	/**
	 * One request for the current pageNum. It reports its page through the handler from the
	 * background thread, then finishes its bookkeeping in onPostExecute on the main thread.
	 */
	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// 发送handler消息
			Message handlerMessage = new Message();
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			// obj identifies the sending task, so handleMessage can drop messages from a task that
			// has been replaced.
			handlerMessage.obj = this;
			ArrayList<RecordConsumerListInfo> page = new ArrayList<RecordConsumerListInfo>();
			// 创建http Post请求
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = null;
			// searchRecord chooses between the search endpoint and the plain list endpoint. Both
			// share the same paging fields.
			if(searchRecord){
				httpRequest = new HttpPost(CommonValues.AppUrl + "User/SearchConsumerRecord");
			}else{
				httpRequest = new HttpPost(CommonValues.AppUrl + "User/GetMyConsumerRecord");
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				// pageNum is read when the task runs. For example, after two end pulls following a
				// refresh it is sent as 2.
				jsonObject.put("PageNum", pageNum);
				if(searchRecord){
					jsonObject.put("KeyWord", searchKeyWord);
					jsonObject.put("StartDate", startDate);
					jsonObject.put("EndDate", endDate);
				}
				
				StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
			    se.setContentEncoding("UTF-8");  
			    se.setContentType("application/json");  
			    httpRequest.setEntity(se);  
				
				// 发送post请求获取返回数据
				HttpResponse httpResponse = httpclient.execute(httpRequest);

				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				// 生成json对象
				JSONObject result = new JSONObject(retSrc);
				// Both state and errorInfo are stored in fields, so onPostExecute can report a
				// failure after this method returns.
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				if(state == 100){
					// The record array is read as a string and then parsed into a JSONArray.
					getJSONArray = new JSONArray(result.getString("myConsumerRecord"));
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray.get(i);
						RecordConsumerListInfo oneNewsList = new RecordConsumerListInfo();
						oneNewsList.setId(eachNewsListInfo.getInt("id"));
						oneNewsList.setShopId(eachNewsListInfo.getInt("shopId"));
						oneNewsList.setShopName(eachNewsListInfo.getString("shopName"));
						oneNewsList.setAddress(eachNewsListInfo.getString("address"));
						oneNewsList.setConsumeTime(eachNewsListInfo.getString("consumeTime"));
						// The money value is stored as text formatted by CommonValues.df.
						oneNewsList.setMoney(CommonValues.df.format(eachNewsListInfo.getDouble("money")));
						page.add(oneNewsList);
					}
					// returnLength is set only on success; loadData and onPostExecute read it to
					// stop or rewind paging.
					returnLength = getJSONArray.length();
				}
			} catch (Exception e) {
				// Any network, parsing or field error ends up here. Records parsed before the
				// error are dropped.
				state = 999;
				page.clear();
			}

			Bundle bundle = new Bundle();
			// This page goes into the bundle. The main thread appends it to list, so the adapter
			// receives every record fetched since the last pullFromStart.
			bundle.putParcelableArrayList(newLogBundleKey, page);
			handlerMessage.setData(bundle);
			// The message is sent before this method returns, so the main thread handles it before
			// onPostExecute clears pullFromStartTask. It is sent on failure too, carrying an empty
			// page.
			handler.sendMessage(handlerMessage);
			return state;
		}

		@Override
		protected void onPostExecute(Integer state) {
			// A replaced task changes nothing here, so it cannot clear the newer task or rewind
			// its pageNum.
			if (this != pullFromStartTask) return;
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			// Clearing the task lets pullFromEnd start the next page.
			pullFromStartTask = null;
			// A page that failed or came back empty is asked for again by the next pull or scroll.
			if ((state != 100 || returnLength == 0) && pageNum > 0) pageNum--;
			// The search fields stay in force for the later pages and the refreshes, until the
			// search dialog is confirmed again.
			if(state != 100){
				// Every state other than 100, including 999 from an exception, goes to
				// getServerStateCode with the last errorInfo.
				getServerStateCode(state,errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			// Clearing the task here keeps a cancelled load from blocking pullFromEnd.
			pullFromStartTask = null;
		}
	}
}
