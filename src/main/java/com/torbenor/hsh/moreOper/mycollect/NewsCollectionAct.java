/*
 * Shows the user's collected industry news as a paged pull-to-refresh list, fetched by POST
 * through the shared Volley queue and mapped with Gson. Page 0 is loaded in onCreate and again on
 * each pull from the top, and reaching the last row asks for the next page. pageNum is the shared
 * paging cursor, and it is stepped back when a load fails. A long press opens a confirm dialog
 * whose accept button deletes that item on the server and, on success, from the adapter.
 * setListVisibility switches between the list container and the empty notice after each change to
 * the adapter's contents.
 */
package com.torbenor.hsh.moreOper.mycollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.IndustryNewsListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.IndustryNewsListInfo;
import com.torbenor.hsh.industry.OneNewsAct;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 行业新闻
 */
public class NewsCollectionAct extends BaseUIActivity implements  
		OnRefreshListener<ListView>, OnItemClickListener,
		OnLastItemVisibleListener{

	/**
	 * rl_visibility holds the list and rl_visibility1 the empty notice; setListVisibility keeps
	 * exactly one of them shown.
	 */
	private RelativeLayout rl_visibility,rl_visibility1;//可见度
	private PullToRefreshListView lvRecords; //创建对象
	private IndustryNewsListAdapter adapter; //创建适配器
	/**
	 * Page cursor for getNewsCollection: starts at 0, is reset to 0 by a pull from the top, goes
	 * up by one when the last row shows, and goes back down by one when a load fails.
	 */
	private int pageNum; //页码
	/**
	 * Set by a long press so that onItemClick can ignore the click that follows it.
	 */
	private boolean isLongClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_news); //设置页面布局
		findViews();
		initNoteList();
		// Views must be found and the adapter attached before the first fetch, because its
		// callback writes into both.
		getNewsCollection();
	}

	
	//初始化控件
	private void findViews(){
		lvRecords=(PullToRefreshListView) findViewById(R.id.listRecords);
		rl_visibility=(RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1=(RelativeLayout) findViewById(R.id.rl_visibility1);
	}
	/**
	 * 从服务器上删除该条收藏行业新闻
	 * @return: void
	 */
	private void  deleteOneCollect(int itemId,final int position) {
		// position is an index into the adapter's own list, not a list view row; the entry is
		// removed only after the server answers with state 100.
		final String httpUrl = CommonValues.AppUrl +"User/DeleteOneCollect";
		Map<String,Object> map = returnCommit();
		map.put("CollectType", 0);
		map.put("ItemId", itemId);
		JSONObject jsonObject=new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
				
					new Response.Listener<JSONObject>() {

					
					@Override
					public void onResponse(JSONObject response) {  
						try {
							
							Type listType = new TypeToken<BaseEntity>(){}.getType();  
							BaseEntity saJsonModel = gson.fromJson(response.toString(), listType);
							// State 100 is the only success case; any other state goes to
							// getServerStateCode without error text.
							if(saJsonModel.getState()==100){
								adapter.getIndustryNewsListInfo().remove(position);
								adapter.notifyDataSetChanged();
								// Deleting the last item drops the count to 0, which switches the
								// screen to the empty notice.
								setListVisibility(adapter.getCount());
								ToastControl.showToast(getApplicationContext(), "取消成功", CommonValues.ToastShowTime);
							}else{
								getServerStateCode(saJsonModel.getState(),null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},null);
		mRequestQueue.add(jr);
	}
	@Override
	public void onStart() {
		super.onStart();
		getLocalUserInfo();
	}
	/**
	 * 初始化列表控件数据
	 * @return: void
	 */
	private void initNoteList() {
		
		// Only pulling from the top is enabled; more pages come from onLastItemVisible, not from a
		// pull at the bottom.
		lvRecords.setMode(Mode.PULL_FROM_START);
		lvRecords.setOnRefreshListener(this);
		lvRecords.setOnLastItemVisibleListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		adapter = new IndustryNewsListAdapter(getApplicationContext(),this);
		lvRecords.getRefreshableView().setAdapter(adapter);
		final ListView actulaListView = lvRecords.getRefreshableView();
		actulaListView.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					final  int position, long arg3) {
				pressButtonEffect();
				isLongClick=true;
				View  view=getLayoutInflater().inflate(R.layout.dialog_update, null);  //自定义窗体
				TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
				TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
				Button bt_ensure=(Button) view.findViewById(R.id.bt_ensure);
				Button bt_cancel=(Button) view.findViewById(R.id.bt_cancel);
				final MyDialogControl builder = new MyDialogControl(NewsCollectionAct.this, 0, 0, view, R.style.dialog_update); 
				tv_title.setText("取消收藏");
				tv_content.setText("确定取消收藏?");
				bt_ensure.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The list view counts one row ahead of the adapter's own list, so
						// position-1 is the data index: the first news row arrives as 1 and maps
						// to index 0. The same shifted index is passed on so that the matching
						// entry is removed once the delete succeeds.
						int itemId=adapter.getIndustryNewsListInfo().get(position-1).getNewsId();
						deleteOneCollect(itemId,position-1);
						builder.cancel();
					}
				});
				builder.show();
				bt_cancel.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						builder.cancel();
					}
				});
				// Returning false leaves the press unconsumed, so the list can also report an item
				// click for it; isLongClick makes onItemClick skip that click.
				return false;
			}
			
		});
		
	}
	/**
	 * 从服务器端获取收藏的行业新闻列表数据
	 * 
	 * @return: void
	 */
	private void getNewsCollection() {
		final String httpUrl = CommonValues.AppUrl +"User/GetNewsCollection";
		Map<String,Object> map = returnCommit();
		map.put("PageNum", pageNum);
		JSONObject jsonObject=new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
				
					new Response.Listener<JSONObject>() {

					
					@Override
					public void onResponse(JSONObject response) {
						try {
	
							Type listType = new TypeToken<NewsCollectionJsonModel>(){}.getType();  
							NewsCollectionJsonModel saJsonModel = gson.fromJson(response.toString(), listType);
							if(saJsonModel.getState()==100){
								
								// Page 0 replaces the adapter's records, so a pull from the top
								// discards all earlier pages; any later page is appended after
								// them.
								if (pageNum==0) {
									adapter.setRecords(saJsonModel.getMyNewsCollect());
								} else {
									adapter.addLogs(saJsonModel.getMyNewsCollect());
								}
								adapter.notifyDataSetChanged();
	
								// The refresh indicator stays for two seconds after the data
								// arrive; the failure paths close it at once.
								lvRecords.postDelayed(new Runnable() {
	
									@Override
									public void run() {
	
										lvRecords.onRefreshComplete();
	
									}
								}, 2000);
								// Visibility follows the adapter's total, not this page: if page 3
								// comes back empty while 20 items are held, the list stays shown
								// and only the toast below appears.
								setListVisibility(adapter.getCount());
								if(saJsonModel.getMyNewsCollect().size()==0){
	
									ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), CommonValues.ToastShowTime);
								}
	
							}else{
								// The page asked for is asked for again at the next load.
								lvRecords.onRefreshComplete();
								if (pageNum > 0) {
									pageNum--;
								}
								getServerStateCode(saJsonModel.getState(),saJsonModel.getErrorInfo());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lvRecords.onRefreshComplete();
						// For example, scrolling to the end at page 2 made pageNum 3; a network
						// failure sets it back to 2, while a failed page 0 stays at 0.
						if (pageNum > 0) {
							pageNum--;
						}
						ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
					}
				});
		mRequestQueue.add(jr);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list only allows PULL_FROM_START, so the first case is the only one that loads
		// anything.
		switch (refreshView.getCurrentMode()) {
			case PULL_FROM_START:
				pageNum = 0;
				getNewsCollection();
				break;
			case PULL_FROM_END:
				break;
			default:
				break;
		}
	}

	/**
	 * 设置可见
	 * 
	 * @return: void
	 */
	private void setListVisibility(int returnLength) {
		if (returnLength == 0) {
			//文字提示可见
			rl_visibility1.setVisibility(View.VISIBLE);
			//控制控件隐藏
			rl_visibility.setVisibility(View.GONE);
		}else{
			rl_visibility1.setVisibility(View.GONE);
			rl_visibility.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		
		try {
			// A click that comes right after a long press only clears the flag, so the press that
			// opened the dialog does not also open the news item.
			if (isLongClick) {
				isLongClick=false;
			}else{
				// position is used unshifted here because the item comes from parent.getAdapter(),
				// not from the adapter's own list as in the long-press path.
				IndustryNewsListInfo msgInfo = (IndustryNewsListInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getApplicationContext(), OneNewsAct.class);
				// OneNewsAct receives the news id under the IndustryNewsId extra.
				intent.putExtra("IndustryNewsId", msgInfo.getNewsId());
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void returnBack(View v) {
		finish();
	}
	@Override
	public void onLastItemVisible() {
		// pageNum is raised before the request so that the fetch asks for the next page; the
		// callbacks lower it again on failure.
		pageNum++;
		getNewsCollection();
	}
	/**
	 * Gson target for the list response: state and error info come from BaseEntity, and
	 * myNewsCollect is filled from the JSON field of the same name.
	 */
	public class NewsCollectionJsonModel extends BaseEntity {

		private List<IndustryNewsListInfo> myNewsCollect;

		public List<IndustryNewsListInfo> getMyNewsCollect() {
			return myNewsCollect;
		}

		public void setMyNewsCollect(List<IndustryNewsListInfo> myNewsCollect) {
			this.myNewsCollect = myNewsCollect;
		}
		
		

	}

}
