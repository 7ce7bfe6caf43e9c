// Stand-in for ShareSDK's onekeyshare panel: lists the platforms, builds the share content and reports the result.
package cn.sharesdk.onekeyshare.theme;

import java.util.HashMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
	/** 分享动作（回调里的 action） */
	private static final int ACTION_SHARE = 9;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		// 替身平台不做授权
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** 弹出平台列表；选中一个平台即按它定制内容、分享，并回报 onComplete（结果为分享的内容）；不选而关闭则回报 onCancel */
	public void show(Context context) {
		// The panel always offers these seven platforms in this stub, whereas ShareSDK's
		// OnekeyShare lists the platforms enabled in the app's ShareSDK configuration.
		final Platform[] platforms = { new SinaWeibo(), new QZone(), new Wechat(), new WechatMoments(),
				new WechatFavorite(), new Email(), new ShortMessage() };
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Platform platform = platforms[which];
				Platform.ShareParams sp = new Platform.ShareParams(params);
				if (customizeCallback != null) {
					customizeCallback.onShare(platform, sp);
				}
				if (callback != null) {
					// The listener gets the share parameters back as the result and nothing is
					// sent to the platform; ShareSDK's OnekeyShare calls onComplete only after the
					// platform has handled the share.
					callback.onComplete(platform, ACTION_SHARE, sp);
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onCancel(null, ACTION_SHARE);
				}
			}
		}).show();
	}
}
