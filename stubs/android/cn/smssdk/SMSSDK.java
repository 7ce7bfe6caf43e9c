// Stand-in for the Mob SMSSDK: makes a verification code per phone, "sends" it to the log and checks the submitted code.
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** 已发出的验证码，键为 "国家码 手机号" */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void initSDK(Context context, String appKey, String appSecret) {
		// 替身不连短信平台，无需初始化
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/** 为该手机号生成 4 位验证码，写进日志（即短信内容） */
	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (SMSSDK.class) {
			codes.put(country + " " + phone, code);
		}
		Log.i("SMSSDK", "+" + country + " " + phone + " 验证码: " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, data(country, phone));
	}

	/** 校验验证码：正确则 RESULT_COMPLETE，否则 RESULT_ERROR 并附一个 Throwable */
	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = codes.get(country + " " + phone);
		}
		if (sent != null && sent.equals(code)) {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data(country, phone));
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("verification code error: +" + country + " " + phone));
		}
	}

	private static HashMap<String, Object> data(String country, String phone) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		return data;
	}

	/** 像短信平台的应答一样，稍后在主线程把结果交给各回调 */
	private static void report(final int event, final int result, final Object data) {
		// Results reach afterEvent on the main thread here, whereas the Mob SMSSDK calls
		// afterEvent from a worker thread, where views cannot be touched directly.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<EventHandler> copy;
				synchronized (SMSSDK.class) {
					copy = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler h : copy) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
