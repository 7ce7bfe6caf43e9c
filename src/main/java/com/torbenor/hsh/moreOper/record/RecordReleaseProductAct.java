/*
 * Shows the user's product release records in a pull-to-refresh list fed by a Volley POST to
 * ReleaseProductRecord_150. onCreate finds the views, builds the adapter in listEvnet, then
 * requests page 0; a pull from the top resets pageNum to 0 and requests again. Gson parses the
 * response into JsonModel, and the adapter's convert turns each ReleaseProductRecordJsonModel into
 * labels, colours and type icons. After a response, setListVisibility swaps between the list
 * container and the empty-state container depending on whether the adapter has rows.
 */
package com.torbenor.hsh.moreOper.record;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RecordReleaseProductAct extends BaseUIActivity implements OnRefreshListener<ListView>{

    private PullToRefreshListView listRecords;
    /**
     * Container shown when the adapter has rows; rl_visibility1 is shown instead when it is empty.
     */
    private RelativeLayout rl_visibility;
    private RelativeLayout rl_visibility1;
    private CommonAdapter<ReleaseProductRecordJsonModel> adapter;
    /**
     * Sent as PageNum; 0 makes the response replace the adapter's rows. Only onRefresh writes it,
     * always to 0.
     */
    private int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_my_release_pro);

        // findViews must run first, because listEvnet attaches the adapter to listRecords and
        // setListVisibility needs both containers.
        findViews();
        listEvnet();
        releaseProductRecord();
    }

    private void setListVisibility(){
        // Example: a response with no rows leaves getCount at 0, so the empty-state view shows and
        // the list container hides.
        if (adapter.getCount() == 0) {
            rl_visibility1.setVisibility(View.VISIBLE);
            rl_visibility.setVisibility(View.GONE);
        }
        else {
            rl_visibility1.setVisibility(View.GONE);
            rl_visibility.setVisibility(View.VISIBLE);
        }
    }

    private void listEvnet() {

        adapter = new CommonAdapter<ReleaseProductRecordJsonModel>(getApplicationContext(), R.layout.listitem_record_release_pro_state) {
            @Override
            public void convert(ViewHolder helper, ReleaseProductRecordJsonModel item) {
                helper.setText(R.id.intro, item.intro);
                helper.setText(R.id.releaseTime, "发布日期:"+item.releaseTime);
                // adminDeal 0 reads as unhandled; every other value, not just 1, reads as handled.
                if (item.adminDeal == 0) {
                    helper.setText(R.id.adminDeal, "未处理", RecordReleaseProductAct.this.getResources().getColor(R.color.adminDeal0));
                }
                else {
                    helper.setText(R.id.adminDeal, "已处理", RecordReleaseProductAct.this.getResources().getColor(R.color.adminDeal1));
                }

                // Only type 3 gets a label in front of the manager name.
                if (item.relProductType == 3) {
                    helper.setText(R.id.manageName, "管理人名称:"+item.manageName);
                }
                else {
                    helper.setText(R.id.manageName, item.manageName);
                }

                // Types 0 to 3 each pick a label and icon; any other type leaves this view as
                // convert found it.
                if (item.relProductType == 0) {
                    helper.setText(R.id.relProductType, "专业众筹", RecordReleaseProductAct.this.getResources().getDrawable(R.drawable.relproductyype_01));
                }
                else if (item.relProductType == 1){
                    helper.setText(R.id.relProductType, "股权投融", RecordReleaseProductAct.this.getResources().getDrawable(R.drawable.relproductyype_02));
                }
                else if (item.relProductType == 2){
                    helper.setText(R.id.relProductType, "二级市场", RecordReleaseProductAct.this.getResources().getDrawable(R.drawable.relproductyype_03));
                }
                else if (item.relProductType == 3){
                    helper.setText(R.id.relProductType, "私募精品", RecordReleaseProductAct.this.getResources().getDrawable(R.drawable.relproductyype_04));
                }
            }
        };

        // Only pull-down is enabled, so onRefresh only sees pulls from start.
        listRecords.setMode(Mode.PULL_FROM_START);
        listRecords.setOnRefreshListener(this);
        listRecords.setAdapter(adapter);
    }

    private void findViews() {
        listRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
        rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
        rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);
    }

    @Override
    public void onStart() {
        super.onStart();

        getLocalUserInfo();
    }

    /**
     * 返回事件
     */
    public void returnBack(View v) {
        finish();
    }

    private void releaseProductRecord() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // JSONObject(Map) turns these entries into the JSON body of the request.
        map.put("UserPhone", CommonValues.UserPhone);
        map.put("Token", CommonValues.Token);
        map.put("PageNum", pageNum);

        JSONObject jsonObject = new JSONObject(map);
        String httpUrl= CommonValues.AppUrl + "User/ReleaseProductRecord_150";
        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Gson maps response keys onto JsonModel fields by name, so state, errorInfo
                    // and myReleaseProductRecord must match the server's keys.
                    Type listType = new TypeToken<JsonModel>() {}.getType();
                    JsonModel jsonModel = BaseUIActivity.gson.fromJson(response.toString(), listType);
                    // A state other than 100 carries no rows; it closes the pull header and is
                    // reported.
                    if (jsonModel.state != 100) {
                        listRecords.onRefreshComplete();
                        getServerStateCode(jsonModel.state, jsonModel.errorInfo);
                        return;
                    }
                    // Page 0 replaces the rows through setmData; any other page number goes
                    // through setmDatas.
                    if (pageNum == 0) {
                        adapter.setmData(jsonModel.myReleaseProductRecord);
                    }
                    else {
                        adapter.setmDatas(jsonModel.myReleaseProductRecord);
                    }
                    // An empty page still reaches notifyDataSetChanged and setListVisibility, so
                    // the empty-state view appears along with the toast.
                    if (jsonModel.myReleaseProductRecord.size() == 0) {
                        ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information), CommonValues.ToastShowTime);
                    }
                    adapter.notifyDataSetChanged();
                    listRecords.onRefreshComplete();
                    setListVisibility();
                }
                catch (Exception e) {
                    // Any exception in this block is only printed, so the pull header stays open
                    // and visibility is not updated.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error closes the header and keeps whatever rows the adapter
                // already holds.
                listRecords.onRefreshComplete();
                setListVisibility();
                ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
            }
        });
        // The request runs asynchronously on the inherited queue; this method returns before
        // either listener runs.
        mRequestQueue.add(jr);
    }

    /**
     * Gson target for the whole response; its fields are read only in onResponse.
     */
    private class JsonModel {
        private int state;
        private String errorInfo;
        private List<ReleaseProductRecordJsonModel> myReleaseProductRecord;
    }

    private class ReleaseProductRecordJsonModel {
        private int relProductId;
        private int adminDeal;
        private String intro;
        private String manageName;
        private int relProductType;
        private String releaseTime;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        switch (refreshView.getCurrentMode()) {
            case PULL_FROM_START:
                // Reset so the response replaces the rows rather than going through setmDatas.
                pageNum = 0;
                releaseProductRecord();
                break;

            default:
                break;
        }
    }
}
