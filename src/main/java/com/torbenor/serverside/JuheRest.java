/*
 * Posts UserPhone and Token as a UTF-8 JSON body to the market-index endpoint and returns the
 * response body, blocking the calling thread.
 */
package com.torbenor.serverside;

import com.torbenor.hsh.common.CommonValues;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 股票指数（上证指数、深证成指、恒生指数）数据获取
 */
public class JuheRest {

	/**
	 * 同步请求行情数据，须在后台线程调用
	 * 
	 * @return 服务器返回的json文本，{"retData":{"market":{"shanghai":..,"shenzhen":..,"HSI":..}}}；
	 *         请求失败时返回""（调用处解析时抛出JSONException）
	 */
	public static String request() {
		// A new client is made for each call, so nothing is reused between requests.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "Market/GetMarketIndex");
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("UserPhone", CommonValues.UserPhone);
			jsonObject.put("Token", CommonValues.Token);

			StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
			se.setContentEncoding("UTF-8");
			se.setContentType("application/json");
			httpRequest.setEntity(se);
			HttpResponse response = httpclient.execute(httpRequest);
			// A status other than 200 and any exception both end at the empty-string return, so
			// callers cannot tell them apart.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
