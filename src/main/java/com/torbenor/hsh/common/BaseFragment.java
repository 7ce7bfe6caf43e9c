/*
 * Base fragment for the news list screens. onCreate builds a Volley request queue, two date
 * formats and image display options, and onDestroy stops the queue, so newsByJournalism only works
 * between the two. newsByJournalism posts a page request for all news or a keyword search. It
 * passes a non-empty result list to the registered OnListChangeListener, and both the success and
 * error paths end the pull-to-refresh under R.id.listRecords. setAdapterData loads a page into an
 * adapter, getCacheData rebuilds news items from cached database rows, and item clicks open
 * OneNewsAct.
 */
package com.torbenor.hsh.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torbenor.hsh.R;
import com.torbenor.hsh.SqlitrDBHelpFragment;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.Journalism;
import com.torbenor.hsh.industry.OneNewsAct;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment基类
 */
public class BaseFragment extends SqlitrDBHelpFragment implements AdapterView.OnItemClickListener {
	/**
	 * Set through setListChangeListener; while it is null, parsed pages are dropped without
	 * notice.
	 */
	private OnListChangeListener listChangeListener;
	public RequestQueue mRequestQueue;
	public SimpleDateFormat formatter;
	public SimpleDateFormat formatter1;
	public DisplayImageOptions options;
	/**
	 * Shared by every instance; used to turn each response into a JournalismJsonModel.
	 */
	public static Gson gson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One queue per fragment, tied to the activity and stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		formatter = new SimpleDateFormat("MM-dd");
		formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Shows loadpic for an empty URI and the system delete icon on failure, rounds corners by
		// 5, caches on disk but not in memory, and scales images down by a whole-number sample
		// factor.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loadpic)
				.showImageOnFail(android.R.drawable.ic_delete)
				.displayer(new RoundedBitmapDisplayer(5)).cacheInMemory(false)
				.considerExifParams(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public void onDestroy() {
		// 停止本界面的请求队列线程
		mRequestQueue.stop();
		super.onDestroy();
	}

	/**
	 * 加载资讯内容 按页加载
	 * 
	 * @param classifyId
	 *            资讯分类
	 * @param pageNum
	 *            页数
	 * @param keyWords
	 *            搜索关键字，为null时获取全部资讯
	 */
	public void newsByJournalism(String classifyId, final int pageNum,
			String keyWords) {
		// 提交表单数据
		Map<String, Object> map = new HashMap<String, Object>();
		// The user credentials go in the body of every list request alongside the page and
		// category.
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("PageNum", pageNum);
		map.put("Classify", classifyId);
		String httpUrl = null;
		// A null keyword selects GetAllNews; any non-null keyword selects the search endpoint and
		// also adds KeyWord to the body.
		if (keyWords == null) {
			// 获取全部资讯
			httpUrl = CommonValues.AppUrl + "News/GetAllNews";
		} else {
			// 搜索所有资讯
			httpUrl = CommonValues.AppUrl + "News/SearchNewsByWords";
			map.put("KeyWord", keyWords);
		}
		JSONObject jsonObject = new JSONObject(map);
		// 请求资讯列表
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<JournalismJsonModel>() {
							}.getType();
							// If the response has no getIndustryNewsInfo list, the size check
							// below throws; the catch only logs it, and refreshComplete still
							// runs.
							JournalismJsonModel model = gson.fromJson(
									response.toString(), listType);
							// An empty page shows a toast and does not notify the listener, so the
							// list keeps its current items.
							if (model.getGetIndustryNewsInfo().size() == 0) {
								ToastControl
										.showToast(
												getActivity(),
												getResources()
														.getString(
																R.string.no_information),
												CommonValues.ToastShowTime);
							} else {
								if (listChangeListener != null) {
									listChangeListener.onListChange(model
											.getGetIndustryNewsInfo());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 空页也收起下拉刷新
						refreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The refresh ends first, so the spinner stops even when the screen is
						// gone and no toast can be shown.
						refreshComplete();
						// 界面已关闭时不再提示
						if (getActivity() != null) {
							ToastControl.showToast(getActivity(), "网络连接失败", CommonValues.ToastShowTime);
						}
					}
				});
		mRequestQueue.add(jr);
	}

	/**
	 * Subclass layouts must hold a PullToRefreshListView with id listRecords; getView is null once
	 * the view is destroyed, and then nothing is done.
	 */
	private void refreshComplete() {
		if (getView() != null) {
			((PullToRefreshListView) getView().findViewById(R.id.listRecords)).onRefreshComplete();
		}
	}

	public interface OnListChangeListener {
		public void onListChange(List<Journalism> journalismList);
	}

	public void setListChangeListener(OnListChangeListener listChangeListener) {
		this.listChangeListener = listChangeListener;
	}

	/**
	 * 设置适配器中数据
	 * 
	 * @param page
	 * @param adapter
	 * @param mListView
	 * @param list
	 */
	public void setAdapterData(int page, CommonAdapter<Journalism> adapter,
			PullToRefreshListView mListView, List<Journalism> list) {
		// Page 0 goes through setmData and any other page through setmDatas; the adapter is then
		// redrawn and the refresh ended.
		if (page == 0) {
			adapter.setmData(list);
		} else {
			adapter.setmDatas(list);
		}
		adapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Any failure here, such as a non-Journalism item, is logged, and no screen opens.
			Journalism crd = (Journalism) parent.getAdapter().getItem(position);
			// 类型为2的条目不打开详情
			if (crd.getType() != 2) {
				Intent intent = new Intent(getActivity(), OneNewsAct.class);
				// The detail screen receives the news id and its comment count.
				intent.putExtra("IndustryNewsId", crd.getId());
				intent.putExtra("CommentNum", crd.getCommentNum());
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Boolean isNetAviliable() {
		// 判断网络否开启
		ConnectivityManager cManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available.
		return (info != null && info.isAvailable()) ? true : false;
	}

	/**
	 * 返回指定分类的缓存资讯信息
	 * 
	 * @param classify
	 */
	public List<Journalism> getCacheData(int classify) {
		List<Journalism> list = new ArrayList<Journalism>();
		// 添加缓存显示数据信息
		Cursor cursor = getIndustryByClassify(classify);
		while (cursor.moveToNext()) {
			Journalism j = new Journalism();
			j.setId(cursor.getInt(cursor.getColumnIndex("id")));
			j.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			j.setPicURL(cursor.getString(cursor.getColumnIndex("picURL")));
			j.setNewsURL(cursor.getString(cursor.getColumnIndex("newsURL")));
			j.setPublishTime(cursor.getString(cursor
					.getColumnIndex("publishTime")));
			// clickNum is read as a string, unlike the other counters.
			j.setClickNum(cursor.getString(cursor.getColumnIndex("clickNum")));
			j.setShareNum(cursor.getInt(cursor.getColumnIndex("shareNum")));
			j.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
			j.setClassify(cursor.getInt(cursor.getColumnIndex("classify")));
			j.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
			list.add(j);
		}
		// The cursor is closed before the superclass's db connection it reads from.
		cursor.close();
		// 关闭数据库连接
		db.close();
		return list;
	}

	// 获取资讯
	public class JournalismJsonModel extends BaseEntity {
		private List<Journalism> getIndustryNewsInfo;

		public List<Journalism> getGetIndustryNewsInfo() {
			return getIndustryNewsInfo;
		}

		public void setGetIndustryNewsInfo(
				List<Journalism> getIndustryNewsInfo) {
			this.getIndustryNewsInfo = getIndustryNewsInfo;
		}
	}

}
