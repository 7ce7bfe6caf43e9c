package com.torbenor.hsh.moreOper.record;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordAptProductListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.RecordAptProductListInfo;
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
 * Shows the user's appointed-product records page by page. Pulling down reloads from page 0,
 * reaching the last row requests the next page, and confirming the search dialog rebuilds the
 * list.
 */
public class RecordAppointProductAct extends BaseUIActivity implements OnRefreshListener<ListView>,
		OnItemClickListener, Callback, OnLastItemVisibleListener {
	private PullFromStartTask pullFromStartTask = null;

	private RecordAptProductListAdapter adapter;
	private PullToRefreshListView lvRecords;
	private ProgressBar pb_Progress;
	private Handler handler;
	private RelativeLayout rl_visibility, rl_visibility1;
	
	/**
	 * Holds every record loaded since the last reload: pullFromStart clears it and each page loaded
	 * is appended to it on the main thread. It is never reassigned.
	 */
	private List<RecordAptProductListInfo> list = new ArrayList<RecordAptProductListInfo>();
	// Bundle 中存放记录列表的键
	private final String newLogBundleKey = "newLogs";
	private final String addLogBundleKey = "addLogs";

	//与服务器交互产生的变量
	private int state = 0,quite = 0, pageNum = 0,returnLength = 0,classify = 0;
	private String errorInfo = "数据返回失败,请检查", keyWords = "",searchKeyWord = "",startDate="",endDate="";
	private JSONArray getJSONArray;
	private RecordAptProductListInfo crd;

	private Long time1, time2;
	private boolean searchRecord = false ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_my_apt_product);
		
		// 控制顶部进度条
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		// Must exist before initNoteList, because the first request task posts its result to this
		// handler.
		handler = new Handler(this);
		// 控制列表显示
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);
		getLocalUserInfo();
		initNoteList();
	}

	// 页面显示时重新读取本地用户信息
	@Override
	public void onStart() {
		super.onStart();
		getLocalUserInfo();
	}

	// 设置列表是否显示
	private void setListVisibility() {
		if (adapter.getCount() == 0) {
			rl_visibility1.setVisibility(View.VISIBLE);
			rl_visibility.setVisibility(View.GONE);
		} else {
			rl_visibility1.setVisibility(View.GONE);
			rl_visibility.setVisibility(View.VISIBLE);
		}
	}

	// 初始化列表所需配置项目
	private void initNoteList() {
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		// 设置模式：PULL_FROM_START下拉新消息
		lvRecords.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置监听者
		lvRecords.setOnRefreshListener(this);
		// 设置点击事件
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		// 设置滑到底端监听
		lvRecords.setOnLastItemVisibleListener(this);
		List<RecordAptProductListInfo> notelist = new ArrayList<RecordAptProductListInfo>();
		// Each call builds a new adapter over an empty list, so calling initNoteList again from
		// the search dialog drops the rows shown so far.
		adapter = new RecordAptProductListAdapter(getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		pb_Progress.setVisibility(View.VISIBLE);
		// 更新数据
		pullFromStart();
	}

	// 下拉刷新新内容
	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		list.clear();
		// Page numbers start at 0. Each pullFromEnd raises the number before sending, so the first
		// scroll to the bottom requests PageNum 1.
		pageNum = 0;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	// 加载老内容
	private void pullFromEnd() {
		// list is not cleared here, so the next page's records are added after the ones already
		// loaded. While a task runs, no other page is asked for.
		if (pullFromStartTask != null) return;
		pageNum++ ;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	// 获取预约产品记录的后台任务
	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// The message is always tagged as a start-load and carries this page under
			// newLogBundleKey. The main thread appends it to list and replaces the adapter
			// contents with every record loaded since the last reload.
			Message handlerMessage = new Message();
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			handlerMessage.obj = this;
			ArrayList<RecordAptProductListInfo> page = new ArrayList<RecordAptProductListInfo>();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/AppointProductRecord");
			JSONObject jsonObject0 = new JSONObject();
			try {
				jsonObject0.put("UserPhone", CommonValues.UserPhone);
				jsonObject0.put("Token", CommonValues.Token);
				jsonObject0.put("PageNum", pageNum);
				jsonObject0.put("KeyWord", searchKeyWord);
				jsonObject0.put("StartDate", startDate);
				jsonObject0.put("EndDate", endDate);
				StringEntity se = new StringEntity(jsonObject0.toString(),"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				JSONObject result = new JSONObject(retSrc);
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				// Records are parsed only when state is 100. Any other value is passed to
				// getServerStateCode in onPostExecute.
				if (state == 100) {
					// getString also returns an embedded array as its JSON text, so this parses
					// whether the server sends an array or a string holding one.
					getJSONArray = new JSONArray(result.getString("myAppointProductRecord"));
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray.get(i);
						RecordAptProductListInfo oneNewsList = new RecordAptProductListInfo();
						// A missing or mistyped field throws, which ends the loop with state 999.
						// The page is then dropped.
						oneNewsList.setId(eachNewsListInfo.getInt("id")); 
						oneNewsList.setProductId(eachNewsListInfo.getInt("productId")); 
						oneNewsList.setProductTitle(eachNewsListInfo.getString("productTitle")); 
						oneNewsList.setSignTime(eachNewsListInfo.getString("signTime"));
						oneNewsList.setApproState(eachNewsListInfo.getInt("approState"));
						page.add(oneNewsList);
					}
					// This is set only on state 100, so after a failed request loadData still sees
					// the count from the last successful page.
					returnLength = getJSONArray.length();
				}
			} catch (Exception e) {
				// Any network, HTTP or JSON failure lands here. The message below is still sent,
				// so the handler also runs after a failure.
				state = 999;
				page.clear();
			}
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(newLogBundleKey, page);
			handlerMessage.setData(bundle);
			handler.sendMessage(handlerMessage);
			return state;
		}
		
		@Override
		protected void onPostExecute(Integer state) {
			if (this != pullFromStartTask) return;
			// 取消进度条
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			pullFromStartTask = null;
			// A page that failed or came back empty is asked for again by the next scroll.
			if ((state != 100 || returnLength == 0) && pageNum > 0) pageNum--;
			// The search conditions stay in force for the later pages and the refreshes, until the
			// search dialog is confirmed again.
			if (state != 100) {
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
		// Returning false lets the Handler's own handleMessage run too. The plain Handler built in
		// onCreate does nothing there.
		return false;
	}

	// 加载最新数据的具体数据项
	private void loadData(String key, Message msg) {
		// An empty page only shows a toast and leaves the adapter as it was, so rows already
		// loaded stay on screen; the paging stops until a non-empty page.
		if (returnLength == 0) {
			ToastControl.showToast(getApplicationContext(),getResources().getString(R.string.no_information),CommonValues.ToastShowTime);
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(null);
		} else {
			Bundle bundle = msg.getData();
			List<RecordAptProductListInfo> lst = bundle.getParcelableArrayList(key);
			list.addAll(lst);
			// The reference comparison works because callers pass these same final fields.
			if (key == newLogBundleKey) {
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.addLogs(lst);
			}
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
			lvRecords.setOnLastItemVisibleListener(this);
		}
		setListVisibility();
	}

	// 记录被点击的列表项（位置减去头部）
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		try {
			// Position 0 is the pull-to-refresh header, so position 1 maps to list index 0. A
			// header tap gives index -1; that exception is swallowed and crd keeps its previous
			// value.
			crd = list.get(position - 1);
		} catch (Exception e) {
		}
	}

	public void returnBack(View v) {
		this.finish();
	}
	
	// 查询条件设置
	public void search(View v) {
		// 设置对话框
		View view = getLayoutInflater().inflate(R.layout.dialog_search_con_record, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final EditText et_shopNameKeyWord = (EditText) view.findViewById(R.id.et_shopNameKeyWord);
		RelativeLayout layout_startDate = (RelativeLayout) view.findViewById(R.id.layout_startDate);
		RelativeLayout layout_endDate = (RelativeLayout) view.findViewById(R.id.layout_endDate);
		final TextView tv_startDate = (TextView) view.findViewById(R.id.tv_startDate);
		final TextView tv_endDate = (TextView) view.findViewById(R.id.tv_endDate);
		Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		// 定义对话框
		final MyDialogControl builder = new MyDialogControl(this, 0, 0, view,R.style.dialog_update);
		tv_title.setText("查询条件");
		// 开始年月日
		layout_startDate.setOnTouchListener(new OnTouchListener() {
			// This runs for every touch event the row receives, not only for a tap. Returning
			// false leaves the event unconsumed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//设置对话框
				View view = getLayoutInflater().inflate(R.layout.dialog_select_date, null);
				final DatePicker dp_setDate = (DatePicker) view.findViewById(R.id.dp_setDate);
				Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				//定义对话框
				final MyDialogControl builder = new MyDialogControl(RecordAppointProductAct.this, 0, 0, view,R.style.dialog_update);
				//确定按钮对于的功能
				bt_ensure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// DatePicker months are zero-based, hence the +1. The parts are not zero
						// padded, so picker month 2 and day 5 come out as "-3-5" after the year.
						// The date is taken when the search dialog is confirmed.
						tv_startDate.setText(String.valueOf(dp_setDate.getYear())+"-"+String.valueOf(dp_setDate.getMonth()+1)+"-"+String.valueOf(dp_setDate.getDayOfMonth()));
						builder.cancel();
					}
				});
				// 弹出对话框
				builder.show();
				// 取消按钮对应的功能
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
			public boolean onTouch(View v, MotionEvent event) {
				//设置对话框
				View view = getLayoutInflater().inflate(R.layout.dialog_select_date, null);
				final DatePicker dp_setDate = (DatePicker) view.findViewById(R.id.dp_setDate);
				Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				//定义对话框
				final MyDialogControl builder = new MyDialogControl(RecordAppointProductAct.this, 0, 0, view,R.style.dialog_update);
				//确定按钮对于的功能
				bt_ensure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_endDate.setText(String.valueOf(dp_setDate.getYear())+"-"+String.valueOf(dp_setDate.getMonth()+1)+"-"+String.valueOf(dp_setDate.getDayOfMonth()));
						builder.cancel();
					}
				});
				// 弹出对话框
				builder.show();
				// 取消按钮对应的功能
				bt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.cancel();
					}
				});
				return false;
			}
		});
		// 确定按钮对于的功能
		bt_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyWord = et_shopNameKeyWord.getText().toString();
				startDate = tv_startDate.getText().toString();
				endDate = tv_endDate.getText().toString();
				// searchRecord becomes true as soon as any one of the keyword, start date or end
				// date is non-empty.
				if((searchKeyWord.length() == 0)&&(startDate.length() == 0) && (endDate.length() == 0)){
					searchRecord = false;
				}else{
					searchRecord = true ;
				}
				// This reloads from page 0 with a new adapter.
				initNoteList();
				builder.cancel();
			}
		});
		// 弹出对话框
		builder.show();
		// 取消按钮对应的功能
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}
	
	// 底部滑动监听的方法
	@Override
	public void onLastItemVisible() {
		// 老记录加载
		pullFromEnd();
	}
}
