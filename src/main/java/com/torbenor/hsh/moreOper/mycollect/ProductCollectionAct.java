/*
 * Shows the user's collected products as a paged pull-to-refresh list, loaded by POST through the
 * shared Volley queue. Each page is parsed by hand from the response's myProductCollect array into
 * ProductListInfo objects, not mapped with Gson. pageNum is the paging cursor shared by onCreate,
 * the pull-from-top refresh and the last-row handler, and the load callbacks move it back when a
 * page fails. A long press confirms and then deletes one product on the server, removing it from
 * the adapter on success; setListVisibility then chooses between the list and the empty notice.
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
import com.torbenor.hsh.adapter.ProductListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.ProductListInfo;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.product.OneProductAct;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品收藏
 */
public class ProductCollectionAct extends BaseUIActivity implements  
		OnRefreshListener<ListView>, OnItemClickListener,
		OnLastItemVisibleListener{

	/**
	 * rl_visibility wraps the list and rl_visibility1 the empty notice; exactly one is visible
	 * after each setListVisibility call.
	 */
	private RelativeLayout rl_visibility,rl_visibility1;//可见度
	private PullToRefreshListView lvRecords; //创建对象
	private ProductListAdapter adapter; //创建适配器
	/**
	 * Page requested by getProductCollection: 0 on start and after a pull from the top, raised by
	 * one per last-row event, and lowered by one when that load fails.
	 */
	private int pageNum=0; //页码
	/**
	 * Lets onItemClick skip the click that Android may deliver after a long press.
	 */
	private boolean isLongClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_product); //设置页面布局
		findViews();
		initNoteList();
		// findViews and initNoteList must run first, since the load callback uses lvRecords, the
		// adapter and both visibility containers.
		getProductCollection();
	}

	
	//初始化控件
	private void findViews(){
		lvRecords=(PullToRefreshListView) findViewById(R.id.listRecords);
		rl_visibility=(RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1=(RelativeLayout) findViewById(R.id.rl_visibility1);
	}
	/**
	 * 从服务器上删除该条收藏产品
	 * @return: void
	 */
	private void  deleteOneCollect(int itemId,final int position) {
		final String httpUrl = CommonValues.AppUrl +"User/DeleteOneCollect";
		Map<String,Object> map = returnCommit();
		// CollectType is 2 in this request, against 0 in the news screen's delete; ItemId is the
		// product id taken from the adapter entry.
		map.put("CollectType", 2);
		map.put("ItemId", itemId);
		JSONObject jsonObject=new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
				
					new Response.Listener<JSONObject>() {

					
					@Override
					public void onResponse(JSONObject response) {
						try {
							
							Type listType = new TypeToken<BaseEntity>(){}.getType();  
							BaseEntity saJsonModel = gson.fromJson(response.toString(), listType);
							// Only state 100 removes the row; other states are passed to
							// getServerStateCode and the list is left unchanged.
							if(saJsonModel.getState()==100){
								adapter.getProductListInfo().remove(position);
								adapter.notifyDataSetChanged();
								// Removing the only remaining product makes the count 0, so the
								// empty notice replaces the list.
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
		
		// Top pull only; paging forward is driven by onLastItemVisible.
		lvRecords.setMode(Mode.PULL_FROM_START);
		lvRecords.setOnRefreshListener(this);
		lvRecords.setOnLastItemVisibleListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		adapter = new ProductListAdapter(getApplicationContext(),0);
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
				final MyDialogControl builder = new MyDialogControl(ProductCollectionAct.this, 0, 0, view, R.style.dialog_update); 
				tv_title.setText("取消收藏");
				tv_content.setText("确定取消收藏?");
				bt_ensure.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Row positions run one ahead of the adapter's list, so position-1 picks
						// the product: a long press on the first product arrives as 1 and reads
						// index 0, and that index is also the one removed after a successful
						// delete.
						int itemId=adapter.getProductListInfo().get(position-1).getId();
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
				// false leaves the press unconsumed, so an item click may follow; isLongClick
				// stops it from opening the product.
				return false;
			}
			
		});
		
	}
	/**
	 * 从服务器端获取收藏的产品列表数据
	 * 
	 * @return: void
	 */
	private void getProductCollection() {
		final String httpUrl = CommonValues.AppUrl +"User/GetProductCollection";
		Map<String,Object> map = returnCommit();
		map.put("PageNum", pageNum);
		JSONObject jsonObject=new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
				
					new Response.Listener<JSONObject>() {

					
					@Override
					public void onResponse(JSONObject response) {
						try {
							// state is read directly from the response; a missing state or
							// myProductCollect key throws into the catch below, so that page is
							// dropped and the adapter is left untouched.
							JSONObject sObject=new JSONObject(response.toString());
							int state=sObject.getInt("state");
							if(state==100){
								 List<ProductListInfo> myProductCollect =new ArrayList<ProductListInfo>();
								// myProductCollect is read as a string and parsed again as an
								// array.
								JSONArray array=new JSONArray(sObject.getString("myProductCollect"));
		            		// Each element maps productId to id, productName to title, endDate to
		            		// expDate, releaseDate to relDate and productIndustry to the industry
		            		// class; one bad element throws, and the whole page is dropped.
		            		for (int i = 0; i < array.length(); i++) {
		            			JSONObject jsonObjectSon=(JSONObject)array.opt(i);
		            			ProductListInfo info=new ProductListInfo();
		            			info.setId(jsonObjectSon.getInt("productId"));
		            			info.setTitle(jsonObjectSon.getString("productName"));
		            			info.setExpDate(jsonObjectSon.getString("endDate"));
		            			info.setRelDate(jsonObjectSon.getString("releaseDate"));
		            			info.setIndistryClassify(jsonObjectSon.getInt("productIndustry"));
		            			myProductCollect.add(info);
		            		}
								// Page 0 replaces all records, so a pull from the top starts the
								// list over; later pages are appended.
								if (pageNum==0) {
									adapter.setRecords(myProductCollect);
								} else {
									adapter.addLogs(myProductCollect);
								}
								adapter.notifyDataSetChanged();
	
								// The refresh indicator closes two seconds after a successful
								// load, but at once on the failure paths.
								lvRecords.postDelayed(new Runnable() {
	
									@Override
									public void run() {
	
										lvRecords.onRefreshComplete();
	
									}
								}, 2000);
								// Based on the adapter's total: an empty page 2 after 15 loaded
								// items keeps the list visible and only shows the toast.
								setListVisibility(adapter.getCount());
								if(myProductCollect.size()==0){
	
									ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), CommonValues.ToastShowTime);
								}
	
							}else{
								// The page asked for is asked for again at the next load.
								lvRecords.onRefreshComplete();
								if (pageNum > 0) {
									pageNum--;
								}
								// No error text is passed, as this path never reads one from the
								// response.
								getServerStateCode(state,null);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lvRecords.onRefreshComplete();
						// For example, a last-row event at page 4 made pageNum 5; on a network
						// failure it returns to 4, so the next last-row event asks for 5 again.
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
		// With only PULL_FROM_START enabled, the first case is the only one that reloads.
		switch (refreshView.getCurrentMode()) {
			case PULL_FROM_START:
				pageNum = 0;
				getProductCollection();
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
	private synchronized void setListVisibility(int returnLength) {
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
			// The first click after a long press is swallowed here and resets the flag.
			if (isLongClick) {
				isLongClick=false;
			}else{
				// position is used unshifted because the item is read through parent.getAdapter(),
				// not through the adapter's own list.
				ProductListInfo msgInfo = (ProductListInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getApplicationContext(), OneProductAct.class);
				// OneProductAct receives the product id under the ProId extra.
				intent.putExtra("ProId", msgInfo.getId());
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
		// Raised before the request so that the next page is fetched; the failure callbacks lower
		// it again.
		pageNum++;
		getProductCollection();
	}
	/**
	 * Describes the list response's shape as BaseEntity's state fields plus a myProductCollect
	 * list of ProductListInfo, the same key that getProductCollection reads by hand.
	 */
	public class ProductCollectionJsonModel extends BaseEntity {

		private List<ProductListInfo> myProductCollect;
		
		public List<ProductListInfo> getMyProductCollect() {
			return myProductCollect;
		}

		public void setMyProductCollect(List<ProductListInfo> myProductCollect) {
			this.myProductCollect = myProductCollect;
		}

		

		

	}

}
