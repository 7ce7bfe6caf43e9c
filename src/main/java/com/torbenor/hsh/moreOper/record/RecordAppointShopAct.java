/*
 * Shows the user's shop appointment records in a pull-to-refresh list, fetched from the server one
 * page at a time. The first load or a pull from the top clears the records and requests page 0.
 * Reaching the last row requests the next page, unless a request is still running. Each request
 * runs in a PullFromStartTask, which posts a JSON query, parses the reply and sends the page to
 * the main thread as a Message whose obj is the task itself. handleMessage accepts only pages from
 * the task still held in pullFromStartTask. onPostExecute clears that task and rolls pageNum back
 * for a failed or empty page.
 */
package com.torbenor.hsh.moreOper.record;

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
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordAptShopListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.RecordAptShopListInfo;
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

public class RecordAppointShopAct extends BaseUIActivity implements OnRefreshListener<ListView>,
		OnItemClickListener, Callback, OnLastItemVisibleListener {
	/**
	 * The running request, or null when none is running. It is set before each execute and cleared
	 * in onPostExecute or onCancelled. pullFromEnd uses it as a busy flag, and handleMessage uses
	 * it to check which task owns the list.
	 */
	private PullFromStartTask pullFromStartTask = null;

	private RecordAptShopListAdapter adapter;
	private PullToRefreshListView lvRecords;
	private ProgressBar pb_Progress;
	private Handler handler;
	private RelativeLayout rl_visibility, rl_visibility1;
	
	/**
	 * Holds every record loaded since the last reload. pullFromStart clears it, each page loaded
	 * is appended to it on the main thread, and it is never reassigned.
	 */
	private List<RecordAptShopListInfo> list = new ArrayList<RecordAptShopListInfo>();
	// Bundle 中存放记录列表的键
	private final String newLogBundleKey = "newLogs";
	private final String addLogBundleKey = "addLogs";

	//与服务器交互产生的变量
	private int state = 0,quite = 0, pageNum = 0,returnLength = 0,classify = 0;
	/**
	 * errorInfo keeps this default text until a reply is parsed. After that it holds the server's
	 * errorInfo string and is passed to getServerStateCode together with state.
	 */
	private String errorInfo = "数据返回失败,请检查", keyWords = "",searchKeyWord = "",startDate="",endDate="";
	private JSONArray getJSONArray;
	/**
	 * Record behind the most recently tapped row, set in onItemClick.
	 */
	private RecordAptShopListInfo crd;

	private Long time1, time2;
	private boolean searchRecord = false ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_my_apt_shop);
		
		// 控制顶部进度条
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		// 控制列表显示
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);
		// The handler is created here, on the main thread, so handleMessage runs there and may
		// touch views. It must exist before initNoteList starts the first task, which posts to it.
		handler = new Handler(this);
		getLocalUserInfo();
		initNoteList();
	}

	// 页面显示时重新读取本地用户信息
	@Override
	public void onStart() {
		super.onStart();
		getLocalUserInfo();
	}

	// 初始化列表所需配置项目
	private void initNoteList() {
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		// 设置监听者
		lvRecords.setOnRefreshListener(this);
		// 设置点击事件
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		// 设置滑到底端监听
		lvRecords.setOnLastItemVisibleListener(this);
		// The adapter starts empty; rows reach it only through loadData.
		List<RecordAptShopListInfo> notelist = new ArrayList<RecordAptShopListInfo>();
		adapter = new RecordAptShopListAdapter(getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		// The top progress bar stays visible until onPostExecute hides it.
		pb_Progress.setVisibility(View.VISIBLE);
		// 更新数据
		pullFromStart();
	}

	// 设置列表是否显示
	private void setListVisibility() {
		// rl_visibility1 takes the place of the list area whenever the adapter has no rows, such
		// as after a first load that returned nothing.
		if (adapter.getCount() == 0) {
			rl_visibility1.setVisibility(View.VISIBLE);
			rl_visibility.setVisibility(View.GONE);
		} else {
			rl_visibility1.setVisibility(View.GONE);
			rl_visibility.setVisibility(View.VISIBLE);
		}
	}

	// 下拉刷新新内容
	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		// Clearing list and resetting pageNum to 0 before the task starts means the first page
		// loaded replaces what the adapter shows. An older task still running is replaced in
		// pullFromStartTask, so the owner checks drop its result.
		list.clear();
		pageNum = 0;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	// 加载老内容
	private void pullFromEnd() {
		// list is kept, so the next page is added after the records already loaded. While a task
		// runs, no other page is asked for.
		if (pullFromStartTask != null) return;
		// pageNum moves forward before the request is made; onPostExecute moves it back if that
		// page fails or comes back empty.
		pageNum++ ;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	// 获取预约商家记录的后台任务
	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// The message is always a start-load carrying this page. The main thread appends it to
			// list, and the adapter is replaced with every record loaded so far.
			Message handlerMessage = new Message();
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			// Tagging the message with this task lets handleMessage tell the current task from one
			// that was replaced.
			handlerMessage.obj = this;
			ArrayList<RecordAptShopListInfo> page = new ArrayList<RecordAptShopListInfo>();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/AppointShopRecord");
			JSONObject jsonObject0 = new JSONObject();
			// The body is a JSON object holding the phone and token from CommonValues and the
			// zero-based page number.
			try {
				jsonObject0.put("UserPhone", CommonValues.UserPhone);
				jsonObject0.put("Token", CommonValues.Token);
				jsonObject0.put("PageNum", pageNum);
				StringEntity se = new StringEntity(jsonObject0.toString(),"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				// A reply without state or errorInfo throws and is handled in the catch. Records
				// are read only when state is 100.
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				if (state == 100) {
					getJSONArray = new JSONArray(result.getString("myAppointShopRecord"));
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray.get(i);
						RecordAptShopListInfo oneNewsList = new RecordAptShopListInfo();
						oneNewsList.setId(eachNewsListInfo.getInt("id")); 
						oneNewsList.setShopId(eachNewsListInfo.getInt("shopId"));
						oneNewsList.setShopName(eachNewsListInfo.getString("shopName"));
						oneNewsList.setConnectWay(eachNewsListInfo.getString("appointPhone"));
						oneNewsList.setComment(eachNewsListInfo.getString("comment"));
						oneNewsList.setAptTime(eachNewsListInfo.getString("appointTime"));
						oneNewsList.setApproState(eachNewsListInfo.getInt("approState"));
						// If a later record is missing a field, the page is dropped and state
						// becomes 999.
						page.add(oneNewsList);
					}
					// Written only when state is 100. A reply with 3 records sets it to 3, and
					// loadData then shows them.
					returnLength = getJSONArray.length();
				}
			} catch (Exception e) {
				// 999 marks a network, parse or field error, and the page sent to the main thread
				// is then empty.
				state = 999;
				page.clear();
			}
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(newLogBundleKey, page);
			handlerMessage.setData(bundle);
			// The message is queued before the task's own result, so handleMessage runs while
			// pullFromStartTask still names this task. onPostExecute clears it afterwards.
			handler.sendMessage(handlerMessage);
			return state;
		}
		
		@Override
		protected void onPostExecute(Integer state) {
			// A task replaced by a later pull from start leaves the progress bar and pageNum to
			// the newer task.
			if (this != pullFromStartTask) return;
			// 取消进度条
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			pullFromStartTask = null;
			// A page that failed or came back empty is asked for again by the next scroll.
			if ((state != 100 || returnLength == 0) && pageNum > 0) pageNum--;
			// On success the three search strings are reset to empty. For example, pageNum 2 with
			// an empty reply has just dropped back to 1.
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
			pullFromStartTask = null;
		}
	}

	// 下拉刷新运作类
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only a pull from the top reloads; any other mode does nothing here.
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			pullFromStart();
			break;
		default:
			break;
		}
	}

	// 更新后的数据显示
	@Override
	public boolean handleMessage(Message msg) {
		// A task that a later pull from start replaced no longer owns the list.
		if (msg.obj != pullFromStartTask) return false;
		switch (msg.what) {
		case R.string.pull_from_end_loadMsg:
			// 加载老数据
			loadData(addLogBundleKey, msg);
			break;
		case R.string.pull_from_start_loadMsg:
			// 获取最新数据
			loadData(newLogBundleKey, msg);
			break;
		default:
			break;
		}
		return false;
	}

	// 加载最新数据的具体数据项
	private void loadData(String key, Message msg) {
		// An empty page shows a toast, keeps the current rows and stops the paging until a
		// non-empty page.
		if (returnLength == 0) {
			ToastControl.showToast(getApplicationContext(),getResources().getString(R.string.no_information),CommonValues.ToastShowTime);
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(null);
		} else {
			Bundle bundle = msg.getData();
			List<RecordAptShopListInfo> lst = bundle.getParcelableArrayList(key);
			list.addAll(lst);
			// key is compared by reference, which works because handleMessage passes the field
			// itself. The start-load path gives the adapter the whole list, so page 0 with 5 rows
			// followed by page 1 with 5 rows shows 10 rows.
			if (key == newLogBundleKey) {
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.addLogs(lst);
			}
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			// Reattaching the listener lets the next scroll to the bottom fetch the following page
			// after an empty page had removed it.
			lvRecords.setOnLastItemVisibleListener(this);
		}
		setListVisibility();
	}

	// 记录被点击的列表项（位置减去头部）
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		try {
			// position - 1 skips the header row, so position 3 picks list index 2. A tap on
			// position 0 throws, the exception is ignored, and crd keeps its previous value.
			crd = list.get(position - 1);
		} catch (Exception e) {
		}
	}

	public void returnBack(View v) {
		this.finish();
	}
	
	// 底部滑动监听的方法
	@Override
	public void onLastItemVisible() {
		// 老记录加载
		pullFromEnd();
	}
}
