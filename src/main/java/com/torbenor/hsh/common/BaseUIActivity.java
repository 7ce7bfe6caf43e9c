/*
 * Serves as the shared base activity for the app's screens, built on SqlitrDBHelp, with helpers
 * for the action bar, network and version checks, input checks and masking, stored user settings,
 * server status codes, and sharing. onCreate must run first because it builds the Volley queue
 * that insertShareInfo posts to. User and config state live in static CommonValues fields that
 * getLocalUserInfo, dealConfigInfo and clearUserInfo fill or reset from the "HuiShengHuo"
 * preferences file. A share goes from showShare to the ShareSDK panel; on success a map reaches
 * handleMessage through UIHandler, which shows a toast and posts the record to the server.
 */
package com.torbenor.hsh.common;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.theme.OnekeyShare;
import cn.sharesdk.onekeyshare.theme.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.UIHandler;
import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有界面的父类
 * 
 */
@SuppressWarnings("deprecation")
public class BaseUIActivity extends SqlitrDBHelp implements Handler.Callback {

	/**
	 * The Volley queue created in onCreate; insertShareInfo adds its POST here, so it is null
	 * until onCreate has run.
	 */
	public RequestQueue mRequestQueue;
	// Volley 核心类 提供json请求和返回
	public static Gson gson = new Gson(); // gson解析json数据
	public static boolean isForeground = false;

	/**
	 * Subclasses that override onCreate must call this before any share completes, since it builds
	 * the request queue.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化volley请求队列
		mRequestQueue = Volley.newRequestQueue(this);
	}

	/**
	 * 初始化actionbar，自定义actionbar样式
	 * 
	 * @param title
	 *            title名
	 * @param turnBack
	 *            是否显示返回按钮
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	@SuppressLint("NewApi")
	protected void initActionBar(String title, boolean turnBack) {
		ActionBar bar;
		// 有导航条
		bar = getActionBar();
		// getActionBar() is used without a null check, so the activity's theme must supply an
		// action bar or this line throws.
		bar.setTitle(title);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		bar.setDisplayShowHomeEnabled(false);
		// Both branches enable the home button; turnBack only decides whether the up arrow is
		// drawn.
		if (turnBack) {
			bar.setHomeButtonEnabled(true);

			bar.setDisplayHomeAsUpEnabled(true);
		} else {
			bar.setHomeButtonEnabled(true);
			bar.setDisplayHomeAsUpEnabled(false);
		}

	}

	/**
	 * 返回上一页事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The home item closes this screen, but the event still goes on to the superclass and
			// its result is returned, so the press is not reported as consumed here.
			if (item.getItemId() == android.R.id.home) {
				// 返回上一页
				finish();

			}
		} catch (Exception ex) {

		}
		return super.onOptionsItemSelected(item);
	}

	protected Boolean IsNetAviliable() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available; no active network
		// gives false.
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回版本号
	 * 
	 * @param context
	 * @return
	 */
	public String getVersion(Context context) {
		// Stays null when the package info cannot be read, so callers must check before using the
		// name.
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {

		}
		return versionName;
	}

	/**
	 * 返回软件versionCode
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails.
		int i = 0;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	public void installApkFromLocalPath(String apkname) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.parse("file://" + this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + apkname),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 检查输入的内容 不通过返回原因，通过返回Success
	 * 
	 * @param input
	 * @param expMinLength
	 * @param expMaxLength
	 * @param expStyle
	 * @param strName
	 * @return
	 */
	public String checkInputString(String input, int expMinLength, int expMaxLength, int expStyle, String strName) {
		// Returns a message naming the failed rule, or "Success". An expStyle other than 0 or 1
		// falls to default and returns the empty string, which callers must not read as success.
		// input must be non-null.
		String returnState = "";
		switch (expStyle) {
		// Style 0 checks format before length: "12a" fails the digits-only regex first, and with
		// expMinLength 4 the value "123" passes format but gets the minimum-length message. Empty
		// input fails the format test, not the length test.
		case 0:
			// 纯数字
			if (!input.matches("\\d+")) {
				returnState = "请输入正确格式的" + strName;
			} else {
				if (input.length() < expMinLength) {
					returnState = strName + "长度输入错误,最小长度是" + String.valueOf(expMinLength);
				} else {
					if (input.length() > expMaxLength) {
						returnState = strName + "长度输入错误,最大长度是" + String.valueOf(expMaxLength);
					} else {
						returnState = "Success";
					}
				}
			}
			break;
		case 1:
			// 非数字
			if (input.length() < expMinLength) {
				returnState = strName + "长度输入错误,最小长度是" + String.valueOf(expMinLength);
			} else {
				if (input.length() > expMaxLength) {
					returnState = strName + "长度输入错误,最大长度是" + String.valueOf(expMaxLength);
				} else {
					returnState = "Success";
				}
			}
			break;
		default:
			break;
		}

		return returnState;
	}

	/**
	 * 返回字符串替换字符 例如输入 1234567890 替换1到4为* 结果为1****67890
	 * 
	 * @param text
	 * @param BeginIndex
	 * @param endIndex
	 * @param replacement
	 * @return
	 */
	public String replaceStringFromPlace(String text, int BeginIndex, int endIndex, String replacement) {
		// Replaces positions BeginIndex through endIndex inclusive with one copy of replacement
		// each: "1234567890" with 1, 4 and "*" gives "1" + "****" + "67890". Text no longer than
		// BeginIndex comes back unchanged; endIndex + 1 must not exceed the length or substring
		// throws.
		if (text.length() > BeginIndex) {
			String firstPart, secondPart, thirdPart, dealWithString;
			firstPart = text.substring(0, BeginIndex);
			thirdPart = text.substring(endIndex + 1, text.length());
			secondPart = "";
			for (int i = BeginIndex; i <= endIndex; i++) {
				secondPart += replacement;
			}
			dealWithString = firstPart + secondPart + thirdPart;
			text = dealWithString;
		}
		return text;
	}

	/**
	 * 获取本地配置信息
	 */
	public void getLocalUserInfo() {
		// All preference reads and writes in this class use the same "HuiShengHuo" file. Missing
		// keys default to "" or 0, and the CID is stored under "PushUserCID".
		CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", Context.MODE_PRIVATE);
		CommonValues.Token = CommonValues.appSharedPrefs.getString("Token", "");
		CommonValues.UserPhone = CommonValues.appSharedPrefs.getString("UserPhone", "");
		// VersionCode is also overwritten by dealConfigInfo, so the value held depends on which of
		// the two ran last.
		CommonValues.VersionCode = CommonValues.appSharedPrefs.getInt("VersionCode", 0);
		CommonValues.LocalCleanCache = CommonValues.appSharedPrefs.getInt("CleanCacheCode", 0);
		CommonValues.UserCID = CommonValues.appSharedPrefs.getString("PushUserCID", "");
		CommonValues.ApproState = CommonValues.appSharedPrefs.getInt("ApproState", 0);
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param v
	 */
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; it must be attached to the window that owns the
		// keyboard.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 * 
	 * @param v
	 */
	public void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the keyboard state rather than addressing v, so the outcome
		// depends on whether the keyboard is already showing.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 呼叫电话 参数：电话号码
	 * 
	 * */
	public void Call(String phoneNum) {
		Uri uri = Uri.parse("tel:" + phoneNum);
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	/**
	 * 清除用户信息
	 */
	public void clearUserInfo() {
		// Clears Token and UserPhone both in memory and in the preferences file; other stored keys
		// such as PushUserCID and ApproState are kept. commit writes synchronously.
		CommonValues.Token = "";
		CommonValues.UserPhone = "";
		CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = CommonValues.appSharedPrefs.edit();
		editor.putString("Token", "");
		editor.putString("UserPhone", "");
		editor.commit();
	}

	/**
	 * 复制字符串到剪切板
	 * 
	 * @param str
	 *            需要被复制的字符串
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	public void copyText(String str) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(str);
	}

	/**
	 * 将用户注册的手机号的中间四位用星号表示
	 * 
	 * @param phoneNum
	 *            用户注册手机号字符串
	 * @return
	 */
	public String hidePartPhoneNum(String phoneNum) {
		String firstPartId, secondPartId, dealWithString;
		if (phoneNum.length() > 0) {
			// Keeps indices 0 to 2 and everything from index 7, putting four stars in place of
			// indices 3 to 6: "13812345678" becomes "138****5678". Empty input gives "", but a
			// non-empty value shorter than 7 characters makes substring throw.
			firstPartId = phoneNum.substring(0, 3);
			secondPartId = phoneNum.substring(7, phoneNum.length());
			dealWithString = firstPartId + "****" + secondPartId;
		} else {
			dealWithString = "";
		}
		return dealWithString;
	}

	/**
	 * 将用户名字的第二位到结尾用星号表示
	 * 
	 * @param name
	 *            用户注册名字符串
	 * @return
	 */
	public String hidePartName(String name) {
		String firstPart, secondPart, dealWithString;
		if (name.length() > 0) {
			// Keeps the first character and adds one star per remaining character, so "abc"
			// becomes "a**" and a one-character name is returned as is.
			firstPart = name.substring(0, 1);
			secondPart = "";
			for (int i = 0; i < name.length() - 1; i++) {
				secondPart += "*";
			}
			dealWithString = firstPart + secondPart;
		} else {
			dealWithString = "";
		}
		return dealWithString;
	}

	/**
	 * 把用户头像转换成圆角图片
	 * 
	 * @param bitmap
	 *            用户头像bitmap
	 * @param pixels
	 *            圆角弧度大小
	 * @return 圆角图片
	 */
	public static Bitmap imageToRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		paint.setAntiAlias(true);
		// Clears to transparent, then paints an opaque rounded rectangle with both corner radii
		// equal to pixels; only this paint's alpha matters, as it serves as the mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// With SRC_IN the source bitmap is drawn only where the rounded rectangle left opaque
		// pixels, so the corners outside the curve stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 按钮震动效果
	 */
	public void pressButtonEffect() {
		Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 30 milliseconds; the app must hold the VIBRATE permission.
		vibrator.vibrate(30);
	}

	/**
	 * 清理内部存储图片
	 */
	public void cleanPicture() {
		try {
			// Five CommonValues directories are emptied the same way: only direct entries are
			// deleted, and File.delete leaves any subdirectory that still has content.
			File sd = new File(CommonValues.ShopTemoLocalPath);
			if (sd.exists()) {
				File f = new File(sd.getPath());
				// listFiles returns null when the path exists but is not a directory; the
				// resulting exception reaches the single catch below and skips all remaining
				// directories.
				File[] file = f.listFiles();
				for (int i = 0; i < file.length; i++) {
					file[i].delete();
				}
			}
			sd = new File(CommonValues.NewsTemoLocalPath);
			if (sd.exists()) {
				File f = new File(sd.getPath());
				File[] file = f.listFiles();
				for (int i = 0; i < file.length; i++) {
					file[i].delete();
				}
			}

			sd = new File(CommonValues.MyNewsCollectLocalPath);
			if (sd.exists()) {
				File f = new File(sd.getPath());
				File[] file = f.listFiles();
				for (int i = 0; i < file.length; i++) {
					file[i].delete();
				}
			}

			sd = new File(CommonValues.MyShopCollectLocalPath);
			if (sd.exists()) {
				File f = new File(sd.getPath());
				File[] file = f.listFiles();
				for (int i = 0; i < file.length; i++) {
					file[i].delete();
				}
			}

			sd = new File(CommonValues.productLocalPath);
			if (sd.exists()) {
				File f = new File(sd.getPath());
				File[] file = f.listFiles();
				for (int i = 0; i < file.length; i++) {
					file[i].delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void dealConfigInfo() {
		// Splits the stored "ConfigInfo" string on "#;" into AppUrl, hasNewUI, uiPicURL,
		// cleanCache, serverMaintain, VersionCode, updateUrl and updateDescription, in that order.
		CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", Context.MODE_PRIVATE);
		CommonValues.ConfigInfo = CommonValues.appSharedPrefs.getString("ConfigInfo", "");
		// An empty stored string leaves every CommonValues config field as it was.
		if (!CommonValues.ConfigInfo.equals("")) {
			try {
				// Fields are assigned one by one, so fewer than eight parts or a non-numeric value
				// in a numeric slot stops at that point with earlier fields already updated and
				// later ones untouched.
				String[] configInfo = CommonValues.ConfigInfo.split("#;");
				CommonValues.AppUrl = configInfo[0];
				CommonValues.hasNewUI = Integer.parseInt(configInfo[1]);
				CommonValues.uiPicURL = configInfo[2];
				CommonValues.cleanCache = Integer.parseInt(configInfo[3]);
				CommonValues.serverMaintain = Integer.parseInt(configInfo[4]);
				CommonValues.VersionCode = Integer.parseInt(configInfo[5]);
				CommonValues.updateUrl = configInfo[6];
				CommonValues.updateDescription = configInfo[7];
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 根据StateCode检查状态
	 * 
	 * @param state
	 * @param errorInfo
	 */
	public void getServerStateCode(int state, String errorInfo) {
		// 100 is success and shows nothing; any code not listed falls to default and shows the
		// same network-failure toast as 0.
		switch (state) {
		case 0:
			// 网络连接失败
			ToastControl.showToast(this.getApplicationContext(), "网络连接失败，请检查配置", CommonValues.ToastShowTime);
			break;
		case 100:
			// 成功
			break;
		case 102:
			// 操作失败
			ToastControl.showToast(this.getApplicationContext(), "操作失败，请下载最新版本", CommonValues.ToastShowTime);
			break;
		case 201:
			// 用户已经存在
			ToastControl.showToast(this.getApplicationContext(), "用户已经存在，请登录", CommonValues.ToastShowTime);
			// For 201 the login screen starts with CLEAR_TOP, which removes activities above an
			// existing login screen in the task, and this screen finishes.
			Intent i = new Intent(getApplicationContext(), UserLoginAct.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 202:
			// 用户不存在
			ToastControl.showToast(this.getApplicationContext(), "用户不存在，请先注册", CommonValues.ToastShowTime);
			break;
		case 203:
			// 密码错误
			ToastControl.showToast(this.getApplicationContext(), "密码错误，请重新输入", CommonValues.ToastShowTime);
			break;
		case 204:
			// 用户名与token失配
			ToastControl.showToast(this.getApplicationContext(), "用户名不匹配请重新登录", CommonValues.ToastShowTime);
			// For 204 login opens with fromPage 1, but this screen is not finished and stays on
			// the back stack.
			Intent intent = new Intent(this.getApplicationContext(), UserLoginAct.class);
			intent.putExtra("fromPage", 1);
			startActivity(intent);
			break;
		case 205:
			// 用户未审核请先审核
			ToastControl.showToast(this.getApplicationContext(), "用户还未通过审核，无法操作，请到个人信息页面进行审核", CommonValues.ToastShowTime);
			break;
		case 206:
			// 项目预约过
			ToastControl.showToast(this.getApplicationContext(), "您已经预约过，请勿重复预约", CommonValues.ToastShowTime);
			break;
		case 209:
			// 已经签到过
			ToastControl.showToast(this.getApplicationContext(), "您已经签到过，请勿重复签到", CommonValues.ToastShowTime);
			break;
		case 301:
			// 未登录
			ToastControl.showToast(this.getApplicationContext(), "请先登录", CommonValues.ToastShowTime);
			// For 301 this screen finishes after opening login, so back does not return to it.
			Intent loginIntent = new Intent(getApplicationContext(), UserLoginAct.class);
			startActivity(loginIntent);
			finish();
			break;
		case 302:
			// 没有记录
			ToastControl.showToast(this.getApplicationContext(), "没有任何记录", CommonValues.ToastShowTime);
			break;
		case 303:
			// 人数超过限制，报名失败
			ToastControl.showToast(this.getApplicationContext(), "报名失败，人数超过最大限制", CommonValues.ToastShowTime);
			break;
		case 401:
			// 用户未审核
			ToastControl.showToast(this.getApplicationContext(), "您的账号尚未通过审核，请先去审核", CommonValues.ToastShowTime);
			// 401 and 406 both open VerifyMemberSelectActivity with fromPage 1 and flag
			// "PrivateInfoAct"; only the toast differs.
			Intent verifyIntent = new Intent(this.getApplicationContext(), VerifyMemberSelectActivity.class);
			verifyIntent.putExtra("fromPage", 1);
			verifyIntent.putExtra("flag", "PrivateInfoAct");
			startActivity(verifyIntent);
			break;
		case 402:
			// 报名次数已达上限
			ToastControl.showToast(this.getApplicationContext(), "您的报名次数已达上限，无法再报名", CommonValues.ToastShowTime);
			break;
		case 403:
			// 名片已经收藏过
			ToastControl.showToast(this.getApplicationContext(), "名片已经收藏过，请勿重复收藏", CommonValues.ToastShowTime);
			break;
		case 405:
			// 用户审核中
			ToastControl.showToast(this.getApplicationContext(), "您的账号正在审核中，请耐心等待", CommonValues.ToastShowTime);
			break;
		case 406:// 用户未上传名片
			ToastControl.showToast(this.getApplicationContext(), "请先上传名片完善公司信息", CommonValues.ToastShowTime);
			Intent intent_citizen = new Intent(this.getApplicationContext(), VerifyMemberSelectActivity.class);
			intent_citizen.putExtra("flag", "PrivateInfoAct");
			intent_citizen.putExtra("fromPage", 1);
			startActivity(intent_citizen);
			break;
		case 407:// 已经赞过
			ToastControl.showToast(this.getApplicationContext(), "已赞过该评论", CommonValues.ToastShowTime);
			break;
		case 601:
			// 消息内容不存在
			ToastControl.showToast(this.getApplicationContext(), "消息内容已经不存在", CommonValues.ToastShowTime);
			// 601 closes the current screen after the toast.
			finish();
			break;
		case 701:
			// 当前内容被收藏过
			ToastControl.showToast(this.getApplicationContext(), "该条内容已经收藏过了", CommonValues.ToastShowTime);
			break;
		case 801:
			// 商家不存在
			ToastControl.showToast(this.getApplicationContext(), "该商家不存在", CommonValues.ToastShowTime);
			break;
		case 902:
			// 901, 902 and 903 show the server-supplied errorInfo unchanged; every other branch
			// uses fixed text and ignores errorInfo.
			ToastControl.showToast(this.getApplicationContext(), errorInfo, CommonValues.ToastShowTime);
			break;
		case 901:
			ToastControl.showToast(this.getApplicationContext(), errorInfo, CommonValues.ToastShowTime);
			break;
		case 9011:
			// 验证码错误
			ToastControl.showToast(this.getApplicationContext(), "你的验证码不正确，请重新输入", CommonValues.ToastShowTime);
			break;
		case 903:
			ToastControl.showToast(this.getApplicationContext(), errorInfo, CommonValues.ToastShowTime);
			break;
		case 999:
			ToastControl.showToast(this.getApplicationContext(), "访问数据出错，请重试", CommonValues.ToastShowTime);
			break;
		case 998:
			ToastControl.showToast(this.getApplicationContext(), "图片上传失败，请重试", CommonValues.ToastShowTime);
			break;
		case 1104:
			ToastControl.showToast(this.getApplicationContext(), "没有购买任何私募产品的记录", CommonValues.ToastShowTime);
			break;
		case 1103:
			ToastControl.showToast(this.getApplicationContext(), "未注册私募系统", CommonValues.ToastShowTime);
			break;
		case 1105:
			ToastControl.showToast(this.getApplicationContext(), "用户的银行卡号末4位不匹配", CommonValues.ToastShowTime);
			break;
		case 1108:
			ToastControl.showToast(this.getApplicationContext(), "用户已经被关联", CommonValues.ToastShowTime);
			break;
		
		default:
			ToastControl.showToast(this.getApplicationContext(), "网络连接失败，请检查配置", CommonValues.ToastShowTime);
			break;

		}

	}

	/**
	 * Uses a fixed title string and title as the body text; the overload below takes a separate
	 * desc. Both add hjShare=1 to the link: "page?id=3" becomes "page?id=3&hjShare=1", and "page"
	 * becomes "page?hjShare=1".
	 */
	public void showShare(final Context context, final String url, final String imgUrl, final String title,
			final String infoType, final String infoId) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		String newsUrl;
		if (url.contains("?"))
			newsUrl = url + "&hjShare=1";
		else
			newsUrl = url + "?hjShare=1";
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("投资圈分享");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(newsUrl);
		oks.setImageUrl(imgUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(title);
		oks.setUrl(newsUrl);
		oks.setSiteUrl(newsUrl);

		oks.setSite(getString(R.string.app_name));
		// 设置自定义的外部回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Applied per platform at share time: for SinaWeibo the text becomes title plus
				// the tagged link and the image is set again; for WechatMoments the title is set
				// to title. Each platform then gets the tagged site URL and the app name.
				String name = platform.getName();
				if (SinaWeibo.NAME.equals(name)) {
					paramsToShare.setText(title + newsUrl);
					paramsToShare.setImageUrl(imgUrl);
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setTitle(title);
				}
				paramsToShare.setSiteUrl(newsUrl);
				paramsToShare.setSite(getString(R.string.app_name));
			}
		});

		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				ToastControl.showToast(getApplicationContext(), "分享失败", CommonValues.ToastShowTime);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// Swaps the platform's internal name for a display label before recording; a
				// platform not listed keeps its internal name.
				String name = platform.getName();
				if (SinaWeibo.NAME.equals(name)) {
					name = "新浪微博";
				} else if (QZone.NAME.equals(name)) {
					name = "QQ空间";
				} else if (Wechat.NAME.equals(name)) {
					name = "微信好友";
				} else if (WechatMoments.NAME.equals(name)) {
					name = "微信朋友圈";
				} else if (WechatFavorite.NAME.equals(name)) {
					name = "微信收藏";
				} else if (Email.NAME.equals(name)) {
					name = "邮件";
				}
				if (ShortMessage.NAME.equals(name)) {
					name = "短信";
				}

				// The record starts from returnCommit's UserPhone and Token and adds the content
				// type, id and platform label. It is passed to UIHandler with this activity as the
				// callback, and handleMessage below posts it.
				Map<String, Object> map = returnCommit();
				map.put("InfoType", infoType);
				map.put("InfoId", infoId);
				map.put("SharePlatform", name);
				Message msg = new Message();
				msg.obj = map;
				UIHandler.sendMessage(msg, BaseUIActivity.this);
			}

			// 取消分享调用的方法
			@Override
			public void onCancel(Platform arg0, int arg1) {
				ToastControl.showToast(getApplicationContext(), "取消成功", CommonValues.ToastShowTime);
			}
		});

		// 启动分享GUI
		oks.show(context);

	}

	/**
	 * 分享，标题和描述分别设置
	 * 
	 * @param context
	 * @param url
	 * @param title
	 * @param desc
	 */
	public void showShare(final Context context, final String url, final String imgUrl, final String title,
			final String desc, final String infoType, final String infoId) {
		// Same flow as the overload above, except title becomes the share title and desc the body
		// text.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		String newsUrl;
		if (url.contains("?"))
			newsUrl = url + "&hjShare=1";
		else
			newsUrl = url + "?hjShare=1";
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(newsUrl);
		oks.setImageUrl(imgUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(desc);
		oks.setUrl(newsUrl);
		oks.setSiteUrl(newsUrl);

		oks.setSite(getString(R.string.app_name));
		// 设置自定义的外部回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				String name = platform.getName();
				if (SinaWeibo.NAME.equals(name)) {
					paramsToShare.setText(title + newsUrl);
					paramsToShare.setImageUrl(imgUrl);
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setTitle(title);
				}
				paramsToShare.setSiteUrl(newsUrl);
				paramsToShare.setSite(getString(R.string.app_name));
			}
		});

		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				ToastControl.showToast(getApplicationContext(), "分享失败", CommonValues.ToastShowTime);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				String name = platform.getName();
				if (SinaWeibo.NAME.equals(name)) {
					name = "新浪微博";
				} else if (QZone.NAME.equals(name)) {
					name = "QQ空间";
				} else if (Wechat.NAME.equals(name)) {
					name = "微信好友";
				} else if (WechatMoments.NAME.equals(name)) {
					name = "微信朋友圈";
				} else if (WechatFavorite.NAME.equals(name)) {
					name = "微信收藏";
				} else if (Email.NAME.equals(name)) {
					name = "邮件";
				}
				if (ShortMessage.NAME.equals(name)) {
					name = "短信";
				}
				Map<String, Object> map = returnCommit();
				map.put("InfoType", infoType);
				map.put("InfoId", infoId);
				map.put("SharePlatform", name);
				Message msg = new Message();
				msg.obj = map;
				UIHandler.sendMessage(msg, BaseUIActivity.this);
			}

			// 取消分享调用的方法
			@Override
			public void onCancel(Platform arg0, int arg1) {
				ToastControl.showToast(getApplicationContext(), "取消成功", CommonValues.ToastShowTime);
			}
		});

		// 启动分享GUI
		oks.show(context);

	}

	public Map<String, Object> returnCommit() {
		// Builds a new mutable map from the current in-memory UserPhone and Token, so callers can
		// add fields; values are whatever getLocalUserInfo or clearUserInfo last set.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserPhone", CommonValues.UserPhone);
		map.put("Token", CommonValues.Token);
		return map;
	}

	/**
	 * Bound to the looper of the thread that creates the activity; for a message whose obj is a
	 * share map it shows a toast and posts the map, like handleMessage below.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ToastControl.showToast(getApplicationContext(), "分享成功", CommonValues.ToastShowTime);
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			insertShareInfo(map);

		};
	};

	private void insertShareInfo(Map<String, Object> map) {
		// Sends the map as a JSON body to a path appended to CommonValues.AppUrl, which
		// dealConfigInfo loads from the stored config, so that must have run first.
		JSONObject jsonObject = new JSONObject(map);

		String httpUrl = CommonValues.AppUrl + "User/InsertShareInfo";
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Type listType;
				listType = new TypeToken<BaseEntity>() {
				}.getType();
				// The reply is parsed into BaseEntity, and state 100 triggers nothing further;
				// with no error listener passed, a failed request gives no feedback.
				BaseEntity entity = gson.fromJson(response.toString(), listType);
				if (entity.getState() == 100) {
				}
			}
		}, null);

		mRequestQueue.add(jr);
	}

	@Override
	public boolean handleMessage(android.os.Message msg) {
		// Runs for each completed share: shows a toast, then posts the record. Under
		// Handler.Callback, returning false lets the handler's own handleMessage also run.
		ToastControl.showToast(getApplicationContext(), "分享成功", CommonValues.ToastShowTime);
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		insertShareInfo(map);
		return false;
	}

	/**
	 * 设置收藏状态和背景
	 * 
	 * @param state
	 * @param v
	 * @param tag
	 */
	public void setCollectBackGround(int state, View v, View tag) {
		// State 0 shows the plain like drawable and 1 the highlighted one; any other value leaves
		// the background unchanged.
		switch (state) {
		case 0:
			v.setBackgroundResource(R.drawable.list_beauty_like);
			break;
		case 1:
			v.setBackgroundResource(R.drawable.list_beauty_like_hl);
			break;
		default:
			break;
		}
		// Both views get the state as an Integer tag whatever its value, so later code can read it
		// back from either.
		v.setTag(state);
		tag.setTag(state);
	}

	public static int my_i = 0;
}
