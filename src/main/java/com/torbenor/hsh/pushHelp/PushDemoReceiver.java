/*
 * Receives push service broadcasts and acts on the command in their extras. A payload message is
 * first acknowledged to PushManager, then routed: a JSON object with pushType goes to an
 * ADHandler, and any other non-null payload opens RecordPushMessageActivity with the whole bundle.
 * A client-id message is compared with the id saved in the HuiShengHuo preferences, reported
 * through changeUserCID when it differs, and then saved. The static request queue and the
 * CommonValues fields are shared across broadcasts.
 */
package com.torbenor.hsh.pushHelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.moreOper.record.RecordPushMessageActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  继承 BroadcastReceiver, 自定义消息类型广播
 */
public class PushDemoReceiver extends BroadcastReceiver {
    public static Gson gson = new Gson();
    public static RequestQueue mRequestQueue;

    @Override
    public void onReceive(Context context, Intent intent) {
        // One request queue, made on the first broadcast from the application context, serves
        // every later one; changeUserCID depends on this field being set first.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                // 获取透传（payload）数据
                String appid = bundle.getString("appid");
                byte[] payload = bundle.getByteArray("payload");
                // 第三方回执调用接口
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The receipt is sent before the payload is inspected, so every payload message is
                // acknowledged, whichever way it is routed.
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                AdvertisementDTO advertisementDTO = advertisement(payload);
                if (advertisementDTO != null) {
                    // 广告推送交给它的处理者
                    PushHandler pushHandler = new ADHandler(context, advertisementDTO);
                    pushHandler.handle();
                } else if (payload != null) {
                    // 唤起消息记录界面
                    Intent i=new Intent(context,RecordPushMessageActivity.class);
                    // The activity receives the raw extras, including the payload bytes and the
                    // task and message ids.
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(i);
                }

                break;

            case PushConsts.GET_CLIENTID:
                // 获取ClientID(CID)，与本地保存的不同时上报
                CommonValues.appSharedPrefs = context.getSharedPreferences("HuiShengHuo", Context.MODE_PRIVATE);
                String cid = bundle.getString("clientid");
                String originCid = CommonValues.appSharedPrefs.getString("PushUserCID", "");
                // The stored value defaults to an empty string, so the first non-empty client id
                // received is reported.
                if(!originCid.equals(cid)) {
                    changeUserCID(cid);
                }

                // The id is saved once the report is queued, not once it succeeds, so a report
                // that fails or is skipped is not repeated for the same id.
                SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
                editor.putString("PushUserCID", cid);
                editor.commit();
                break;

            case PushConsts.THIRDPART_FEEDBACK:
                break;
            default:
                Log.d("收到的广播",""+bundle.getInt(PushConsts.CMD_ACTION));
                break;
        }
    }

    /** 透传内容是带pushType的JSON时为广告推送，否则返回null */
    private static AdvertisementDTO advertisement(byte[] payload) {
        try {
            JsonObject json = JsonParser.parseString(new String(payload, "UTF-8")).getAsJsonObject();
            return json.has("pushType") ? gson.fromJson(json, AdvertisementDTO.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void changeUserCID(String cId) {
        // The report is sent only when both phone and token are non-empty; the body carries
        // UserPhone, Token and CID, and the response is ignored.
        if (!"".equals(CommonValues.UserPhone) && !"".equals(CommonValues.Token)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("UserPhone", CommonValues.UserPhone);
            params.put("Token", CommonValues.Token);
            params.put("CID", cId);
            JSONObject jsonObject = new JSONObject(params);
            String httpUrl = CommonValues.AppUrl + "User/ChangeUserCID";
            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, null);
            mRequestQueue.add(jr);
        }
    }
}
