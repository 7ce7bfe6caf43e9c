/*
 * Settings screen: shows the installed version, opens the about screen, clears cached data behind
 * a confirmation dialog, and checks the server for a newer version. checkUpdate starts
 * CheckLastVersionTask, which fetches the latest version data on a worker thread into the fields
 * state, errorInfo, versionCode, updateUrl and updateDescription. Its onPostExecute compares
 * versionCode with the installed code and then shows either the update dialog or an up-to-date
 * toast. Both dialogs inflate the same dialog_update layout and close through builder.cancel().
 */
package com.torbenor.hsh.moreOper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torbenor.hsh.LaunchAct;
import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.serverside.DataCleanManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MoreSystemSettingAct extends BaseUIActivity {
    private CheckLastVersionTask checkLastVersionTask = null;
    private TextView tv_versionName;
    /**
     * Written by CheckLastVersionTask in the background and read afterwards in onPostExecute and
     * ShowUpdateDialog.
     */
    private int state = 0;
    private String errorInfo, updateUrl, updateDescription;
    /**
     * Stays 0 unless the server answers with state 100, so a failed check can never look newer
     * than the installed version.
     */
    private int versionCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_system_setting);
        tv_versionName = (TextView) findViewById(R.id.tv_versionName);
        tv_versionName.setText("版本号:V" + getVersion(getApplicationContext()));
    }

    public void returnBack(View v) {
        finish();
    }

    public void aboutUs(View v) {
        Intent intent = new Intent(getApplicationContext(), AboutUsAct.class);
        startActivity(intent);
    }

    public void cleanCache(View v) {
        View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        final MyDialogControl builder = new MyDialogControl(this, 0, 0, view, R.style.dialog_update);
        tv_title.setText("清理缓存");
        tv_content.setText("确定清空所有缓存？");//清空缓存确定
        bt_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // DataCleanManager.cleanApplicationData receives the six local paths from
                    // CommonValues. On success the user is sent to the login screen with CLEAR_TOP
                    // and this screen finishes; any exception shows the failure toast instead and
                    // leaves the screen open.
                    DataCleanManager.cleanApplicationData(getApplicationContext(), CommonValues.ShopTemoLocalPath, CommonValues.NewsTemoLocalPath, CommonValues.MyNewsCollectLocalPath, CommonValues.LivelihoodPath, CommonValues.MyShopCollectLocalPath, CommonValues.productLocalPath);
                    ToastControl.showToast(getApplicationContext(), "清理成功", CommonValues.ToastShowTime);
                    Intent intent = new Intent(getApplicationContext(), UserLoginAct.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    ToastControl.showToast(getApplicationContext(), "清理失败", CommonValues.ToastShowTime);
                }
                // Reached after both outcomes, so the dialog always closes after a confirm.
                builder.cancel();
            }
        });
        builder.show();
        // Cancel only closes the dialog and leaves the cache untouched.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
    }

    public void checkUpdate(View v) {
        // No progress indicator is used here; the result appears only as a dialog or a toast.
        if (IsNetAviliable()) {
            checkLastVersionTask = new CheckLastVersionTask();
            checkLastVersionTask.execute((Void) null);
        } else {
            ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
        }
    }

    private class CheckLastVersionTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... Params) {
            @SuppressWarnings("resource")
            HttpClient httpclient = new DefaultHttpClient();
            // A plain GET with no body, phone or token.
            HttpGet httpRequest = new HttpGet(CommonValues.AppUrl + "System/GetAndroidLastVersionCode");
            try {
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                JSONObject result = new JSONObject(retSrc);
                errorInfo = result.getString("errorInfo");
                state = result.getInt("state");
                switch (state) {
                    case 100://数据取成功
                        // The version fields are read only on state 100; if one of them is
                        // missing, the JSON call throws and the result becomes 999.
                        versionCode = result.getInt("versionCode");
                        updateUrl = result.getString("updateUrl");
                        updateDescription = result.getString("updateDesc");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Covers network failure, a non-JSON body and missing keys alike; onPostExecute
                // shows 999 with whatever errorInfo was last set.
                state = 999;
            }
            return state;
        }

        @Override
        protected void onPostExecute(Integer state) {
            checkLastVersionTask = null;
            switch (state) {
                case 100:
                    // The comparison is strictly greater: server code 12 against installed 11
                    // opens the update dialog, while 11 against 11 shows the up-to-date toast.
                    if (versionCode > getVersionCode(getApplicationContext())) {
                        ShowUpdateDialog();
                    } else {
                        ToastControl.showToast(getApplicationContext(), "当前版本是:V" + getVersion(getApplicationContext()) + "已经是最新版本", CommonValues.ToastShowTime);
                    }
                    break;
                default:
                    getServerStateCode(state, errorInfo);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            checkLastVersionTask = null;
        }
    }

    /**
     * Reads updateDescription, so it is only meaningful after a check with state 100. Confirming
     * starts LaunchAct and closes both this screen and the dialog; cancelling closes only the
     * dialog.
     */
    private void ShowUpdateDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        final MyDialogControl builder = new MyDialogControl(MoreSystemSettingAct.this, 0, 0, view, R.style.dialog_update);
        tv_title.setText("更新提示");
        tv_content.setText(updateDescription);
        bt_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LaunchAct.class);
                startActivity(intent);
                finish();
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

}
