/*
 * Shows the user's collected business cards in a pull-to-refresh list, loaded page by page from
 * the server, and lets a long press remove one card. A pull-down clears list and asks for page 0,
 * and a pull-up raises pageNum and asks for the next page. Both run PullFromStartTask, which posts
 * the parsed page to handler so that loadData merges it into list on the main thread. Both
 * background tasks write the shared fields state and errorInfo, and the page task also writes
 * unAproNum and returnLength, which onPostExecute and loadData read later. A successful delete
 * rebuilds the adapter and reloads from page 0.
 */
package com.torbenor.hsh.moreOper;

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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.BusinessCardsListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.BusinessCardsListInfo;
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

public class CollectBusinessCardsAct extends BaseUIActivity implements
		OnRefreshListener<ListView>, OnItemClickListener, Handler.Callback 
{
	private PullToRefreshListView lvRecords; // 名片listview

	/**
	 * Non-null while a page load runs; onRefresh uses it to refuse a second load, and
	 * onPostExecute or onCancelled clears it.
	 */
	private PullFromStartTask pullFromStartTask = null;

	private Handler handler; // 处理消息

	private BusinessCardsListAdapter adapter;
	
	private JSONArray getJSONArray; // 需要转换的jsonarray

	private ProgressBar pb_Progress;

	private List<BusinessCardsListInfo> list = new ArrayList<BusinessCardsListInfo>();
	
    private Button bt_waitForApro; // 待通过按钮
	
	private final String newLogBundleKey = "newLogs"; // newLogs接口

	private final String addLogBundleKey = "addLogs"; // addLogs接口

	/**
	 * Written on the worker thread by both tasks and then read on the main thread; 100 means
	 * success, and 999 is set when the request or the parsing throws.
	 */
	private int state = 0; // 接口返回信息

	private String errorInfo = "数据返回失败,请检查"; // 接口返回数据,当错误时调用
	
    private int quite = 0;

	private Long time1;

	private Long time2;

	/**
	 * Sent as PageNum; pullFromStart resets it to 0, and each pull-up raises it by one before the
	 * request, even if that request then fails.
	 */
	private int pageNum = 0; // 获取数据的页数

	private int returnLength = 0; // 返回的record条数

	private String keyWords = "";
	
	private BusinessCardsListInfo crd; // 当前点击的名片

	private int classify = 0;
	
	private String searchKeyWord = ""; // 筛选框搜索关键字

    private String startDate = ""; // 开始时间
    
    private String endDate = "";   // 结束时间

    private boolean searchRecord = false;

    private boolean isLongClick = false;  // 判断长按动作
	
    /**
     * Row position from the long press; the code uses proItem-1 as the index into list, so the row
     * at position 1 is list.get(0).
     */
    private int proItem = 0;
	
	/**
	 * Card id taken when the dialog is confirmed; the delete task sends it as CardId.
	 */
	private int itemId = 0;
	
	/**
	 * Count of cards awaiting approval from the last load, shown in the button label.
	 */
	private int unAproNum = 0;
	
	private DeleteOneUserBusinessCardTask deleteOneUserBusinessCardTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.more_collect_business_cards);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		
		bt_waitForApro = (Button) findViewById(R.id.bt_waitForApro); 
		bt_waitForApro.setText("待通过");
		
		// listview长按事件，弹出取消收藏对话框
		ListView actualListView = lvRecords.getRefreshableView();
		actualListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						pressButtonEffect();
						isLongClick = true;
						proItem = position;
						final View timeSetView = getLayoutInflater().inflate(
								R.layout.dialog_update, null); // 获取自定义布局
						TextView tv_title = (TextView) timeSetView.findViewById(R.id.tv_title); // 提示文字
						TextView tv_content = (TextView) timeSetView.findViewById(R.id.tv_content); // 提示文字

						final Button bt_ensure = (Button) timeSetView.findViewById(R.id.bt_ensure); 
						Button bt_cancel = (Button) timeSetView.findViewById(R.id.bt_cancel);
						final MyDialogControl builder = new MyDialogControl(CollectBusinessCardsAct.this, 0, 0,timeSetView, R.style.dialog_update);
						tv_title.setText("取消收藏");
						tv_content.setText("确定取消收藏?");
						bt_ensure.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								// itemId is stored before the task starts, because the task reads
								// it on the worker thread.
								itemId = list.get(proItem-1).getCardId();
								pb_Progress.setVisibility(View.VISIBLE);
								deleteOneUserBusinessCardTask = new DeleteOneUserBusinessCardTask();
								deleteOneUserBusinessCardTask.execute((Void) null);
								builder.cancel();
							}
						});
						builder.show();
						bt_cancel.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								builder.cancel();
							}
						});
						// Returning false leaves the long press unconsumed, so the item click
						// listener may also run for the same row.
						return false;
					}
				});
		
		// Created before initNoteList because the first page load sends to this handler from its
		// worker thread. Messages run on the main thread, since a Handler binds to the looper of
		// the thread that creates it.
		handler = new Handler(this);
		getLocalUserInfo(); // 获取用户信息
		initNoteList(); // listview初始化填加adapter并获取数据

	}
	
	/**
	 * @Description:界面重启重新获取用户信息
	 * @param:
	 * @return:void @throws
	 */
	public void onStart() {
		super.onStart();
		getLocalUserInfo(); // 获取用户信息
	}
	
	/**
	 * @Description:名片列表初始化方法，并填加listview的adapter适配器
	 * @param:
	 * @return:void
	 * @throws:
	 */
	private void initNoteList() {
		// BOTH lets onRefresh receive both PULL_FROM_START and PULL_FROM_END.
		lvRecords.setMode(Mode.BOTH); // 设置模式为上下都可刷新
		lvRecords.setOnRefreshListener(this); // 设置刷新重载监听
		lvRecords.getRefreshableView().setOnItemClickListener(this); // 对listview每一行设置监听器
		List<BusinessCardsListInfo> notelist = new ArrayList<BusinessCardsListInfo>();
		// Each call installs a fresh adapter with an empty list; this is how a successful delete
		// resets the view before pullFromStart refills it.
		adapter = new BusinessCardsListAdapter(
				getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		pb_Progress.setVisibility(View.VISIBLE);
		pullFromStart();
	}
	
	/**
	 * @Description:清空列表，从第一页重新获取名片数据
	 * @param:
	 * @return:void
	 * @throws:
	 */
	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		// Clearing list and resetting pageNum makes the next loadData rebuild the rows from page 0
		// only.
		list.clear();
		pageNum = 0;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	private void pullFromEnd() {
		// Both pull directions run the same task and only pageNum differs, so the page from a
		// pull-up is appended in loadData to the rows already in list.
		pageNum++;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull while a load is running starts no second one; that load brings the rows.
		if (pullFromStartTask != null) {
			lvRecords.onRefreshComplete();
			return;
		}
		// Any other mode starts no load.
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
		// The bundle key chosen here must match the key under which the task stored the page.
		switch (msg.what) {
		case R.string.pull_from_end_loadMsg:
			loadData(addLogBundleKey, msg);
			break;

		case R.string.pull_from_start_loadMsg:
			loadData(newLogBundleKey, msg);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}

	private void loadData(String key, Message msg) {
		// returnLength changes only on a state-100 response, so it reflects the last successful
		// page. Zero shows the toast, and the rows are what list holds now (none after an empty pull-down).
		if (returnLength == 0) {
			// Example: page 0 brings 10 cards, so returnLength is 10. A pull-up whose page 1 is
			// empty sets returnLength to 0, so the toast shows and the same 10 cards stay on
			// screen.
			ToastControl.showToast(getApplicationContext(), getResources()
					.getString(R.string.no_information),
					CommonValues.ToastShowTime);
			adapter.setRecords(list);
			adapter.notifyDataSetChanged();
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		} else {
			Bundle bundle = msg.getData();
			List<BusinessCardsListInfo> lst = bundle.getParcelableArrayList(key); // 名片信息
			// Compares references. This holds because both callers pass the field itself.
			// PullFromStartTask always posts its page under newLogs; it joins list here, on the main
			// thread, and the adapter is replaced by all loaded pages at once.
			if (key == newLogBundleKey) {
				list.addAll(lst);
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter.addLogs(lst);
			}
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		}
	}

	/**
	 * @Description: Listview 每一行条目のclick事件
	 * @param:
	 * @return:
	 * @throws:
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try{
			// position-1 skips the refresh header row; a position outside list, such as the header
			// at 0, throws and is ignored, which leaves crd unchanged.
			crd = list.get(position - 1);
		}catch(Exception e){
			
		}

	}
	
	/**
	 * @Description:收藏返回按钮，销毁当前页面
	 * @param:View v
	 * @return:void
	 * @throws:
	 */
    public void returnBack(View v){
    	finish();
    }
    
	/**
	 * @Description:待通过按钮
	 * @param:
	 * @return:void
	 * @throws:
	 */
	public void waitForApro(View v) {
		Intent intent = new Intent(getApplicationContext(), CollectBusinessCardsWaitForAproAct.class);
		startActivity(intent);
	}
	
	/**
	 * @Description:异步线程获取数据
	 * @param:
	 * @return:
	 * @throws:
	 */
	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// The message is sent on failure as well. The bundle then carries the rows read so far.
			Message handlerMessage = new Message();
			ArrayList<BusinessCardsListInfo> page = new ArrayList<BusinessCardsListInfo>(); // 本页名片
			// Tagged as a start-of-list load even for a pull-up, so handleMessage takes the
			// newLogs branch for this task.
			handlerMessage.what = R.string.pull_from_start_loadMsg;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl
					+ "User/GetMyCollectBusinessCards");
			JSONObject jsonObject = new JSONObject();
			try {
				// The body is a JSON object of phone, token, page index and Apro set to 1, posted
				// as UTF-8 application/json.
				jsonObject.put("UserPhone", CommonValues.UserPhone); // 用户手机号
				jsonObject.put("Token", CommonValues.Token); // Token
				jsonObject.put("PageNum", pageNum); // 查询第几页
				jsonObject.put("Apro",1);

				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity()); // transform
																				// the
																				// source
																				// return
				JSONObject result = new JSONObject(retSrc);
				// These three values are read before the success check, so a response lacking any
				// of them throws and ends as state 999.
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				unAproNum = result.getInt("unAproNum");
				if (state == 100) {
					getJSONArray = new JSONArray(result.getString("myBusinessCards")); // 返回jsonarray
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray.get(i); // 得到每个对象
						BusinessCardsListInfo oneNewsList = new BusinessCardsListInfo(); 
						// 赋值
						oneNewsList.setId(eachNewsListInfo.getInt("id"));
						oneNewsList.setCardId(eachNewsListInfo.getInt("cardId"));
						oneNewsList.setAddTime(eachNewsListInfo.getString("addTime"));
						oneNewsList.setAddPosition(eachNewsListInfo.getString("addPosition"));
						oneNewsList.setCompanyName(eachNewsListInfo.getString("companyName"));
						oneNewsList.setUserName(eachNewsListInfo.getString("userName"));
						oneNewsList.setPosition(eachNewsListInfo.getString("position"));
						oneNewsList.setCardPhone(eachNewsListInfo.getString("cardPhone"));
						oneNewsList.setCompanyTel(eachNewsListInfo.getString("cardLandline"));
						oneNewsList.setEmail(eachNewsListInfo.getString("email"));
						oneNewsList.setCompanyAddress(eachNewsListInfo.getString("companyAddress"));
						page.add(oneNewsList); // 添加进本页
					}
					returnLength = getJSONArray.length();
				}
			} catch (Exception e) {
				 state = 999;
			}
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(newLogBundleKey, page);
			handlerMessage.setData(bundle);
			// Sent before doInBackground returns, so the main looper handles it before
			// onPostExecute, and pullFromStartTask is still set while loadData runs.
			handler.sendMessage(handlerMessage);

			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			setProgressBarIndeterminateVisibility(false); // 进度条
			pb_Progress.setVisibility(View.GONE); // 隐藏进度条
			// Clearing the field is what lets onRefresh start the next load.
			pullFromStartTask = null; // 线程清空
			if (state == 100) {
				if(unAproNum != 0){
					// Example: unAproNum 3 gives the label 待通过(3) with a trailing space, and 0
					// restores the plain label.
					bt_waitForApro.setText("待通过("+ String.valueOf(unAproNum)+") ");
				}else{
					bt_waitForApro.setText("待通过");
				}
			    startDate = "";
				endDate = "";
				searchKeyWord = "";
			} else {
				// getServerStateCode is inherited. When state is 999, errorInfo holds whatever was
				// stored last: either an earlier server message or the initial default text.
				getServerStateCode(state, errorInfo); // 错误原因最终方法

			}
		}

		@Override
		protected void onCancelled() {
			pullFromStartTask = null;
		}
	}
	
	/**
	 * Posts the card id chosen in the long-press dialog and returns the server state, sharing
	 * state and errorInfo with the page loader.
	 */
	private class DeleteOneUserBusinessCardTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "User/DeleteOneUserBusinessCard");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone); // 用户手机号
				jsonObject.put("Token", CommonValues.Token); // Token
				jsonObject.put("CardId", itemId); // CardId
				
				StringEntity se = new StringEntity(jsonObject.toString(),"UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity()); // transform
																				// the
																				// source
																				// return

				JSONObject result = new JSONObject(retSrc);
				// errorInfo is read before state, so a response without errorInfo ends as 999 even
				// when its state is 100.
				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
			} catch (Exception e) {
				state = 999;
			}
			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			deleteOneUserBusinessCardTask = null; // 线程清空
			if (state == 100) {
              // On success the progress bar stays visible: initNoteList shows it again, and the
              // reload's onPostExecute hides it.
              ToastControl.showToast(getApplicationContext(),"取消收藏成功",CommonValues.ToastShowTime);
              //通知更新列表
              initNoteList();
			} else {
				// Only the failure path hides the progress bar here.
				pb_Progress.setVisibility(View.GONE);
				getServerStateCode(state, errorInfo); // 错误原因最终方法
			}
		}

		@Override
		protected void onCancelled() {
			deleteOneUserBusinessCardTask = null;
		}
	}
	
}
