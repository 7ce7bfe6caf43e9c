/*
 * Shows a user's feedback conversation as a pull-to-refresh chat list and submits new questions,
 * both through Volley JSON POSTs that carry the stored phone number and token. On create, page 0
 * of the history is requested. Each pull from the top increments pageNum and asks for an older
 * page, whose entries go in front of what the list already holds. A successful submit appends the
 * question locally with the current time and a question state of 0, without reloading from the
 * server. The list, adapter and pageNum are shared by all callbacks, and a failed page request
 * steps pageNum back so the same page is asked for again.
 */
package com.torbenor.hsh.moreOper.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.ChattingAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatActivity extends BaseUIActivity implements PullToRefreshBase.OnRefreshListener<ListView>
{
	/**
	 * One Gson instance shared by every ChatActivity, used to parse both the submit and the
	 * history responses into FeedbackInfoJsonModel.
	 */
	private static Gson gson = new Gson();

	private RequestQueue mRequestQueue;
	private ProgressDialog pd;
	private PullToRefreshListView talkView;
	private EditText messageText;
	private Button messageButton;
	/**
	 * Backing list of the adapter. Page 0 replaces this reference with the parsed list and then
	 * rebuilds the adapter, while later pages and submits change the list in place, so the adapter
	 * must be rebuilt whenever the reference changes.
	 */
	private List<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
	private ProgressBar pb_Progress;
	private ChattingAdapter adapter;
	// 获取更多消息所用
	private int pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_main);
		mRequestQueue = Volley.newRequestQueue(this);
		findViews();
		// The adapter starts on the empty list, so a first message with no history shows too; page 0
		// with entries replaces it.
		listEvnet();
		// Loads page 0 of the history; the views and adapter must already exist, since the
		// response callback touches both.
		userGetFeedBackInfo();
		btEvent();
		talkView.setOnRefreshListener(this);
		listViewEvnet();
	}

	private void listViewEvnet()
	{
		// getLoadingLayoutProxy(true, false) selects only the header layout, so these labels apply
		// to pulling from the start, the one direction onRefresh handles.
		ILoadingLayout endLabels = talkView.getLoadingLayoutProxy(true, false);
		endLabels.setPullLabel("查看更多消息...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	private void listEvnet()
	{
		// Wraps whatever list currently refers to; this is called again after page 0 replaces it.
		adapter = new ChattingAdapter(this, list);
		talkView.setAdapter(adapter);
	}

	/**
	 * 发送按钮事件
	 */
	private void btEvent()
	{
		messageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String msgText = getText();
				// 消息长度不少于10才能发送
				if (msgText.length() >= 10)
				{
					// The button stays disabled until the submit response arrives, so one message
					// cannot be sent twice. The finally block, or the error listener, turns it back on.
					messageButton.setEnabled(false);
					userSubmitFeedbackInfo(msgText);
				} else
				{
					// A message of 9 chars, for example, is rejected here and nothing is sent; the
					// toast shows for 1500 ms.
					ToastControl.showToast(getApplicationContext(), "请输入的内容大于十个字符", 1500);
				}
			}
		});
	}

	/**
	 * 得到控件
	 */
	private void findViews()
	{
		talkView = (PullToRefreshListView) findViewById(R.id.list);
		messageButton = (Button) findViewById(R.id.MessageButton);
		messageText = (EditText) findViewById(R.id.MessageText);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
	}

	/** 得到日期 */
	private String getDate()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1, so March reads 3.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		// No part is zero-padded, so 14:05:07 becomes "14:5:7".
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		String date = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		return date;
	}

	/** 得到消息内容 */
	private String getText()
	{
		return messageText.getText().toString();
	}

	/** 返回按钮 */
	public void returnBack(View v)
	{
		finish();
	}

	/** 用户提交问题 */
	private void userSubmitFeedbackInfo(final String question)
	{
		// The spinner stays up until a reply; a parsed response hides it on either state, and so
		// does the error listener.
		pb_Progress.setVisibility(View.VISIBLE);
		// Request body: phone and token from CommonValues plus the question text, sent as one JSON
		// object.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("Question", question);
		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl + "User/UserSubmitFeedbackInfo";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					Type listType = new TypeToken<FeedbackInfoJsonModel>()
					{
					}.getType();
					FeedbackInfoJsonModel jsonModel = gson.fromJson(response.toString(), listType);
					// State 100 counts as success; any other value shows the send-failed toast and
					// adds nothing.
					if (jsonModel.state == 100)
					{
						// Added locally rather than by refetching: the submit time comes from
						// getDate, questionState is 0 and no answer is set.
						FeedbackInfo feedbackInfo = new FeedbackInfo(question, getDate(), 0);
						list.add(feedbackInfo);
						adapter.notifyDataSetChanged();
						// Selects the position past the old last entry, scrolling to the bottom so
						// the new message is visible.
						talkView.getRefreshableView().setSelection(list.size());
					} else
					{
						ToastControl.showToast(getApplicationContext(), "发送失败", 1500);
					}
					pb_Progress.setVisibility(View.GONE);
				} catch (Exception e)
				{
					e.printStackTrace();
					ToastControl.showToast(getApplicationContext(), "发送失败", 1500);
				} finally
				{
					// Runs on both success and parse failure, clearing the input and re-enabling
					// the button; only the network error path keeps the typed text.
					messageText.setText("");
					messageButton.setEnabled(true);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// The typed text stays, so the message can be sent again.
				pb_Progress.setVisibility(View.GONE);
				messageButton.setEnabled(true);
				ToastControl.showToast(getApplicationContext(), "发送失败", 1500);
			}
		});

		mRequestQueue.add(jr);
	}

	/** 用户获取消息 */
	private void userGetFeedBackInfo()
	{
		// Asks for one page of history by number, where 0 is the first load and each pull asks for
		// the next older page.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("PageNum", pageNum);
		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl + "User/UserGetFeedBackInfo";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					Type listType = new TypeToken<FeedbackInfoJsonModel>()
					{
					}.getType();
					FeedbackInfoJsonModel jsonModel = gson.fromJson(response.toString(), listType);
					if (jsonModel.state == 100)
					{
						int selectionSize = 0;
						// An empty page shows the no-information toast and leaves the list
						// unchanged, with selectionSize staying 0.
						if (jsonModel.getMyFeedbackInfo.size() == 0)
						{
							ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), 1500);
						} else
						{
							// 如果是初次获取消息
							if (pageNum == 0)
							{
								// Takes the parsed list itself as the backing list and builds a
								// new adapter over it, then selects its length to land at the
								// newest entry.
								list = jsonModel.getMyFeedbackInfo;
								listEvnet();
								selectionSize = list.size();
							} else
							{
								// Older entries go first: a page of 5 in front of 20 shown gives
								// 25, with the earlier items now from index 5.
								List<FeedbackInfo> listJsonList = new ArrayList<FeedbackInfo>();
								listJsonList.addAll(jsonModel.getMyFeedbackInfo);
								listJsonList.addAll(list);
								list.clear();
								list.addAll(listJsonList);
								// Selecting the page size keeps the previously first message in
								// view instead of jumping to the top.
								selectionSize = jsonModel.getMyFeedbackInfo.size();
							}
						}
						// Runs for every state-100 response, even an empty page, so the pull
						// indicator stops.
						adapter.notifyDataSetChanged();
						talkView.onRefreshComplete();
						talkView.getRefreshableView().setSelection(selectionSize);
					} else
					{
						// The page asked for is asked for again at the next pull.
						talkView.onRefreshComplete();
						if (pageNum > 0)
						{
							pageNum--;
						}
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
				talkView.onRefreshComplete();
				// Undoes the increment from onRefresh so the next pull retries the failed page;
				// page 0 is never taken below zero.
				if (pageNum > 0)
				{
					pageNum--;
				}
				ToastControl.showToast(getApplicationContext(), "网络连接失败", 1500);
			}
		});

		mRequestQueue.add(jr);
	}

	/**
	 * One chat entry, either parsed by Gson from the history response or built locally after a
	 * submit, where questionState holds the answer status and starts at 0.
	 */
	public class FeedbackInfo
	{
		private int id;
		private String question;
		private String answer;
		private String answerTime;
		private String submitTime;
		private int questionState;// 问题回答状态

		public FeedbackInfo()
		{
		}

		public FeedbackInfo(String question, String submitTime, int questionState)
		{
			this.question = question;
			this.submitTime = submitTime;
			this.questionState = questionState;
		}

		public String getAnswer()
		{
			return answer;
		}

		public void setAnswer(String answer)
		{
			this.answer = answer;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public int getQuestionState()
		{
			return questionState;
		}

		public void setQuestionState(int questionState)
		{
			this.questionState = questionState;
		}

		public String getQuestion()
		{
			return question;
		}

		public void setQuestion(String question)
		{
			this.question = question;
		}

		public String getAnswerTime()
		{
			return answerTime;
		}

		public void setAnswerTime(String answerTime)
		{
			this.answerTime = answerTime;
		}

		public String getSubmitTime()
		{
			return submitTime;
		}

		public void setSubmitTime(String submitTime)
		{
			this.submitTime = submitTime;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		switch (refreshView.getCurrentMode())
		{
		case PULL_FROM_START:
			// Each pull from the top asks for the next older page; both response handlers undo
			// this increment when the request fails.
			pageNum++;
			userGetFeedBackInfo();
			break;
		default:
			break;
		}
	}

	/** FeedbackInfo的外包装类 */
	private class FeedbackInfoJsonModel
	{
		/**
		 * Server result code; 100 is the only value treated as success here.
		 */
		private int state;
		/**
		 * Gson fills this from the JSON key of the same name, which holds the page of entries.
		 */
		private List<FeedbackInfo> getMyFeedbackInfo;
	}
}
