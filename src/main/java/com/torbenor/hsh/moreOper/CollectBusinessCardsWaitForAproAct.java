/*
 * Shows the user's collected business cards that still await approval in a pull-to-refresh list,
 * loaded page by page from the server, and lets a long press either remove a card from the
 * collection or approve it. PullFromStartTask posts the request with the current pageNum on a
 * background thread and appends parsed cards to the shared list. It then hands that list through
 * the Handler to handleMessage, which pushes it into the adapter. DeleteOneUserBusinessCardTask
 * reads itemId and aproOrDeleBusinessCard, which the dialog buttons set before execute, and on
 * state 100 reloads from page 0. Both tasks write the shared state and errorInfo fields.
 */
package com.torbenor.hsh.moreOper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class CollectBusinessCardsWaitForAproAct extends BaseUIActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, Handler.Callback {
	private PullToRefreshListView lvRecords; // 名片列表
	private PullFromStartTask pullFromStartTask = null; // 异步下拉刷新任务
	private ProgressBar pb_Progress; // 进度条

	private List<BusinessCardsListInfo> list = new ArrayList<BusinessCardsListInfo>(); // 名片列表数据集合
	private BusinessCardsListAdapter adapter;
	private Handler handler; // 名片列表消息事件
	/**
	 * Bundle key for a list that replaces the adapter's records; loadData calls setRecords when
	 * given this key.
	 */
	private final String newLogBundleKey = "newLogs";
	/**
	 * Bundle key for a list appended to the adapter; no message sent in this class uses it.
	 */
	private final String addLogBundleKey = "addLogs";

	private JSONArray getJSONArray;
	/**
	 * Last server state code; both tasks set it from the response, or to 999 when the request or
	 * parsing throws.
	 */
	private int state = 0;
	private BusinessCardsListInfo crd;
	/**
	 * Replaced by the server's errorInfo after each parsed response and passed to
	 * getServerStateCode on failure.
	 */
	private String errorInfo = "数据返回失败,请检查";
	private int quite = 0; // 返回计数器

	private int pageNum = 0;
	/**
	 * Card count of the last successful page; loadData shows the no-information toast when it is
	 * 0. A failed request leaves the previous value in place.
	 */
	private int returnLength = 0;
	private String keyWords = ""; // 搜索业务名称,编号
	private int classify = 0; // 搜索业务状态
	private String searchKeyWord = "";
	private Long time1, time2;
	private String startDate = "", endDate = "";
	private boolean searchRecord = false;
	private boolean isLongClick = false;

	/**
	 * Row position from the long press, which counts the pull-to-refresh header row, hence the -1
	 * when indexing list.
	 */
	private int proItem = 0; // 记录长按的行

	private int itemId = 0;
	private DeleteOneUserBusinessCardTask deleteOneUserBusinessCardTask = null;

	/**
	 * Chooses the endpoint in DeleteOneUserBusinessCardTask: 0 removes the collected card, 1
	 * approves it.
	 */
	private int aproOrDeleBusinessCard = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_collect_business_cards_wait);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		ListView actualListView = lvRecords.getRefreshableView();
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				pressButtonEffect();
				isLongClick = true;
				proItem = position;

				// Builds the operations dialog for the pressed row; each button reads the card id
				// from proItem at click time, not at long-press time.
				View view = getLayoutInflater().inflate(R.layout.dialog_deal_business_card, null);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				Button bt_passApro = (Button) view.findViewById(R.id.bt_passApro);
				Button bt_deleteCard = (Button) view.findViewById(R.id.bt_deleteCard);

				final MyDialogControl builder = new MyDialogControl(CollectBusinessCardsWaitForAproAct.this, 0, 0,
						view, R.style.dialog_update);

				tv_title.setText("名片操作");

				bt_deleteCard.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// position counts the list header, so position 1 maps to list index 0.
						itemId = list.get(proItem - 1).getCardId();

						pb_Progress.setVisibility(View.VISIBLE);
						// Must be set before execute, because doInBackground reads this field to
						// pick the endpoint.
						aproOrDeleBusinessCard = 0;
						deleteOneUserBusinessCardTask = new DeleteOneUserBusinessCardTask();
						deleteOneUserBusinessCardTask.execute((Void) null);

						builder.cancel();
					}

				});
				builder.show();

				bt_passApro.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						itemId = list.get(proItem - 1).getCardId();

						pb_Progress.setVisibility(View.VISIBLE);
						aproOrDeleBusinessCard = 1;
						deleteOneUserBusinessCardTask = new DeleteOneUserBusinessCardTask();
						deleteOneUserBusinessCardTask.execute((Void) null);

						builder.cancel();
					}

				});
				// Returning false leaves the long press unconsumed, so the list may also dispatch
				// a normal item click.
				return false;
			}
		});
		// The Handler is created on the main thread, so messages from the background task reach
		// handleMessage there.
		handler = new Handler(this);

		// 获取本地用户信息
		getLocalUserInfo();
		// Runs after the handler exists, since the task started here sends its result through it.
		initNoteList();
	}

	@Override
	public void onStart() {
		super.onStart();
		getLocalUserInfo();
	}

	/**
	 * Turns on refresh in both directions, installs a fresh empty adapter and starts a load from
	 * page 0; also called after a successful delete or approval to reload.
	 */
	private void initNoteList() {
		lvRecords.setMode(PullToRefreshBase.Mode.BOTH);
		lvRecords.setOnRefreshListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);

		List<BusinessCardsListInfo> notelist = new ArrayList<BusinessCardsListInfo>();
		adapter = new BusinessCardsListAdapter(getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);

		pb_Progress.setVisibility(View.VISIBLE);
		pullFromStart();
	}

	/**
	 * 下拉刷新
	 */
	private void pullFromStart() {
		setProgressBarIndeterminateVisibility(true);
		// Clearing list and resetting pageNum makes the next request fetch page 0 into an empty
		// list, so a refresh replaces rather than appends.
		list.clear();
		pageNum = 0;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	/**
	 * 上拉加载更多
	 */
	private void pullFromEnd() {
		// pageNum advances before the request and list is kept, so the new page is appended to the
		// cards already loaded; a failed request leaves pageNum advanced.
		pageNum++;
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}

	/**
	 * 下拉或上拉监听方法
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
	 * 消息事件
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
		}
		return false;
	}

	/**
	 * 加载数据到仓库
	 * 
	 * @param key
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void loadData(String key, Message msg) {
		// When the last page returned no cards, the adapter is reset to the accumulated list and a
		// toast is shown instead of reading the bundle.
		if (returnLength == 0) {// 如果数据集合为空
			ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information),
					CommonValues.ToastShowTime);
			adapter.setRecords(list);
			adapter.notifyDataSetChanged();
			setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		} else {
			Bundle bundle = msg.getData();
			List<BusinessCardsListInfo> lst = bundle.getParcelableArrayList(key);
			// Compares references; this matches because handleMessage passes the same field, not
			// an equal string.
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
	 * 每个项目的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The catch swallows an out-of-range index, such as a tap on the header at position 0
			// giving index -1; crd then keeps its previous value.
			crd = list.get(position - 1);
		} catch (Exception e) {

		}
	}

	/**
	 * 返回事件
	 */
	public void returnBack(View v) {
		finish();
	}

	/**
	 * 待审核
	 * 
	 * @param v
	 */
	public void waitForApro(View v) {

	}

	/**
	 * 异步下拉刷新
	 */
	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			Message handlerMessage = new Message();
			// what is always the pull-from-start code, so handleMessage always replaces the
			// adapter contents with the whole accumulated list, for page loads too.
			handlerMessage.what = R.string.pull_from_start_loadMsg;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(
					CommonValues.AppUrl + "User/GetMyCollectBusinessCards");

			// The request body is JSON with the user's phone and token, Apro fixed at 0 and the
			// current page number.
			JSONObject jsonObject = new JSONObject();
			String retSrc = "";

			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("Apro", 0);
				jsonObject.put("PageNum", pageNum);

				StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);

				retSrc = EntityUtils.toString(httpResponse.getEntity());

				JSONObject result = new JSONObject(retSrc);
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				// Cards are parsed only when state is 100; any other code leaves list and
				// returnLength unchanged.
				if (state == 100) {
					getJSONArray = new JSONArray(result.getString("myBusinessCards"));
					for (int i = 0; i < getJSONArray.length(); i++) {
						JSONObject eachNewsListInfo = (JSONObject) getJSONArray.get(i);
						BusinessCardsListInfo oneNewsList = new BusinessCardsListInfo();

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
						// Appends to the shared list from the background thread; the main thread
						// later reads the same list through the bundle.
						list.add(oneNewsList);
					}
					returnLength = getJSONArray.length();
				}

			} catch (Exception e) {
				// Any network, response-body or JSON error maps to state 999, which onPostExecute
				// passes to getServerStateCode with the last errorInfo.
				state = 999;
			}

			Bundle bundle = new Bundle();

			// The bundle carries the entire list, not just this page, and the message is sent even
			// on failure, so the refresh indicator still completes.
			bundle.putParcelableArrayList(newLogBundleKey, (ArrayList<? extends Parcelable>) list);
			handlerMessage.setData(bundle);

			handler.sendMessage(handlerMessage);

			return state;
		}

		@Override
		protected void onPostExecute(final Integer state) {
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			pullFromStartTask = null;
			// On success the stored search keyword and date range are cleared.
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

	/**
	 * 删除收藏名片或审核通过
	 * 
	 */
	private class DeleteOneUserBusinessCardTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = null;

			// aproOrDeleBusinessCard is only ever set to 0 or 1 in this class, so one of these
			// cases always assigns httpRequest.
			switch (aproOrDeleBusinessCard) {
			case 0:
				httpRequest = new HttpPost(CommonValues.AppUrl
						+ "User/DeleteOneUserBusinessCard");
				break;
			case 1:
				httpRequest = new HttpPost(CommonValues.AppUrl
						+ "User/AproBusinessCard");
				break;
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserPhone", CommonValues.UserPhone);
				jsonObject.put("Token", CommonValues.Token);
				jsonObject.put("CardId", itemId);

				StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
				se.setContentEncoding("UTF-8");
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
			deleteOneUserBusinessCardTask = null;

			// On success the toast text follows the mode and initNoteList reloads from page 0; the
			// progress bar stays visible until that load's onPostExecute hides it.
			if (state == 100) {
				ToastControl.showToast(getApplicationContext(), aproOrDeleBusinessCard == 1 ? "已通过该名片" : "取消收藏成功", CommonValues.ToastShowTime);
				initNoteList();
			} else {
				pb_Progress.setVisibility(View.GONE);
				getServerStateCode(state, errorInfo);
			}
		}

		@Override
		protected void onCancelled() {
			deleteOneUserBusinessCardTask = null;
		}
	}

}
