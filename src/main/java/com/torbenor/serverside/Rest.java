/*
 * Posts a JSON body with Volley and lets a worker thread wait for the reply. The constructor
 * merges the session credentials with the caller's parameters and queues the request at once. The
 * listener callbacks store the reply and release a one-shot latch, and sendHttp blocks on that
 * latch before returning the stored text.
 */
package com.torbenor.serverside;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbenor.hsh.common.CommonValues;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class Rest implements Response.Listener<JSONObject>, Response.ErrorListener {
	private String result;
	private static RequestQueue mRequestQueue;
	/**
	 * The latch opens only once, so each Rest object serves a single request; both callbacks count
	 * it down.
	 */
	private CountDownLatch done = new CountDownLatch(1);
	private HashMap<String, Object> param = new HashMap<>();

	public Rest(Context context, String httpUrl, HashMap<String, Object> param) {
	    // 所有请求共用一个队列
	    synchronized (Rest.class) {
	        if (mRequestQueue == null) {
	            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	        }
	    }

        // Session credentials first, caller's parameters on top
        this.param.put("UserPhone", CommonValues.UserPhone);
        this.param.put("Token", CommonValues.Token);
        // putAll runs after the session values, so a caller's key such as Token replaces the
        // shared one.
        this.param.putAll(param);

		JSONObject jsonObject = new JSONObject(this.param);
	    JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject, this, this);
	    mRequestQueue.add(jr);
	}

	public String sendHttp() {
	    // 等待服务器回复；回复在主线程送达，所以只在其他线程等待，主线程等待会卡死
	    if (Looper.myLooper() != Looper.getMainLooper()) {
	        try {
	            done.await();
	        } catch (InterruptedException e) {
	            Thread.currentThread().interrupt();
	        }
	    }
	    // On the main thread this returns without waiting, usually still null; it is also null
	    // after an error or an interrupt.
	    return result;
	}

	@Override
	public void onResponse(JSONObject response) {
		result = response.toString();
		done.countDown();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// result stays null, so sendHttp returns null for a failed request.
		done.countDown();
	}
}
