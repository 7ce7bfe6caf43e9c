/*
 * Shows one product's web page for the id passed in the "ProId" intent extra, and lets the user
 * book it, collect or uncollect it, and share it. onCreate finds views, reads the id and sets up
 * the WebView, then checkNetwork runs. If the network is up, it asks the server for the user's
 * approval state. checkState loads the product only for states 2 or 3, and getOneProduct then
 * loads the page URL and stores the response in jsonModel. The share callback and the collect
 * button rely on jsonModel and on the collect views that this load fills in.
 */
package com.torbenor.hsh.product;

import android.annotation.SuppressLint;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ShareData;
import com.torbenor.hsh.common.ShareDataInterface;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneProductAct extends BaseUIActivity {
    /**
     * Shows the product page and runs the share script; the share callback also reads its current
     * URL to resolve relative image paths.
     */
    private WebView wv_webview;
    /**
     * Product id from the intent; 0 when the extra is absent. It is sent with the product fetch,
     * the booking, collect and uncollect calls, and the share call.
     */
    private int proId;
    private RelativeLayout networkError, tagCollect;
    private LinearLayout signUp;
    private Button collect;
    /**
     * Created with the activity on the main thread, so runnables posted to it run where views can
     * be touched.
     */
    private Handler webviewHandler = new Handler();
    /**
     * Null until getOneProduct gets a state-100 reply; share() does nothing while it is null.
     */
    private ProductJsonModel jsonModel;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.one_product);
        findViews();
        initIntentData();
        initWebView();
        checkNetwork();
    }

    private void initIntentData() {
        proId = getIntent().getIntExtra("ProId", 0);
    }

    private void findViews() {
        wv_webview = (WebView) findViewById(R.id.wv_webview);
        // Returning true after loading the URL here keeps links that the page follows inside this
        // WebView.
        wv_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Registered under the interface's simple class name, "ShareDataInterface", which is the
        // object name the script in share() calls.
        wv_webview.addJavascriptInterface(new ShareDataInterface() {
            @Override
            public void getShareDataCallBack(final ShareData shareData) {
                // The JavaScript bridge calls back on a WebView thread, not the UI thread, so the
                // share work is posted to the main-thread handler.
                webviewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String img = "http://pp.myapp.com/ma_icon/0/icon_12012818_1441941156/96";
                        // Empty fields from the page fall back to the product data: the title
                        // fills both title and description, productURL fills the link, and a fixed
                        // default icon fills the image.
                        if (TextUtils.isEmpty(shareData.getTitle())) {
                            shareData.setTitle(jsonModel.title);
                        }
                        if (TextUtils.isEmpty(shareData.getDesc())) {
                            shareData.setDesc(jsonModel.title);
                        }
                        if (TextUtils.isEmpty(shareData.getLink())) {
                            shareData.setLink(jsonModel.productURL);
                        }
                        if (TextUtils.isEmpty(shareData.getImg_url())) {
                            shareData.setImg_url(img);
                        } else {
                            if (TextUtils.indexOf(shareData.getImg_url().toLowerCase(), "http") == -1) {
                                int idxOfBang = wv_webview.getUrl().lastIndexOf("#");
                                String s = (idxOfBang > -1) ? wv_webview.getUrl().substring(0, idxOfBang) : wv_webview.getUrl();
                                if (s.substring(s.length() - 1) != "/") {
                                    s = s.substring(0, s.lastIndexOf("/") + 1);
                                }
                                shareData.setImg_url(s + shareData.getImg_url());
                            }
                        }
                        // The fifth argument is always "0" here, and the product id is passed as a
                        // string.
                        showShare(OneProductAct.this, shareData.getLink(), shareData.getImg_url(), shareData.getTitle(),
                                shareData.getDesc(), String.valueOf(0), String.valueOf(proId));
                    }
                });
            }
        }, ShareDataInterface.class.getSimpleName());

        networkError = (RelativeLayout) findViewById(R.id.rl_networkError);
        signUp = (LinearLayout) findViewById(R.id.layout_signUp);
        collect = (Button) findViewById(R.id.btn_collect);
        tagCollect = (RelativeLayout) findViewById(R.id.rl_collect);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        wv_webview.getSettings().setJavaScriptEnabled(true);
        wv_webview.getSettings().setBuiltInZoomControls(true);//支持缩放按钮
        wv_webview.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕
        wv_webview.getSettings().setUseWideViewPort(true);
        wv_webview.getSettings().setAppCacheEnabled(true);
        // This later call sets zoom controls to false, so that is the setting in effect after
        // initWebView.
        wv_webview.getSettings().setBuiltInZoomControls(false);
        wv_webview.getSettings().setBlockNetworkImage(false);
    }

    /**
     * The null check guards calls made before findViews has run.
     */
    public void loadUrl(String url) {
        if (wv_webview != null) {
            wv_webview.loadUrl(url);
            wv_webview.reload();
        }
    }

    private void getOneProduct(int id) {
        String httpUrl = CommonValues.AppUrl + "ClickPush/GetOneProduct";
        // returnCommit supplies the shared request fields, and the product id is added to them.
        Map<String, Object> map = returnCommit();
        map.put("ProductId", id);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only state 100 loads the page, keeps the model for sharing, and sets
                            // the collect button from collectState; any other state goes to
                            // getServerStateCode.
                            Type listType = new TypeToken<ProductJsonModel>() {
                            }.getType();
                            ProductJsonModel entity = gson.fromJson(
                                    response.toString(), listType);
                            if (entity.getState() == 100) {
                                String productURL = entity.productURL;
                                loadUrl(productURL);
                                jsonModel = entity;
                                setCollectBackGround(entity.collectState,
                                        collect, tagCollect);
                            } else {
                                getServerStateCode(entity.getState(), null);
                            }
                        } catch (Exception e) {
                            // If Gson fails to map the reply, the state is read again with
                            // org.json so the server code is still handled. A reply without an int
                            // "state" field only gets a printed stack trace.
                            try {
                                JSONObject jsonEntity = new JSONObject(response.toString());
                                int state = jsonEntity.getInt("state");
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

    public void returnBack(View v) {
        finish();
    }

    /**
     * Booking needs confirmation: the ensure button sends the request and closes the dialog, and
     * cancel only closes it.
     */
    public void signUpPro(View v) {
        View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        final MyDialogControl builder = new MyDialogControl(OneProductAct.this, 0, 0, view,
                R.style.dialog_update);
        tv_title.setText("确认预约");
        tv_content.setText("确定预约?");
        bt_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpPro(proId);
                builder.cancel();
            }
        });
        builder.show();
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
    }

    /**
     * Posts the booking for the given product id. State 100 shows a success toast, and other
     * states go to getServerStateCode.
     */
    private void signUpPro(int id) {
        String httpUrl = CommonValues.AppUrl + "Product/SignUpProduct";
        Map<String, Object> map = returnCommit();
        map.put("ProductId", id);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Type listType = new TypeToken<BaseEntity>() {
                            }.getType();
                            BaseEntity entity = gson.fromJson(
                                    response.toString(), listType);
                            if (entity.getState() == 100) {
                                ToastControl.showToast(getApplicationContext(), "预约成功",
                                        CommonValues.ToastShowTime);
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
     * Sends only the returnCommit fields. A non-100 state is ignored, which leaves the page empty.
     */
    private void checkUserApproveState() {
        Map<String, Object> map = returnCommit();
        JSONObject jsonObject = new JSONObject(map);
        String httpUrl = CommonValues.AppUrl + "User/CheckUserApproveState";
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Type listType = new TypeToken<CheckUserApproveStateJsonModel>() {
                            }.getType();
                            CheckUserApproveStateJsonModel eModel = gson.fromJson(
                                    response.toString(), listType);
                            if (eModel.getState() == 100) {
                                checkState(eModel.approveState);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        mRequestQueue.add(jr);
    }

    /**
     * Gson fills approveState by field name from the reply, together with the fields of
     * BaseEntity.
     */
    private class CheckUserApproveStateJsonModel extends BaseEntity {
        private int approveState;
    }

    /**
     * States 0 and 4 show a long toast pointing to personal info and close the screen, and state 1
     * shows a pending-review toast and closes it. States 2 and 3 fetch the product, and any other
     * value does nothing.
     */
    private void checkState(int approveState) {
        switch (approveState) {
            case 0:
            case 4:
                ToastControl.showToast(getApplicationContext(), "账号尚未审核，请点击'个人信息'进行审核",
                        5000);
                finish();
                break;
            case 1:
                ToastControl.showToast(getApplicationContext(), "您的账号正在审核中不能访问，请耐心等待",
                        CommonValues.ToastShowTime);
                finish();
                break;
            case 2:
            case 3:
                getOneProduct(proId);
                break;
        }
    }

    /**
     * The collect state comes from the clicked view's tag: 0 calls myCollect, 1 calls
     * deleteOneCollect, and other numbers do nothing. A tag whose text is not an integer makes
     * parseInt throw.
     */
    public void collect(View view) {
        if (view.getTag() != null) {
            int state = Integer.parseInt(view.getTag().toString() == null ? "0"
                    : view.getTag().toString());
            switch (state) {
                case 0:// 服务器没有收藏过，需要去收藏
                    myCollect(proId);
                    break;
                case 1:// 已经收藏,点此取消
                    deleteOneCollect(proId);
                    break;
            }
        }
    }

    /**
     * On state 100, the collect views are switched to the uncollected look (0), so the next click
     * collects again.
     */
    private void deleteOneCollect(int itemId) {
        String httpUrl = CommonValues.AppUrl + "User/DeleteOneCollect";
        Map<String, Object> map = returnCommit();
        // Uncollect names the item as "ItemId", while myCollect uses "CollectionId" for the same
        // product id; both send CollectType 2.
        map.put("CollectType", 2);
        map.put("ItemId", itemId);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Type listType = new TypeToken<BaseEntity>() {
                            }.getType();
                            BaseEntity entity = gson.fromJson(
                                    response.toString(), listType);
                            if (entity.getState() == 100) {
                                ToastControl.showToast(getApplicationContext(), "取消成功",
                                        CommonValues.ToastShowTime);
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
     * On state 100, the collect views are switched to the collected look (1), so the next click
     * removes the collection.
     */
    private void myCollect(int id) {
        Map<String, Object> map = returnCommit();
        map.put("CollectType", 2);
        map.put("CollectionId", id);
        JSONObject jsonObject = new JSONObject(map);
        String httpUrl = CommonValues.AppUrl + "User/CollectOneItem";
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Type listType = new TypeToken<BaseEntity>() {
                            }.getType();
                            BaseEntity activityJsonModel = gson
                                    .fromJson(response.toString(), listType);
                            if (activityJsonModel.getState() == 100) {
                                ToastControl.showToast(getApplicationContext(), "收藏成功",
                                        CommonValues.ToastShowTime);
                                setCollectBackGround(1, collect, tagCollect);
                            } else {
                                getServerStateCode(activityJsonModel.getState(), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        mRequestQueue.add(jr);
    }

    /**
     * Runs a script in the page that reads a global shareData object if the page defines one. It
     * passes its title, desc, link and img_url to the bridge, using '' for any that is missing,
     * and the bridge callback then fills the blanks from jsonModel.
     */
    public void share(View view) {
        if (jsonModel != null) {
            wv_webview.loadUrl("javascript:var ad001=function(){ "
                    + "ShareDataInterface.getShareData("
                    + "(typeof(shareData)!='undefined' && shareData.title) || '',"
                    + "(typeof(shareData)!='undefined' && shareData.desc) || '',"
                    + "(typeof(shareData)!='undefined' && shareData.link) || '',"
                    + "(typeof(shareData)!='undefined' && shareData.img_url) || ''"
                    + ");"
                    + "};ad001();");
        }
    }

    /**
     * Gson fills these private fields by name from the product reply; collectState drives the
     * initial collect button look.
     */
    private class ProductJsonModel extends BaseEntity {
        private String productURL, title;
        private int collectState;
    }

    /**
     * When offline, only the error layout is shown and nothing is requested. When online, the page
     * and booking bar are shown and the approval check starts the loading chain.
     */
    private void checkNetwork() {
        Boolean netAviliable = IsNetAviliable();
        if (netAviliable) {
            networkError.setVisibility(View.GONE);
            wv_webview.setVisibility(View.VISIBLE);
            signUp.setVisibility(View.VISIBLE);
            checkUserApproveState();
        } else {
            networkError.setVisibility(View.VISIBLE);
            wv_webview.setVisibility(View.GONE);
            signUp.setVisibility(View.GONE);
        }
    }

    /**
     * Reruns the network check, so after a failed start a tap restarts the whole approval and load
     * sequence.
     */
    public void refresh(View view) {
        checkNetwork();
    }
}
