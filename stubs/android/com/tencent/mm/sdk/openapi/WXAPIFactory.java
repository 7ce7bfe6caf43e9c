// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI hands each request to the WeChat app as an intent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			/** 把消息交给微信应用（包名 com.tencent.mm）；未安装微信时返回 false */
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				// A plain text share intent is sent to the WeChat package, whereas the WeChat SDK
				// sends its own request format for an app id registered with registerApp.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.tencent.mm");
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, msg.title);
				intent.putExtra(Intent.EXTRA_TEXT, msg.mediaObject.webpageUrl);
				intent.putExtra("description", msg.description);
				intent.putExtra("thumbData", msg.thumbData);
				intent.putExtra("scene", req.scene);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("appId", appId);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
