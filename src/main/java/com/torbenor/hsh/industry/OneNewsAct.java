/*
 * Shows one news article in a WebView and lets the user collect, comment on or share it. onCreate
 * wires the views, reads the news id, configures the WebView and, when online, posts GetOneNews.
 * The success handler loads the article, keeps the response in listInfo, sets the collect button
 * and comment count, and records the item as read. For sharing, share injects script that calls
 * the JavaScript bridge, and the bridge callback hops to the main thread, fills blanks from
 * listInfo and opens the share panel.
 */
package com.torbenor.hsh.industry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.ProgressWebView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ShareData;
import com.torbenor.hsh.common.ShareDataInterface;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.IndustryNewsListInfo;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详细页
 * 
 */
public class OneNewsAct extends BaseUIActivity {
	private ProgressWebView wv_webview;
	private Button collect;
	private RelativeLayout networkError;
	private RelativeLayout tagCollect;
	private LinearLayout signUp;
	private TextView tv_commentNum;
	/**
	 * Taken from the intent; it is 0 when the extra is absent, and that 0 is still sent as NewsId.
	 */
	private int newsId;
	/**
	 * Null until GetOneNews succeeds; share checks it before injecting script, so the bridge
	 * callback can always fall back to its title, link and picture.
	 */
	private NewsJsonModel listInfo;
	/**
	 * Created with the activity on the main thread, so posting to it moves bridge callbacks, which
	 * arrive on a WebView background thread, back to where views may be touched.
	 */
	private Handler webviewHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_industry_news);
		// findViews must run before initIntentData, which writes into tv_commentNum, and
		// checkNetwork comes last because it may start the request that loads the page.
		findViews();
		initIntentData();
		initWebView();
		checkNetwork();
	}

	/**
	 * 此处获取界面传递过来的新闻id和评论数
	 */
	private void initIntentData() {
		newsId = getIntent().getIntExtra("IndustryNewsId", 0);
		// 收藏和推送记录不传评论数，等新闻详情返回后再显示
		tv_commentNum.setText(String.valueOf(getIntent().getIntExtra("CommentNum", 0)));
	}

	private void findViews() {
		wv_webview = (ProgressWebView) findViewById(R.id.wv_webview);
		wv_webview.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps every navigation inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		/**
		 * 此处是WebView与JS交互的接口
		 */
		wv_webview.addJavascriptInterface(new ShareDataInterface() {

			// The bridge is registered under the simple name of ShareDataInterface, and the script
			// in share calls it by that exact name, so renaming the class also changes the name
			// the script must use.
			@Override
			public void getShareDataCallBack(final ShareData shareData) {
				webviewHandler.post(new Runnable() {
					@Override
					public void run() {

						// Each empty share field falls back to article data; when the page defines
						// no shareData, title and description both become the news title.
						if (TextUtils.isEmpty(shareData.getTitle())) {
							// 如果title为空，取新闻详细页title
							shareData.setTitle(listInfo.getTitle());
						}
						if (TextUtils.isEmpty(shareData.getDesc())) {
							// 如果desc为空，取新闻详细页title
							shareData.setDesc(listInfo.getTitle());
						}
						if (TextUtils.isEmpty(shareData.getLink())) {
							// 如果link为空，取新闻链接
							shareData.setLink(listInfo.getNewsURL());
						}
						if (TextUtils.isEmpty(shareData.getImg_url())) {
							// 如果img_url为空，取新闻缩略图
							shareData.setImg_url(listInfo.getPicURL());
						} else if (TextUtils.indexOf(shareData.getImg_url()
								.toLowerCase(), "http") == -1) {
							// An image path with no "http" anywhere in it is treated as relative
							// to the page: drop any fragment, keep the URL up to its last slash,
							// then append. For example, .../news/a/p.html#top with img/x.png
							// becomes .../news/a/img/x.png.
							String webUrl = wv_webview.getUrl();
							int idxOfBang = webUrl.lastIndexOf("#");
							if (idxOfBang > -1) {
								webUrl = webUrl.substring(0, idxOfBang);
							}
							webUrl = webUrl.substring(0, webUrl.lastIndexOf("/") + 1);
							shareData.setImg_url(webUrl + shareData.getImg_url());
						}

						showShare(OneNewsAct.this,
								shareData.getLink(), shareData.getImg_url(),
								shareData.getTitle(), shareData.getDesc(),
								String.valueOf(0),
								String.valueOf(newsId));
					}
				});

			}
		}, ShareDataInterface.class.getSimpleName());

		collect = (Button) findViewById(R.id.btn_Collect);
		networkError = (RelativeLayout) findViewById(R.id.rl_networkError);
		signUp = (LinearLayout) findViewById(R.id.layout_signUp);
		tagCollect = (RelativeLayout) findViewById(R.id.rl_collect);
		tv_commentNum = (TextView) findViewById(R.id.tv_commentNum);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		wv_webview.getSettings().setJavaScriptEnabled(true);
		wv_webview.getSettings().setBuiltInZoomControls(false);
		wv_webview.getSettings().setLoadWithOverviewMode(true);
		wv_webview.getSettings().setUseWideViewPort(true);
		wv_webview.getSettings().setAppCacheEnabled(true);
		wv_webview.getSettings().setBlockNetworkImage(false);
	}

	/**
	 * 根据newsId获取一条新闻的内容
	 * 
	 */
	private void getOneNews(int newsId) {
		// The body is the common map from returnCommit plus NewsId, sent as JSON by POST; no error
		// listener is given, so network failures produce no callback here.
		String httpUrl = CommonValues.AppUrl + "ClickPush/GetOneNews";

		Map<String, Object> map = returnCommit();

		map.put("NewsId", newsId);

		JSONObject jsonObject = new JSONObject(map);

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							NewsJsonModel entity;
							Type listType = new TypeToken<NewsJsonModel>() {
							}.getType();
							entity = gson.fromJson(response.toString(),
									listType);
							// On state 100 the page load starts, listInfo is kept for sharing, and
							// the count from the response replaces the one from the intent;
							// commentNum is read directly from the nested model's private field.
							if (entity.getState() == 100) {
								loadUrl(entity.getNewsURL());
								listInfo = entity;
								setCollectBackGround(entity.getCollectState(), collect, tagCollect);
								tv_commentNum.setText(String.valueOf(entity.commentNum));
								setExamine();
							} else {
								getServerStateCode(entity.getState(), null);
							}
						} catch (Exception e) {
							// If the response does not fit the model, it is parsed again as raw
							// JSON only to pass its state on; a missing state key ends in the
							// printed JSONException.
							try {
								JSONObject json = new JSONObject(response
										.toString());
								int state = json.getInt("state");
								getServerStateCode(state, null);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
					}
				}, null);

		mRequestQueue.add(jr);
	}

	/**
	 * 记录该新闻已读，列表中已读新闻的标题显示为灰色
	 */
	private void setExamine() {
		// The read record is checked first, so an id already marked as read is not inserted again;
		// db is closed right after the lookup.
		String id = String.valueOf(newsId);
		boolean examine = getExamine(id);
		db.close();
		if (!examine) {
			insertExamineInfo(id);
		}
	}

	/**
	 * 加载浏览器
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		if (wv_webview != null) {
			wv_webview.loadUrl(url);
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void returnBack(View view) {
		finish();
	}

	/**
	 * 查看评论
	 * 
	 * @param view
	 */
	public void comment(View view) {
		Intent intent = new Intent(OneNewsAct.this, CommentActivity.class);
		intent.putExtra("newsId", newsId);
		startActivity(intent);
	}

	/**
	 * Posts CollectType 0 with the id as CollectionId; on state 100 the button switches to
	 * collected locally, without fetching the news again.
	 */
	private void myCollect(int id) {
		Map<String, Object> map = returnCommit();

		map.put("CollectType", 0);
		map.put("CollectionId", id);

		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl + "User/CollectOneItem";

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							BaseEntity entity;
							Type listType = new TypeToken<BaseEntity>() {
							}.getType();
							entity = gson.fromJson(response.toString(),
									listType);
							if (entity.getState() == 100) {
								ToastControl.showToast(
										getApplicationContext(), "收藏成功",
										CommonValues.ToastShowTime);
								setCollectBackGround(1, collect, tagCollect);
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
	 * 收藏/取消收藏
	 * 
	 * @param view
	 */
	public void collect(View view) {
		if (view.getTag() != null) {
			// The button tag holds the current collect state as text; a tag that is not an integer
			// throws NumberFormatException, and a null tag does nothing.
			int state = Integer.parseInt(view.getTag().toString());
			switch (state) {
			case 0:// 没有收藏过，需要去收藏
				myCollect(newsId);
				break;

			case 1:// 已经收藏,点此取消
				deleteOneCollect(newsId);
				break;

			default:
				break;
			}
		}
	}

	// 删除指定的收藏信息
	private void deleteOneCollect(int itemId) {
		String httpUrl = CommonValues.AppUrl + "User/DeleteOneCollect";

		Map<String, Object> map = returnCommit();

		map.put("CollectType", 0);
		// Removal sends the same id under ItemId, while adding uses CollectionId; the key differs
		// between the two endpoints.
		map.put("ItemId", itemId);

		JSONObject jsonObject = new JSONObject(map);

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							BaseEntity entity;
							Type listType = new TypeToken<BaseEntity>() {
							}.getType();
							entity = gson.fromJson(response.toString(),
									listType);
							if (entity.getState() == 100) {
								ToastControl.showToast(getApplicationContext(),
										"取消成功", CommonValues.ToastShowTime);
								setCollectBackGround(0, collect, tagCollect);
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
	 * Because listInfo is null until GetOneNews succeeds, tapping share before then does nothing.
	 * Once the news has loaded, the injected script defines ad001 and calls it at once, so every
	 * tap makes a fresh bridge call.
	 */
	public void share(View view) {
		// shareData 是html页面指定的全局变量,如果没有,对应参数传空字符串
		if (listInfo != null) {
			// 执行ShareDataInterface.getShareData传递参数
			wv_webview.loadUrl("javascript:var ad001=function(){ ShareDataInterface.getShareData(" +
					"(typeof(shareData)!='undefined' && shareData.title) || ''," +
					"(typeof(shareData)!='undefined' && shareData.desc) || ''," +
					"(typeof(shareData)!='undefined' && shareData.link) || ''," +
					"(typeof(shareData)!='undefined' && shareData.img_url) || ''" +
					");};" +
					"ad001();");
		}
	}

	/**
	 * 检查网络是否连接
	 */
	private void checkNetwork() {
		// The news is fetched only when online; offline shows the error layout and hides the page
		// and sign-up bar. refresh calls this again to retry and fetches again on every call made
		// while online.
		Boolean netAviliable = IsNetAviliable();
		if (netAviliable) {
			networkError.setVisibility(View.GONE);
			wv_webview.setVisibility(View.VISIBLE);
			signUp.setVisibility(View.VISIBLE);
			getOneNews(newsId);
		} else {
			networkError.setVisibility(View.VISIBLE);
			wv_webview.setVisibility(View.GONE);
			signUp.setVisibility(View.GONE);
		}
	}

	public void refresh(View view) {
		checkNetwork();
	}

	/**
	 * 新闻详情json返回类
	 */
	private static class NewsJsonModel extends IndustryNewsListInfo {
		/**
		 * Gson fills this from the response's commentNum key; the other article fields come from
		 * IndustryNewsListInfo.
		 */
		private int commentNum;
	}
}
