package com.torbenor.serverside;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbenor.hsh.common.CommonValues;

import java.util.HashMap;

import org.json.JSONObject;

public class Rest implements Response.Listener<JSONObject>, Response.ErrorListener {
	private String result;
	private RequestQueue mRequestQueue;
	private HashMap<String, Object> param = new HashMap<>();

	public Rest(Context context, String httpUrl, HashMap<String, Object> param) {
	    mRequestQueue = Volley.newRequestQueue(context);

        // Session credentials first, caller's parameters on top
        this.param.put("UserPhone", CommonValues.UserPhone);
        this.param.put("Token", CommonValues.Token);
        this.param.putAll(param);

		JSONObject jsonObject = new JSONObject(this.param);
	    JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject, this, this);
	    mRequestQueue.add(jr);
	}

	public String sendHttp() {
	    return result;
	}

	@Override
	public void onResponse(JSONObject response) {
		result = response.toString();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
