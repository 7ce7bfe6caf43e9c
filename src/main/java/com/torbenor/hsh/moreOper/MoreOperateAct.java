/*
 * Main "more" screen: shows the user phone through hidePartPhoneNum and a hotline that dials on
 * tap, and sends taps to the profile, record, collect and settings screens. It also shares a web
 * page to the WeChat timeline, and it asks the server before opening the business card screen.
 * That check runs in CheckBusinessCardUseAproTask, which posts the stored phone and token as JSON
 * on a worker thread and writes the shared state and errorInfo fields, which onPostExecute then
 * reads on the UI thread. Back presses go through onKeyDown, which uses quite, time1 and time2 as
 * a two-press exit gate.
 */
package com.torbenor.hsh.moreOper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.weixinHelp.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MoreOperateAct extends BaseUIActivity {
    private ProgressBar pb_Progress;
    /**
     * Back-press counter for the exit gate: 0 means no pending press, 1 means one press was
     * recorded at time1.
     */
    private int quite = 0;
    private TextView tv_accountLabel, tv_serverPhone;
    private Long time1, time2;
    private IWXAPI api;//微信分享
    private CheckBusinessCardUseAproTask checkBusinessCardUseAproTask = null;
    /**
     * Server status written by the background task: 100 means success, and 999 marks any exception
     * during the request or parsing.
     */
    private int state = 0;
    /**
     * Kept as is when a request throws before errorInfo is parsed, so the failure path still has a
     * message to show.
     */
    private String errorInfo = "数据返回失败,请检查";
    private String serverTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_operate);
        // Created once here; shareFriend sends its request through this handle.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
        tv_accountLabel = (TextView) findViewById(R.id.tv_accountLabel);
        tv_accountLabel.setText(hidePartPhoneNum(CommonValues.UserPhone));
        tv_serverPhone = (TextView) findViewById(R.id.tv_serverPhone);
        // Held in a field so the click listener dials exactly the number that is displayed.
        serverTel = "400-000-0000";
        tv_serverPhone.setText("贵宾专线:" + serverTel);
        tv_serverPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call(serverTel);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so it repeats each time the screen comes back to the foreground,
        // not only on first creation.
        getLocalUserInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (quite == 0) {
                time1 = System.currentTimeMillis();
                quite++;
                ToastControl.showToast(getApplicationContext(), "再按一次退出程序", 1500);
            } else if (quite == 1) {
                time2 = System.currentTimeMillis();
                if ((time2 - time1) < 1500) {
                    quite = 0;
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    quite = 0;
                    ToastControl.showToast(getApplicationContext(), "再按一次退出程序", 1500);
                }
            }
            // Every back press is consumed, so the default finish never runs from this key.
            handled = true;
        }
        return handled;
    }

    public void showMyInfo(View v) {
        //跳转个人信息界面
        Intent intent = new Intent(getApplicationContext(), PrivateInfoAct.class);
        startActivity(intent);
    }

    public void myRecord(View v) {
        //跳转我的记录界面
        Intent intent = new Intent(getApplicationContext(), MoreMyRecordAct.class);
        startActivity(intent);
    }

    public void myCollect(View v) {
        //跳转我的收藏界面
        Intent intent = new Intent(getApplicationContext(), MoreMyCollectAct.class);
        startActivity(intent);
    }

    //分享好友
    public void shareFriend(View v) {
        // The share is only built when a network is available; otherwise only the failure toast is
        // shown.
        if (IsNetAviliable()) {
            String weixinShare_description = "融你所想，致达天下——示例机构";
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://share.example/article";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = weixinShare_description;
            msg.description = weixinShare_description;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.weixin_share_pic);
            // The thumbnail is scaled to 100x100 before it is turned into bytes, which keeps the
            // thumbData payload small.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current millisecond count, so each
            // request gets a distinct tag.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
            api.sendReq(req);
        } else {
            ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
        }
    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond count with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //系统设置
    public void setting(View v) {
        Intent intent = new Intent(getApplicationContext(), MoreSystemSettingAct.class);
        startActivity(intent);
    }

    public void myBusinessCard(View v) {
        if (IsNetAviliable()) {
            // The progress bar shown here is hidden again in onPostExecute, whatever the result.
            pb_Progress.setVisibility(View.VISIBLE);
            checkBusinessCardUseAproTask = new CheckBusinessCardUseAproTask();
            checkBusinessCardUseAproTask.execute((Void) null);
        } else {
            ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
        }
    }

    private class CheckBusinessCardUseAproTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... Params) {
            @SuppressWarnings("resource")
            HttpClient httpclient = new DefaultHttpClient();
            // The body is a JSON object with UserPhone and Token, encoded as UTF-8 and sent with
            // the content type application/json.
            HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "User/CheckBusinessCardUseApro");
            JSONObject jsonObject0 = new JSONObject();
            try {
                jsonObject0.put("UserPhone", CommonValues.UserPhone);
                jsonObject0.put("Token", CommonValues.Token);
                StringEntity se = new StringEntity(jsonObject0.toString(), "UTF-8");
                se.setContentEncoding("UTF-8");
                se.setContentType("application/json");
                httpRequest.setEntity(se);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                JSONObject result = new JSONObject(retSrc);
                // errorInfo and state are read before anything else; if either key is missing, the
                // JSON call throws and state becomes 999.
                errorInfo = result.getString("errorInfo");
                state = result.getInt("state");
                switch (state) {
                    case 100://数据取成功
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Network errors, a non-JSON body and missing keys all end here as 999, which
                // onPostExecute passes on with whatever errorInfo was last set.
                state = 999;
            }
            return state;
        }

        @Override
        protected void onPostExecute(Integer state) {
            pb_Progress.setVisibility(View.GONE);
            // The field is cleared on both completion and cancel, so a later tap creates a fresh
            // task, since an AsyncTask instance can execute only once.
            checkBusinessCardUseAproTask = null;
            switch (state) {
                // Only state 100 opens the business card screen; every other code, including 999,
                // goes to getServerStateCode together with errorInfo.
                case 100:
                    Intent intent = new Intent(getApplicationContext(), MoreBusinessCardAct.class);
                    startActivity(intent);
                    break;
                default:
                    getServerStateCode(state, errorInfo);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            checkBusinessCardUseAproTask = null;
        }
    }


}
