/*
 * Lists the user's signed-in activity records in a pull-to-refresh list, fetched page by page with
 * a Volley JSON POST. A pull from start resets pageNum to 0 and reloads, and reaching the last row
 * raises pageNum and fetches the next page. Gson parses each response into
 * SignedInActivityJsonModel; page 0 goes to setmData, and later pages go to setmDatas. Each
 * response then updates the empty-state layouts through setListVisibility, unless parsing throws
 * first.
 */
package com.torbenor.hsh.moreOper.record;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.LivelihoodListInfo;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RecordSignInActivityAct extends BaseUIActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	private PullToRefreshListView listRecords;
	private CommonAdapter<LivelihoodListInfo> adapter;
	/**
	 * Reset to 0 by pull from start, incremented before each next-page request and lowered again
	 * when that request fails.
	 */
	private int pageNum = 0;
	private RelativeLayout rl_visibility;
	private RelativeLayout rl_visibility1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_signin_acitvity);

		listRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);

		listEvent();
		getMySignInActivityRecord();
	}

	private void listEvent() {
		// Each row shows the title, the start time after a fixed label, a fixed signed-in label
		// and the place.
		adapter = new CommonAdapter<LivelihoodListInfo>(
				getApplicationContext(), R.layout.listitem_record_signin_activity) {

			@Override
			public void convert(ViewHolder helper, LivelihoodListInfo item) {
				helper.setText(R.id.tv_activityTitle, item.getActivityTitle());
				helper.setText(R.id.tv_activityTime,
						"活动时间:" + item.getActivityStartTime());
				helper.setText(R.id.tv_signState, "已签到");
				helper.setText(R.id.tv_address, item.getHoldPlace());
			}
		};
		listRecords.setAdapter(adapter);
		// Only the refresh listener is set here; the last-item listener is added once a non-empty
		// page arrives.
		listRecords.setOnRefreshListener(this);
	}

	/**
	 * rl_visibility1 shows for an empty adapter, rl_visibility otherwise.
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
	
	/**
	 * 获取我的签到记录
	 */
	private void getMySignInActivityRecord() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		// pageNum is read when the request is built, so callers set it first.
		map.put("PageNum", pageNum);
		JSONObject jsonObject = new JSONObject(map);
		// 指定请求接口
		String httpUrl = CommonValues.AppUrl
				+ "User/GetMySignInActivityRecord";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Gson fills the private fields of SignedInActivityJsonModel by
							// matching their names to the JSON keys.
							Type listType = new TypeToken<SignedInActivityJsonModel>() {
							}.getType();
							SignedInActivityJsonModel signInActivityModel = gson
									.fromJson(response.toString(), listType);
							if (signInActivityModel.state == 100) {
								if (pageNum == 0) {
									adapter.setmData(signInActivityModel.signedInActivityRecord);
								} else {
									adapter.setmDatas(signInActivityModel.signedInActivityRecord);
								}
								adapter.notifyDataSetChanged();
								listRecords.onRefreshComplete();
								// An empty page removes the last-item listener so scrolling stops
								// asking; a non-empty page adds it back.
								if (signInActivityModel.signedInActivityRecord.size() == 0) {
									listRecords.setOnLastItemVisibleListener(null);
								} else {
									listRecords
											.setOnLastItemVisibleListener(RecordSignInActivityAct.this);
								}
							} else {
								// No errorInfo is passed here; only the state code reaches
								// getServerStateCode. The page is asked for again next time.
								listRecords.onRefreshComplete();
								if (pageNum > 0)
									pageNum--;
								getServerStateCode(signInActivityModel.state,
										null);
							}
							setListVisibility();
						} catch (Exception e) {
							// If an exception is thrown before them, onRefreshComplete and
							// setListVisibility are skipped as well.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page is asked for again next time.
						listRecords.onRefreshComplete();
						if (pageNum > 0)
							pageNum--;
						setListVisibility();
						ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
					}
				});
		mRequestQueue.add(jr);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (refreshView.getCurrentMode()) {
		// Only a pull from start is handled; other modes do nothing.
		case PULL_FROM_START:
			pageNum = 0;
			getMySignInActivityRecord();
			break;
		default:
			break;
		}
	}

	public void returnBack(View v) {
		finish();
	}

	@Override
	public void onLastItemVisible() {
		// For example, with page 0 shown this asks for page 1; if that request fails, the failure
		// paths bring pageNum back to 0.
		pageNum++;
		getMySignInActivityRecord();
	}
	
	/**
	 * Target of the Gson parsing: state 100 means success, and signedInActivityRecord holds the
	 * page's rows.
	 */
	private class SignedInActivityJsonModel {
		private int state;
		private List<LivelihoodListInfo> signedInActivityRecord;
	}
	
}
