/*
 * Lists the user's collected livelihood activities in a pull-to-refresh list, loading pages from
 * the server and letting the user open or uncollect an entry. Pulling from the top reloads page 0
 * and replaces the adapter's items; reaching the last item increments pageNum and appends the next
 * page, and failed loads step pageNum back. A tap opens the activity by its id, while a long press
 * asks for confirmation and then deletes that collect on the server, removing the row only after
 * state 100. One of two layouts is shown, depending on whether the adapter holds any items.
 */
package com.torbenor.hsh.moreOper.mycollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.LivelihoodCollectionAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.ActivityCollectInfo;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.livelihood.OneLivelihoodAct;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LivelihoodCollectionAct extends BaseUIActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener
{
	private PullToRefreshListView lvRecords;
	private LivelihoodCollectionAdapter adapter;
	private RelativeLayout rl_visibility;
	private RelativeLayout rl_visibility1;
	/**
	 * Page to request; 0 means reload from the start and replace the items.
	 */
	private int pageNum = 0;
	/**
	 * Set by a long press so that a click following it is swallowed instead of opening the
	 * activity.
	 */
	private boolean isLongClick = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_livelihood);

		findViews();
		initList();
		listEvent();
		getActivityCollection();
	}

	private void initList()
	{
		adapter = new LivelihoodCollectionAdapter(getApplicationContext());
		// The item listeners below subtract one from each position to skip the list's header row.
		lvRecords.getRefreshableView().setAdapter(adapter);
	}

	private void listEvent()
	{
		// Only the top pull is enabled; loading more comes from onLastItemVisible instead.
		lvRecords.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvRecords.setOnRefreshListener(this);
		lvRecords.setOnLastItemVisibleListener(this);
		// 设置列表的点击事件
		lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (isLongClick)
				{
					isLongClick = false;
				} else
				{
					// A null item opens nothing.
					ActivityCollectInfo activityCollectInfo = adapter.getItem(position - 1);
					if (activityCollectInfo != null)
					{
						Intent intent = new Intent(getApplicationContext(), OneLivelihoodAct.class);
						intent.putExtra("ActivityId", activityCollectInfo.getActivityId());
						startActivity(intent);
					}
				}
			}
		});

		// 长按列表事件
		ListView actualListView = lvRecords.getRefreshableView();
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id)
			{
				isLongClick = true;
				pressButtonEffect();
				View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
				Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
				Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
				// Dialog built from the inflated layout; both buttons close it, and only the
				// ensure button deletes.
				final MyDialogControl builder = new MyDialogControl(LivelihoodCollectionAct.this, 0, 0, view, R.style.dialog_update);
				tv_title.setText("取消收藏");
				tv_content.setText("确定取消收藏?");
				bt_ensure.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// position is captured from the long press, so the row deleted is the one
						// pressed when the dialog opened.
						ActivityCollectInfo item = adapter.getItem(position - 1);
						int itemId = item.getActivityId();
						deleteOneCollect(itemId, position - 1);
						builder.cancel();
					}
				});

				builder.show();
				bt_cancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						builder.cancel();
					}
				});

				// Returning false leaves the event unconsumed, so a click may follow; isLongClick
				// makes the click listener ignore it and reset the flag.
				return false;
			}
		});
	}

	public void returnBack(View view)
	{
		finish();
	}

	/**
	 * 获取控件
	 */
	private void findViews()
	{
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
		rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		switch (refreshView.getCurrentMode())
		{
		case PULL_FROM_START:
			// Back to page 0 so the response replaces the items rather than appending them.
			pageNum = 0;
			getActivityCollection();
			break;
		default:
			break;
		}
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onLastItemVisible()
	{
		// Asks for the following page; the response appends it, and a failure undoes this
		// increment.
		pageNum++;
		getActivityCollection();
	}

	/**
	 * 查询我的收藏的民生活动信息
	 */
	private void getActivityCollection()
	{
		String httpUrl = CommonValues.AppUrl + "User/GetActivityCollection";
		// returnCommit supplies the base request map, and the page number is added to it.
		Map<String, Object> map = returnCommit();
		map.put("PageNum", pageNum);
		JSONObject jsonObject = new JSONObject(map);

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					Type listType = new TypeToken<ActivityCollectionJsonModel>()
					{
					}.getType();
					ActivityCollectionJsonModel model = gson.fromJson(response.toString(), listType);
					List<ActivityCollectInfo> collect = model.myActivityCollect;
					// Drops null entries in place; i-- rechecks the index that the next element
					// shifted into, so [a, null, null, b] becomes [a, b].
					for (int i = 0; collect != null && i < collect.size(); i++)
					{
						if (collect.get(i) == null)
						{
							collect.remove(i);
							i--;
						}
					}

					if (model.getState() == 100)
					{
						// Page 0 replaces the adapter's items; any later page is appended.
						if (pageNum == 0)
						{
							adapter.setCollects(collect);
						} else
						{
							adapter.addCollects(collect);
						}
						adapter.notifyDataSetChanged();
						// The refresh indicator is stopped 2000 ms later rather than at once.
						lvRecords.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								lvRecords.onRefreshComplete();
							}
						}, 2000);
						// Chooses the empty or the list layout from the total item count, not from
						// this page alone.
						setListVisibility(adapter.getCount());

						// The getter returns the same list that the null pass filtered, so an
						// empty page after filtering shows the toast.
						if (model.getMyActivityCollect().size() == 0)
						{
							ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), CommonValues.ToastShowTime);
						}
					} else
					{
						// The page asked for is asked for again at the next load.
						lvRecords.onRefreshComplete();
						if (pageNum > 0)
						{
							pageNum--;
						}
						// Reporting of the non-100 state and its error text is left to
						// getServerStateCode.
						getServerStateCode(model.getState(), model.getErrorInfo());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				lvRecords.onRefreshComplete();
				if (pageNum > 0)
				{
					pageNum--;
				}
				ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
			}
		});
		mRequestQueue.add(jr);
	}

	private void setListVisibility(int returnLength)
	{
		if (returnLength == 0)
		{
			rl_visibility1.setVisibility(View.VISIBLE);
			rl_visibility.setVisibility(View.GONE);
		} else
		{
			rl_visibility1.setVisibility(View.GONE);
			rl_visibility.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除单个收藏
	 */
	private void deleteOneCollect(int itemId, final int position)
	{
		// Deletes one collect on the server; the row at position is removed only once state 100
		// comes back, so a refused delete leaves the list as it was.
		String httpUrl = CommonValues.AppUrl + "User/DeleteOneCollect";
		Map<String, Object> map = returnCommit();
		map.put("CollectType", 3);
		map.put("ItemId", itemId);
		JSONObject jsonObject = new JSONObject(map);

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					Type listType = new TypeToken<BaseEntity>()
					{
					}.getType();
					BaseEntity entity = gson.fromJson(response.toString(), listType);

					if (entity.getState() == 100)
					{
						// Removes by index from the adapter's list, so position must still point
						// at the pressed row when the reply arrives.
						adapter.getList().remove(position);
						adapter.notifyDataSetChanged();

						// Removing the last row switches to the empty layout.
						setListVisibility(adapter.getCount());
						ToastControl.showToast(getApplicationContext(), "取消成功", CommonValues.ToastShowTime);
					} else
					{
						getServerStateCode(entity.getState(), null);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, null);

		mRequestQueue.add(jr);
	}

	/**
	 * Response shape for the collection query: BaseEntity's state and error info plus the page of
	 * collected activities, which Gson fills from the myActivityCollect key.
	 */
	public class ActivityCollectionJsonModel extends BaseEntity
	{
		private List<ActivityCollectInfo> myActivityCollect;

		public List<ActivityCollectInfo> getMyActivityCollect()
		{
			return myActivityCollect;
		}

		public void setMyActivityCollect(List<ActivityCollectInfo> myActivityCollect)
		{
			this.myActivityCollect = myActivityCollect;
		}

	}
}
