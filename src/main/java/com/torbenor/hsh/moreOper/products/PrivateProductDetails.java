/*
 * Shows one product's details and lets the user apply to subscribe or redeem. onCreate reads the
 * product from the intent and posts the user phone, token and product id to the detail endpoint.
 * On success, a value chart is added to rl_View and the text fields are filled. The parsed detail
 * is kept in jsonModel, which DownloadPDF and the subscribe dialog read later, so before it
 * arrives they see null. Both the subscribe and redeem dialogs first request company info and then
 * send the apply request with the first company's id, so each apply takes two chained requests.
 */
package com.torbenor.hsh.moreOper.products;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.R;
import com.torbenor.hsh.achartengine.AverageTemperatureChart;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.MySimuProduct;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PrivateProductDetails extends BaseUIActivity {

	/**
	 * 相关页面数据和控件ID
	 */
	private MySimuProduct mySimuProduct;
	private TextView tv_title, nextEndDate, nextOpenDate, reportDate, repTitle;
	/**
	 * Set only inside the detail response handler, so it stays null until that response parses.
	 */
	private DetailJsonModel jsonModel;
	private RelativeLayout rl_View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_product_details);
		findViews();
		getIntentData();
		rl_View = (RelativeLayout) findViewById(R.id.rl_view);
		// This request reads mySimuProduct and later adds to rl_View, so both must be set before
		// the call.
		getOneSimuProDetail();

	} 

	/**
	 * 接收前一页面发送的数据
	 */
	private void getIntentData() {
		mySimuProduct = getIntent().getParcelableExtra("mySimuProduct");
	}

	/**
	 * 获取页面上的相关控件
	 */
	private void findViews() {
		nextEndDate = (TextView) findViewById(R.id.tv_nextEndDate);
		nextOpenDate = (TextView) findViewById(R.id.tv_nextOpenDate);
		reportDate = (TextView) findViewById(R.id.tv_reportDate);
		repTitle = (TextView) findViewById(R.id.tv_repTitle);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * 填充数据
	 * 
	 * @param jsonModel
	 */
	private void setViewsData(DetailJsonModel jsonModel) {
		nextEndDate.setText(jsonModel.nextEndDate);
		nextOpenDate.setText(jsonModel.nextOpenDate);
		reportDate.setText(jsonModel.reportDate);
		repTitle.setText(jsonModel.repTitle);
		// The title comes from the product passed in the intent, not from the detail response.
		tv_title.setText(mySimuProduct.getProName());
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
	 * 获取相关所有数据
	 */
	private void getOneSimuProDetail() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("ProId", mySimuProduct.getProId());

		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl + "Simu/GetOneSimuProDetail";

		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							Type listType = new TypeToken<DetailJsonModel>() {
							}.getType();
							jsonModel = gson.fromJson(response.toString(),
									listType);
									
							// 100 is the success state. Any other state goes to the shared
							// handler, and neither the chart nor the text fields are filled.
							if (jsonModel.state == 100) {
								// A missing value list throws inside the try, which shows the
								// parse-error toast. An empty list gives a chart with no points.
								int size = jsonModel.proCValues.size();
								int[] x = new int[size];
								String[] xStr = new String[size];
								double[] y = new double[size];
								for (int i = 0; i < size; i++) {
									// X positions are 1-based, so the first point sits at 1.
									x[i] = i + 1;
									// From the second point on, the first five characters are
									// dropped, so "YYYY-MM-DD" becomes "MM-DD". A shorter date
									// throws, and the parse-error toast is shown with no chart.
									if(i!=0){
										//去掉日期中的年，只保留月、日
										xStr[i] = jsonModel.proCValues.get(i).vDate.substring(5,jsonModel.proCValues.get(i).vDate.length());
									}else{
										//第一个点保留完整日期
										xStr[i] = jsonModel.proCValues.get(i).vDate;
                                     }
									
									y[i] = jsonModel.proCValues.get(i).cValue;
								}
								// 添加初始图形
								rl_View.addView(new AverageTemperatureChart(x,
										y, xStr,mySimuProduct.getProName())
										.execute(getApplicationContext()));
								// The text fields are filled only after the chart is added, so any
								// error in building the chart leaves them empty.
								setViewsData(jsonModel);
							} else {
								getServerStateCode(jsonModel.state, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastControl.showToast(getApplicationContext(),
									"数据解析错误", CommonValues.ToastShowTime);
						}

					}
				}, null);
		mRequestQueue.add(jr);
	}

	/**
	 * 下载PDF文件
	 * @param view
	 */
	public void DownloadPDF(View view) {
		try {
			// A null jsonModel, before the detail arrives, throws here and shows the path-error
			// toast. A valid address is opened by whatever app handles ACTION_VIEW.
			String strUrl = jsonModel.repDownloadURL;
			//采用浏览器方式
	        Uri uri = Uri.parse(strUrl);  
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	        startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastControl.showToast(getApplicationContext(), "PDF路径错误",
					CommonValues.ToastShowTime);
		}
	}

	/**
	 * 赎回申购申请
	 * @param applyType 1:申购 3：赎回
	 * @param amt 申购用户输入的金额
	 * @param cnt 赎回时的份额
	 * @param companyId 机构id
	 */
	private void addARedeemApply(final String applyType, double amt,
			double cnt, int companyId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("ProId", mySimuProduct.getProId());
		// Callers pass "1" to subscribe with amt set and cnt 0, or "3" to redeem with cnt set and
		// amt 0. Both numbers are always sent.
		map.put("ApplyType", applyType);
		map.put("Amt", amt);
		map.put("Cnt", cnt);
		map.put("CompanyId", companyId);

		JSONObject jsonObject = new JSONObject(map);
		String httpUrl = CommonValues.AppUrl + "Simu/AddARedeemApply";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<JsonModel>() {
							}.getType();
							JsonModel jsonModel = gson.fromJson(
									response.toString(), listType);
							if (jsonModel.state == 100) {
								// Any type other than "1" shows the redeem success message.
								if (applyType.equals("1")) {
									ToastControl.showToast(
											getApplicationContext(), "申购成功",
											CommonValues.ToastShowTime);
								} else {
									ToastControl.showToast(
											getApplicationContext(), "赎回成功",
											CommonValues.ToastShowTime);
								}
							} else {
								getServerStateCode(jsonModel.state, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastControl.showToast(getApplicationContext(), "网络连接失败",
								CommonValues.ToastShowTime);
					}
				});
		mRequestQueue.add(jr);
	}

	/**
	 * 申购界面
	 * @param view
	 */
	public void subscribe(View view) {
		pressButtonEffect();
		Button bt = (Button) view;
		final String text = bt.getText().toString();
		LayoutInflater key_mlInflater = getLayoutInflater();

		View dialogView = key_mlInflater.inflate(R.layout.dialog_subscribe,
				null);
		Button bt_ensure = (Button) dialogView.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) dialogView.findViewById(R.id.bt_cancel);
		final EditText et_subscribe_money = (EditText) dialogView
				.findViewById(R.id.et_subscribe_money);
		final TextView tv_proCurrency = (TextView) dialogView
				.findViewById(R.id.tv_proCurrency);

		final MyDialogControl builder = new MyDialogControl(this, 0, 0,
				dialogView, R.style.dialog_update);

		// Digits only are offered on the keyboard. The text is still parsed below, because it may
		// be empty.
		et_subscribe_money.setInputType(InputType.TYPE_CLASS_NUMBER);

		/**
		 *  产品币种 1:人民币 2:美元 3:港币 4:欧元 5:日元 6:英镑 7:其他
		 */
		switch (jsonModel == null ? 0 : jsonModel.proCurrency) {
		case 1:
			tv_proCurrency.setText("(元)");
			break;
		case 2:
			tv_proCurrency.setText("(美元)");
			break;
		case 3:
			tv_proCurrency.setText("(港币)");
			break;
		case 4:
			tv_proCurrency.setText("(欧元)");
			break;
		case 5:
			tv_proCurrency.setText("(日元)");
			break;
		case 6:
			tv_proCurrency.setText("(英镑)");
			break;
		case 7:
			tv_proCurrency.setText("(其他)");
			break;

		// Codes outside 1..7, and a detail not received, leave the label as the layout defines it.
		default:
			break;
		}

		bt_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String subscribeMoney = et_subscribe_money.getText().toString();

				try {
					// Empty or non-numeric text throws and shows the number toast. The dialog
					// stays open, since it closes only after the request is queued.
					double subscribeMoneyd = Double.parseDouble(subscribeMoney);
					getCompanyInfoWhenRedeem("1", subscribeMoneyd, 0d);
					hideKeyboard(v);
					builder.cancel();
				} catch (Exception e) {
					e.printStackTrace();
					ToastControl.showToast(getApplicationContext(), "请输入正确的数字",
							CommonValues.ToastShowTime);
				}
			}

		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				builder.cancel();
			}
		});

		builder.show();
	}

	/**
	 * 赎回界面
	 * @param view
	 */
	public void redemption(View view) {
		pressButtonEffect();
		LayoutInflater key_mlInflater = getLayoutInflater();

		View dialogView = key_mlInflater.inflate(R.layout.dialog_redemption,
				null);
		Button bt_ensure = (Button) dialogView.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) dialogView.findViewById(R.id.bt_cancel);
		TextView tv_value = (TextView) dialogView.findViewById(R.id.tv_value);
		TextView tv_share = (TextView) dialogView.findViewById(R.id.tv_share);
		final EditText et_share = (EditText) dialogView
				.findViewById(R.id.et_share);
		// These values come from the intent product, not from the detail response.
		tv_value.setText("当前净值:" + mySimuProduct.getLastCValue());
		tv_share.setText("当前份额:" + mySimuProduct.getTotalPart() + " 份");
		et_share.setInputType(InputType.TYPE_CLASS_NUMBER);

		final MyDialogControl builder = new MyDialogControl(this, 0, 0,
				dialogView, R.style.dialog_update);

		bt_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String share = et_share.getText().toString();
				try {
					double shared = Double.parseDouble(share);
					// The entry must not exceed the held share count. E.g. with total "100", 150
					// shows the limit toast, while 100 or 0 goes through. A non-numeric total
					// throws and shows the number toast.
					if (shared <= Double.parseDouble(mySimuProduct
							.getTotalPart())) {
						getCompanyInfoWhenRedeem("3", 0d, shared);
						hideKeyboard(v);
						builder.cancel();
					} else {
						ToastControl.showToast(getApplicationContext(),
								"请不要超过最大份额", CommonValues.ToastShowTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastControl.showToast(getApplicationContext(), "请输入正确的数字",
							CommonValues.ToastShowTime);
				}
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				builder.cancel();
			}
		});

		builder.show();
	}

	/**
	 * 获取机构信息后执行申购或赎回
	 * @param applyType
	 * @param amt
	 * @param cnt
	 */
	private void getCompanyInfoWhenRedeem(final String applyType, double amt,
			double cnt) {
		// Both dialogs call this method; its result only supplies the company id for
		// addARedeemApply.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		map.put("ProId", mySimuProduct.getProId());

		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl + "Simu/GetCompanyInfoWhenRedeem";
		JsonObjectRequest jr = new JsonObjectRequest(Method.POST, httpUrl,
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Type listType = new TypeToken<JsonModelCompanyInfo>() {
							}.getType();
							JsonModelCompanyInfo jsonModel = gson.fromJson(
									response.toString(), listType);
							// The id of the first company returned is used. An empty or missing
							// list throws inside the catch, so no apply request is sent and the
							// parse-error toast is shown.
							if (jsonModel.state == 100) {
								addARedeemApply(applyType,amt, cnt,
										jsonModel.companyInfo.get(0).id);
							} else {
								getServerStateCode(jsonModel.state, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastControl.showToast(getApplicationContext(),
									"数据解析错误", CommonValues.ToastShowTime);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastControl.showToast(getApplicationContext(), "网络连接失败",
								CommonValues.ToastShowTime);
					}
				});

		mRequestQueue.add(jr);
	}

	/**
	 * 服务器返回的JSON数据及相应的JavaBean
	 *
	 */
	private class JsonModel {
		private int state;
	}

	/**
	 * 产品详情JSONBean
	 *
	 */
	private class DetailJsonModel {
		private String nextEndDate;
		private String nextOpenDate;
		private int state;
		private String reportDate;
		private String repDownloadURL;
		private String repTitle;
		private String repName;
		private int repType;
		private List<ProCValues> proCValues;
		/**
		 * Codes 1 to 7 select the currency label in subscribe.
		 */
		private int proCurrency;
	}

	/**
	 * 净值曲线上的数据点
	 *
	 */
	private class ProCValues {
		private String vDate;
		private double cValue;
	}

	/**
	 * 机构信息
	 *
	 */
	private class JsonModelCompanyInfo {
		private int state;
		/**
		 * Only the first element is used.
		 */
		private List<CompanyInfo> companyInfo;
	}

	/**
	 * 机构名称及ID
	 *
	 */
	private class CompanyInfo {
		private int id;
		private String companyName;
	}

}
