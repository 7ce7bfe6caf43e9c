/*
 * Shows the comments on one news item in a pull-to-refresh list, with nested replies under each
 * comment, and lets the user like a comment, reply to a comment or to a reply, or post a new
 * comment. Every server call is a Volley JSON POST built on returnCommit(); only answer state 100
 * counts as success, and other states go to getServerStateCode. pageNum drives paging: a pull
 * resets it to 0, reaching the list end increments it, and a successful post or reply resets it
 * and reloads. One PopupWindow holding an EditText is created lazily and reused for every comment
 * or reply, and hiding the soft keyboard dismisses it and clears its text.
 */
package com.torbenor.hsh.industry;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.ChildLiistView;
import com.torbenor.hsh.KeyboardListenRelativeLayout;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.CommentRecord;
import com.torbenor.hsh.entity.ReplyComments;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.serverside.RelativeDateFormat;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentActivity extends BaseUIActivity implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView mListView;
	private CommonAdapter<CommentRecord> adapter;
	private CommonAdapter<ReplyComments> adapterReplyComments;
	/**
	 * Zero-based page index sent as PageNum; when it is 0 the answer goes to setmData, otherwise
	 * to setmDatas.
	 */
	private int pageNum;
	/**
	 * Loaded once in initListEvnet and shared by the +1 label of every row after a successful
	 * like.
	 */
	private Animation animation;
	/**
	 * Null until the first initPopuWindow1 call, which also fills contentView, mEditText, push and
	 * cancel; all are reused by later calls.
	 */
	private PopupWindow popuWindow;
	private TextView cancel;
	private TextView push;
	private EditText mEditText;
	// 显示日期
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Sent as ContentId when listing and submitting comments, and passed on as contentId for
	 * replies.
	 */
	private int newsId;
	private View contentView;

	/**
	 * Order matters: findViews must run before initListEvnet sets the adapter on mListView, and
	 * initIntentData must run before getAllComments because the request carries newsId.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		findViews();
		initIntentData();
		initListEvnet();
		getAllComments();
		keyBoardListen();
	}

	// 软键盘监听,软键盘关闭，则移除布局
	private void keyBoardListen() {
		// When the keyboard hides, the popup is closed and the text and hint are cleared, so the
		// next popup starts empty.
		KeyboardListenRelativeLayout activityRootView = (KeyboardListenRelativeLayout) findViewById(R.id.activityRoot);
		activityRootView.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
					if (popuWindow != null) {
						popuWindow.dismiss();
						if (mEditText != null) {
							mEditText.setHint("");
							mEditText.setText("");
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void initIntentData() {
		// Without the extra, newsId is 0 and that value is sent as ContentId.
		newsId = getIntent().getIntExtra("newsId", 0);
	}

	private void findViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.listRecords);
	}

	private void initListEvnet() {
		// Binds one top-level comment per row, with its replies in a nested ChildLiistView that
		// has its own adapter.
		adapter = new CommonAdapter<CommentRecord>(getApplicationContext(), R.layout.listitem_comment) {

			public void convert(ViewHolder helper, final CommentRecord item) {
				final List<ReplyComments> replyComments;
				// A missing reply list is replaced by an empty one stored back on the item, so the
				// reply adapter and both click handlers share one list instance.
				if (item.getReplyComments() == null) {
					replyComments = new ArrayList<ReplyComments>();
					item.setReplyComments(replyComments);
				} else {
					replyComments = item.getReplyComments();
				}
				helper.setText(R.id.userName, item.getUserName());
				// Newlines are removed so the comment shows as one run of text.
				String commentText = item.getComment().replace("\n", "");
				helper.setText(R.id.tv_content, commentText);
				// 设置点赞
				LinearLayout praiseLayout = helper.getView(R.id.ll_praise);
				final ImageView praise = helper.getView(R.id.praise);
				final TextView praiseNumAddOne = helper.getView(R.id.praiseNumAddOne);
				praiseLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addCommentPraise(item.getContentId(), item.getId(), praise, item,praiseNumAddOne);
					}
				});
				try {
					// commentTime must match sdf's pattern yyyy-MM-dd HH:mm:ss; on a
					// ParseException the times view is not set and only the stack trace is
					// printed.
					helper.setText(R.id.times, RelativeDateFormat.format(sdf.parse(item.getCommentTime())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// getPraiseComment of 0 shows not_praise; any other value shows praise.
				if (item.getPraiseComment() == 0) {
					helper.setImageResource(R.id.praise, R.drawable.not_praise);
				} else {
					helper.setImageResource(R.id.praise, R.drawable.praise);
				}
				helper.setText(R.id.praiseNum, String.valueOf(item.getPraiseNum()));
				ChildLiistView listSmal = helper.getView(R.id.small_list);
				if (replyComments != null) {
					listSmal.setVisibility(View.VISIBLE);
					// A new reply adapter is built for each bound row and given that row's
					// replyComments list.
					adapterReplyComments = new CommonAdapter<ReplyComments>(getApplicationContext(), R.layout.list_small) {

						@Override
						public void convert(ViewHolder helper, ReplyComments itemReply) {
							String comment = itemReply.getComment();//回复的评论
							// Weighted length from length(): non-ASCII characters count 2, so the
							// thresholds below are in half-width units, while substring splits by
							// character index.
							int length = length(comment);
							// A reply aimed at the comment's author shows "name : text" without
							// the reply labels. Above weight 34 it splits after 12 characters: 20
							// Chinese characters weigh 40, giving a 12-character first line and an
							// 8-character second line. Weight over 34 means at least 18
							// characters, so substring(0, 12) stays in range.
							if (itemReply.getReplyToUid().equals(item.getUid())) {
								helper.setText(R.id.userName, itemReply.getUserName() + " : ");
								if (length > 34) {
									String firstLine = comment.substring(0, 12);
									String secondLine = comment.substring(12, comment.length());
									helper.setText(R.id.content, firstLine);
									helper.setText(R.id.content1, secondLine);
									helper.setVisible(R.id.content1, View.VISIBLE);
								} else {
									helper.setText(R.id.content, comment);
									helper.setVisible(R.id.content1, View.GONE);
								}
								helper.setVisible(R.id.reply, View.GONE);
								helper.setVisible(R.id.replyToName, View.GONE);
							} else {
								helper.setText(R.id.userName, itemReply.getUserName());
								helper.setText(R.id.replyToName, itemReply.getReplyToName() + " : ");
								if (length > 20) {
									String firstLine = comment.substring(0, 10);
									String secondLine = comment.substring(10, comment.length());
									helper.setText(R.id.content, firstLine);
									helper.setText(R.id.content1, secondLine);
									helper.setVisible(R.id.content1, View.VISIBLE);
								} else {
									helper.setText(R.id.content, comment);
									helper.setVisible(R.id.content1, View.GONE);
								}
								helper.setVisible(R.id.reply, View.VISIBLE);
								helper.setVisible(R.id.replyToName, View.VISIBLE);
							}
						}
					};
					adapterReplyComments.setmData(replyComments);
					listSmal.setAdapter(adapterReplyComments);
					listSmal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// position indexes the same replyComments list given to the nested
							// adapter.
							ReplyComments replyComment = replyComments.get(position);
							if (replyComment.getUid().equals(item.getUid())) {
								ToastControl.showToast(getApplicationContext(), "不会回复自己的评论", 5);
							} else {
								// Opens the popup with hint "@name", the tapped reply's id as
								// toCommentId and the top comment's id as originalCommentId.
								initPopuWindow1(item.getId(), view, replyComment.getUserName(), replyComment.getId() + "", newsId, replyComments);
							}
						}
					});
				} else {
					listSmal.setVisibility(View.GONE);
				}
				// Tapping the comment body passes no hint and the comment's own id as toCommentId,
				// so push sends a reply to this comment rather than a new top-level comment.
				LinearLayout contentLayout = helper.getView(R.id.content);
				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initPopuWindow1(item.getId(), v, null, item.getId() + "", newsId, replyComments);
					}
				});
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		animation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
	}

	/*
	 * 获取所有评论
	 */
	private void getAllComments() {
		// Requests one page of comments for newsId with ContentType 1.
		String httpUrl = CommonValues.AppUrl + "User/GetAllComments";
		Map<String, Object> map = returnCommit();
		map.put("PageNum", pageNum);
		map.put("ContentType", 1);
		map.put("ContentId", newsId);
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {
					Type listType = new TypeToken<CommentRecordJsonModel>() {
					}.getType();
					// Gson fills the state from BaseEntity and the list field of
					// CommentRecordJsonModel.
					CommentRecordJsonModel entity = gson.fromJson(response.toString(), listType);
					List<CommentRecord> list = entity.getGetCommentRecord();
					// An answer with another state carries no list: the state is shown and the
					// refresh indicator stops. An empty page only shows a toast and stops the
					// refresh indicator. pageNum is not rolled back, so the next scroll to the end
					// asks for the page after it.
					if (entity.getState() != 100) {
						getServerStateCode(entity.getState(), null);
						mListView.onRefreshComplete();
					} else if (list.size() == 0) {
						ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), 5);
						mListView.onRefreshComplete();
					} else {
						// Page 0 goes to setmData; later pages from onLastItemVisible go to
						// setmDatas.
						if (pageNum == 0) {
							adapter.setmData(list);
						} else {
							adapter.setmDatas(list);
						}
						adapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure stops the refresh indicator and shows a toast.
				mListView.onRefreshComplete();
				ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
			}
		});
		mRequestQueue.add(jr);
	}

	/*
	 * 评论列表的Json模型
	 */
	public class CommentRecordJsonModel extends BaseEntity {
		private List<CommentRecord> getCommentRecord;

		public List<CommentRecord> getGetCommentRecord() {
			return getCommentRecord;
		}
	}

	public void returnBack(View v) {
		finish();
	}

	/**
	 * @Title initPopuWindow1
	 * @Description 回复评论，初始化PopuWindow
	 * @param originalCommentId
	 *            原评论Id
	 * @param content
	 *            引用的名字，为空表示点击的评论主贴子
	 * @param toCommentId
	 *            回复评论的ID，为空表示评论帖子
	 * @param contentId
	 *            帖子ID
	 */
	public void initPopuWindow1(final int originalCommentId, final View parent, String content, final String toCommentId, final int contentId, final List<ReplyComments> replyComments) {
		// Built only on the first call; later calls reuse the same window and views.
		if (popuWindow == null) {
			contentView = LayoutInflater.from(this).inflate(R.layout.publish, null);
			popuWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			mEditText = (EditText) contentView.findViewById(R.id.comment);
			push = (TextView) contentView.findViewById(R.id.push);
			cancel = (TextView) contentView.findViewById(R.id.cancel);
		}
		// The hint changes only when a name is given; the dismiss paths clear it to "".
		if (content != null) {
			mEditText.setHint("@" + content);
		}
		// 获取焦点
		mEditText.requestFocus();
		// 显示光标
		mEditText.setCursorVisible(true);
		ColorDrawable cd = new ColorDrawable(0x0000);
		popuWindow.setBackgroundDrawable(cd);
		popuWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Dims the activity window to 0.4 while the popup shows; onDismiss restores alpha to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow.setOutsideTouchable(true);// 触摸屏幕其他区域才消失
		popuWindow.setFocusable(true);// popWindow可获取焦点
		popuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shown centered on the tapped view's parent, offset by the tapped view's x and y.
		popuWindow.showAtLocation((View) parent.getParent(), Gravity.CENTER, (int) parent.getX(), (int) parent.getY());
		popuWindow.update();
		// The listeners are set again on every call, so they capture this call's ids and reply
		// list instead of those from an earlier popup.
		popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1;
				getWindow().setAttributes(lp);
				hideKeyboard(mEditText);
			}
		});
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mEditText.getText().toString())) {
					ToastControl.showToast(getApplicationContext(), "请输入评论的内容", CommonValues.ToastShowTime);
				} else {
					// toCommentId selects the endpoint: non-null posts to ReplyComment, null posts
					// a new comment through submitComment.
					if (toCommentId != null) {//回复评论
						replyComment(originalCommentId, contentId, mEditText.getText().toString(), toCommentId, replyComments);
					} else {
						submitComment(mEditText.getText().toString());
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow != null && popuWindow.isShowing()) {
					popuWindow.dismiss();
					hideKeyboard(mEditText);
					mEditText.setText("");
					mEditText.setHint("");
				}
			}
		});
		showKeyboard(null);
	}

	/**
	 * @Title initPopuWindow1
	 * @Description 评论帖子
	 */
	public void initPopuWindow1(View v) {
		// toCommentId is null, so push calls submitComment; the -1 ids and null list are not used
		// on that path.
		initPopuWindow1(-1, v, null, null, -1, null);
	}

	@Override
	public void onLastItemVisible() {
		// Each call advances one page and sends a request immediately, without waiting for the
		// previous page's answer.
		pageNum++;
		getAllComments();
	}

	/**
	 * @Title submitComment
	 * @Description 提交评论Network
	 * @param commit
	 *            评论内容
	 */
	private void submitComment(String commit) {
		// Posts a new top-level comment on newsId with ContentType 1.
		String httpUrl = CommonValues.AppUrl + "User/SubmitComment";
		Map<String, Object> map = returnCommit();
		map.put("ContentType", 1);
		map.put("ContentId", newsId);
		map.put("Comment", commit);
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					Type listType = new TypeToken<BaseEntity>() {
					}.getType();
					BaseEntity entity = gson.fromJson(response.toString(), listType);
					if (entity.getState() == 100) {
						ToastControl.showToast(getApplicationContext(), "提交成功", CommonValues.ToastShowTime);
						// The reload runs only while the popup is still showing; pageNum goes back
						// to 0 so the reload lands in setmData.
						if (popuWindow != null && popuWindow.isShowing()) {
							popuWindow.dismiss();
							hideKeyboard(mEditText);
							mEditText.setText("");
							mEditText.setHint("");
							pageNum = 0;
							getAllComments();
						}
					} else {
						getServerStateCode(entity.getState(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * @Title addCommentPraise
	 * @Description 评论点赞Network
	 * @param contentId
	 *            帖子id
	 * @param commentId
	 *            评论id
	 */
	private void addCommentPraise(int contentId, int commentId, final ImageView imageView, final CommentRecord comment, final TextView textView) {
		// contentId here comes from the comment record, not from newsId.
		String httpUrl = CommonValues.AppUrl + "User/AddCommentPraise";
		Map<String, Object> map = returnCommit();
		map.put("ContentId", contentId);
		map.put("ContentType", 1);
		map.put("CommentId", commentId);
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					Type listType = new TypeToken<BaseEntity>() {
					}.getType();
					BaseEntity entity = gson.fromJson(response.toString(), listType);
					if (entity.getState() == 100) {
						// The +1 label is animated and shown, then hidden again after 1000 ms.
						textView.startAnimation(animation);
						textView.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								textView.setVisibility(View.INVISIBLE);
							}
						}, 1000);
						ToastControl.showToast(getApplicationContext(), "点赞成功", 5);
						// The count is raised locally without reloading; notifyDataSetChanged
						// rebinds the rows so praiseNum shows the new number.
						comment.setPraiseNum(comment.getPraiseNum() + 1);
						imageView.setBackground(getResources().getDrawable(R.drawable.praise));
						adapter.notifyDataSetChanged();
					} else {
						getServerStateCode(entity.getState(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * @Title replyComment
	 * @Description 回复评论
	 * @param originalCommentId
	 *            原评论Id
	 * @param contentId
	 *            帖子ID
	 * @param comment
	 *            评论内容
	 * @param toCommentId
	 *            被回复的评论Id
	 */
	private void replyComment(int originalCommentId, int contentId, String comment, String toCommentId, final List<ReplyComments> replyComments) {
		// Sends the reply text, the id being replied to as a string in ToCommentId, and the
		// top-level comment id in OriginalCommentId.
		String httpUrl = CommonValues.AppUrl + "User/ReplyComment";
		Map<String, Object> map = returnCommit();
		map.put("ContentType", 1);
		map.put("ContentId", contentId);
		map.put("Comment", comment);
		map.put("ToCommentId", toCommentId);
		map.put("OriginalCommentId", originalCommentId);
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					Type listType = new TypeToken<BaseEntity>() {
					}.getType();
					BaseEntity entity = gson.fromJson(response.toString(), listType);
					if (entity.getState() == 100) {
						ToastControl.showToast(getApplicationContext(), "回复成功", 5);
						// On success the popup closes and the list reloads from page 0, so the new
						// reply appears in its nested list.
						popuWindow.dismiss();
						hideKeyboard(mEditText);
						mEditText.setText("");
						mEditText.setHint("");
						pageNum = 0;
						getAllComments();
					} else {
						getServerStateCode(entity.getState(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
		mRequestQueue.add(jr);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull always reloads from the first page.
		pageNum = 0;
		getAllComments();
	}

	/**
	 * 判断字符串里的字符数（非ASCII字符如汉字占2个字）
	 */
	public static int length(String s) {
		if (s == null)
			return 0;
		char[] c = s.toCharArray();
		int len = 0;
		for (int i = 0; i < c.length; i++) {
			len++;
			if (!isLetter(c[i])) {
				len++;
			}
		}
		return len;
	}

	/**
	 * 判断是否是ASCII字符
	 */
	public static boolean isLetter(char c) {
		// c / 0x80 is 0 only when c is below 128: 'a' (97) gives true, '中' (20013) gives 156 and
		// so false.
		int k = 0x80;
		return c / k == 0 ? true : false;
	}

}
