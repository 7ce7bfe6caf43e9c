/*
 * Holds the app's process-wide mutable settings as public static fields: login data, server
 * configuration, local cache folders, a money format and fixed choice lists for forms. Any class
 * reads and writes them directly.
 */
package com.torbenor.hsh.common;

import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局参数
 */
public class CommonValues {
	// 服务器地址，启动时由配置信息覆盖
	public static String AppUrl = "http://app.server.example:9000/";
	/**
	 * An empty UserPhone is what Whatsnew treats as not logged in.
	 */
	public static String UserPhone = "";
	public static String Token = "";
	public static String UserCID = "";
	public static int ApproState = 0;
	/**
	 * Passed as the duration argument of ToastControl.showToast.
	 */
	public static int ToastShowTime = 2000;
	public static SharedPreferences appSharedPrefs;
	public static Map<String, Object> mapActivity = new HashMap<String, Object>();

	// 配置信息
	public static String ConfigInfo = "";
	public static int hasNewUI = 0;
	public static String uiPicURL = "";
	public static int cleanCache = 0;
	public static int LocalCleanCache = 0;
	public static int serverMaintain = 0;
	public static int VersionCode = 0;
	public static String updateUrl = "";
	public static String updateDescription = "";

	// 本地图片缓存目录（应用的临时目录下）
	private static final String TempDir = System.getProperty("java.io.tmpdir") + "/";
	/**
	 * Each cache folder path ends with a slash, so file names can be appended directly.
	 */
	public static String ShopTemoLocalPath = TempDir + "ShopTemp/";
	public static String NewsTemoLocalPath = TempDir + "NewsTemp/";
	public static String MyNewsCollectLocalPath = TempDir + "MyNewsCollect/";
	public static String MyShopCollectLocalPath = TempDir + "MyShopCollect/";
	public static String productLocalPath = TempDir + "Product/";
	public static String LivelihoodPath = TempDir + "Livelihood/";

	/**
	 * Formats with exactly two decimals, e.g. 3.5 gives 3.50.
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");

	public static String[] cardType = { "身份证", "护照", "军官证", "港澳通行证", "台湾通行证" };
	/**
	 * regionSelect_0 to regionSelect_9 follow countrySelect by index, e.g. index 5 is 新加坡 and
	 * regionSelect_5 holds only that city, so these lists must change together.
	 */
	public static String[] countrySelect = { "中国", "美国", "英国", "日本", "韩国", "新加坡", "澳大利亚", "加拿大", "德国", "其他" };
	public static String[] regionSelect_0 = { "北京", "上海", "天津", "重庆", "浙江", "江苏", "广东", "福建", "山东", "其他" };
	public static String[] regionSelect_1 = { "纽约", "加利福尼亚", "德克萨斯", "其他" };
	public static String[] regionSelect_2 = { "伦敦", "曼彻斯特", "其他" };
	public static String[] regionSelect_3 = { "东京", "大阪", "其他" };
	public static String[] regionSelect_4 = { "首尔", "釜山", "其他" };
	public static String[] regionSelect_5 = { "新加坡" };
	public static String[] regionSelect_6 = { "悉尼", "墨尔本", "其他" };
	public static String[] regionSelect_7 = { "多伦多", "温哥华", "其他" };
	public static String[] regionSelect_8 = { "柏林", "法兰克福", "其他" };
	public static String[] regionSelect_9 = { "其他" };
}
