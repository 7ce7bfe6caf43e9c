/*
 * Shows the products of one of three classifies in a paged pull-to-refresh list. selectClassify
 * and onRefresh reset pageNum to 0, and onLastItemVisible advances it while hasMore holds. Each of
 * these paths calls getProductList, which posts PageNum and Classify through the Volley queue and
 * hands the parsed page to showList. A page 0 from the server also rewrites that classify's rows
 * in the local product table, and with no network getCacheData reads those rows back for page 0.
 * pageNum, classify and hasMore are shared between the callbacks and the requests.
 */
package com.torbenor.hsh.product;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.ProductListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.ProductListInfo;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品：按分类（减持、新三板、私募精品）分页显示产品列表，下拉刷新，滑到底部加载下一页。
 * 每个分类的第一页缓存在产品表中（cache字段存分类），无网络时显示缓存。
 */
public class ProductTabAct extends BaseUIActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener, OnItemClickListener {

	private PullToRefreshListView lvRecords;
	private ProductListAdapter adapter;
	private TextView tv_underweight, tv_new_three, tv_private_boutique;
	private int pageNum = 0; //页码
	private int classify = 2; //分类，同发布产品的类型：1 新三板(股权投融)，2 减持(二级市场)，3 私募精品
	private boolean hasMore = true; //空页之后不再往下翻

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_tab);
		findViews();
		getLocalUserInfo();
		// tv_underweight falls to the default branch, so the screen opens on classify 2 at page 0.
		selectClassify(tv_underweight);
	}

	private void findViews() {
		tv_underweight = (TextView) findViewById(R.id.tv_underweight);
		tv_new_three = (TextView) findViewById(R.id.tv_new_three);
		tv_private_boutique = (TextView) findViewById(R.id.tv_private_boutique);
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		// Only pull-down is enabled; later pages are fetched by onLastItemVisible, not by pulling
		// up.
		lvRecords.setMode(Mode.PULL_FROM_START);
		lvRecords.setOnRefreshListener(this);
		lvRecords.setOnLastItemVisibleListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);
		adapter = new ProductListAdapter(getApplicationContext(), 1);
		lvRecords.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * 切换分类，从第一页重新加载
	 */
	public void selectClassify(View v) {
		// Any view other than the two matched ids, tv_underweight included, selects classify 2.
		switch (v.getId()) {
		case R.id.tv_new_three:
			classify = 1;
			break;
		case R.id.tv_private_boutique:
			classify = 3;
			break;
		default:
			classify = 2;
			break;
		}
		TextView[] tabs = { tv_underweight, tv_new_three, tv_private_boutique };
		for (TextView tab : tabs) {
			// The tapped tab is colored blue and the other tabs get the fixed color value.
			tab.setTextColor(tab == v ? getResources().getColor(R.color.blue) : 0xff969696);
		}
		pageNum = 0;
		getProductList();
	}

	/**
	 * 从服务器获取当前分类的一页产品；无网络时第一页取缓存
	 */
	private void getProductList() {
		// Offline, page 0 is filled from the cache of the current classify and a later page only
		// shows a toast; the refresh header is closed in both cases.
		if (!IsNetAviliable()) {
			if (pageNum == 0) {
				showList(0, getCacheData());
			} else {
				ToastControl.showToast(getApplicationContext(), "请检查网络", CommonValues.ToastShowTime);
			}
			lvRecords.onRefreshComplete();
			return;
		}
		// page and cls are copied so the reply is judged by the values this request was made with,
		// even if pageNum or classify changed while it was in flight.
		final int page = pageNum;
		final int cls = classify;
		Map<String, Object> map = returnCommit();
		map.put("PageNum", page);
		map.put("Classify", cls);
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, CommonValues.AppUrl + "Product/GetAllProduct",
				new JSONObject(map), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The refresh header is closed before any early return, so a stale or
						// failed reply still ends the pull animation.
						lvRecords.onRefreshComplete();
						// 已切换到别的分类，丢弃旧分类的回复
						if (cls != classify) {
							return;
						}
						try {
							int state = response.getInt("state");
							// Any state but 100 goes to getServerStateCode with errorInfo, and
							// neither the list nor the cache is touched.
							if (state != 100) {
								getServerStateCode(state, response.optString("errorInfo"));
								return;
							}
							JSONArray array = new JSONArray(response.getString("allProduct"));
							// Only page 0 replaces the cache: this classify's rows are cleared,
							// then each parsed item is inserted with the classify as its cache
							// value.
							if (page == 0) {
								clearProductTablByClassify(String.valueOf(cls));
							}
							List<ProductListInfo> list = new ArrayList<ProductListInfo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								ProductListInfo info = new ProductListInfo();
								info.setId(item.getInt("productId"));
								info.setTitle(item.getString("productName"));
								info.setRelDate(item.getString("releaseDate"));
								info.setExpDate(item.getString("endDate"));
								info.setIndistryClassify(item.getInt("productIndustry"));
								list.add(info);
								if (page == 0) {
									// productURL is stored in the cache row, although
									// ProductListInfo does not keep it.
									insertProductInfo(info.getId(), info.getTitle(), info.getRelDate(), info.getExpDate(),
											item.getString("productURL"), info.getIndistryClassify(), String.valueOf(cls));
								}
							}
							showList(page, list);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lvRecords.onRefreshComplete();
						ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
					}
				});
		mRequestQueue.add(jr);
	}

	/**
	 * 第一页替换列表，后面的页追加；空页提示没有信息
	 */
	private void showList(int page, List<ProductListInfo> list) {
		// Example: page 0 with 10 items replaces the rows, page 1 with 10 more appends them for
		// 20, and an empty page 2 appends nothing and sets hasMore false.
		if (page == 0) {
			adapter.setRecords(list);
		} else {
			adapter.addLogs(list);
		}
		adapter.notifyDataSetChanged();
		// An empty page turns hasMore false, which stops onLastItemVisible until a tab switch or a
		// pull-down loads a non-empty page.
		hasMore = list.size() > 0;
		if (!hasMore) {
			ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), CommonValues.ToastShowTime);
		}
	}

	/**
	 * 读取当前分类缓存的产品
	 */
	private List<ProductListInfo> getCacheData() {
		List<ProductListInfo> list = new ArrayList<ProductListInfo>();
		// Reads the rows saved under the current classify and maps the table columns back onto the
		// same fields that a server page fills.
		Cursor cursor = getProductRecordByClassify(String.valueOf(classify));
		while (cursor.moveToNext()) {
			ProductListInfo info = new ProductListInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setTitle(cursor.getString(cursor.getColumnIndex("product_title")));
			info.setRelDate(cursor.getString(cursor.getColumnIndex("rel_date")));
			info.setExpDate(cursor.getString(cursor.getColumnIndex("exp_date")));
			info.setIndistryClassify(cursor.getInt(cursor.getColumnIndex("industry_classify")));
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 0;
		getProductList();
	}

	@Override
	public void onLastItemVisible() {
		if (hasMore) {
			pageNum++;
			getProductList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表有下拉刷新的头部，经HeaderViewListAdapter取到对应的产品
		ProductListInfo info = (ProductListInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, OneProductAct.class);
		intent.putExtra("ProId", info.getId());
		startActivity(intent);
	}
}
