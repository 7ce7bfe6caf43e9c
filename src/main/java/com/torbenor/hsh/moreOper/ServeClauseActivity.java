/*
 * Loads the service clause text from the server with a Volley GET request when the screen opens.
 * The JSON reply is mapped by Gson onto the private JsonModel class; state 100 puts the title and
 * body into the two text views, and any other state goes to the shared server-code handler. Parse
 * failures are only printed.
 */
package com.torbenor.hsh.moreOper;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ServeClauseActivity extends BaseUIActivity
{
	  
	private TextView serverIntro;
	/**
	 * Static so every instance of this screen shares one Gson parser.
	 */
	private static Gson gson = new Gson();

	private RequestQueue mRequestQueue;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serve_clause);
		
		mRequestQueue = Volley.newRequestQueue(this);
		findViews();
		getSimuServerIntro();
	}

	private void findViews()
	{
		serverIntro = (TextView)findViewById(R.id.serverIntro);
		title = (TextView)findViewById(R.id.title);
	}

	private void getSimuServerIntro()
	{
		String httpUrl = CommonValues.AppUrl + "Simu/GetSimuServerIntro";
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, httpUrl, null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try{
							// Gson fills JsonModel's private fields by matching the JSON keys
							// state, serverIntro and title.
							Type listType = new TypeToken<JsonModel>() {
							}.getType();
							JsonModel jsonModel = gson.fromJson(response.toString(), listType);
							if (jsonModel.state == 100)
							{
								setTextData(jsonModel);
							}else{
								// No message is passed, so the handler gets only the numeric
								// state.
								getServerStateCode(jsonModel.state, null);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				},null);
		mRequestQueue.add(jr);
	}
	
	private void setTextData(JsonModel jsonModel)
	{
		serverIntro.setText(jsonModel.serverIntro);
		title.setText(jsonModel.title);
	}

	public void returnBack(View v)
	{
		finish();
	}
	
	/**
	 * If the reply lacks a state key, state stays 0 and the reply goes to the error path.
	 */
	private class JsonModel
	{
		private int state;
		private String serverIntro;
		private String title;
	}
}
