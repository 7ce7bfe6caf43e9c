/*
 * Keeps the app's local cache in one private SQLite file, JinCai.db: news, shops, products, their
 * category menus, favourites, read and push-message markers, activities, the user's card, and the
 * function, partner and banner lists. Every other public method first calls openOrCreateDB, which
 * opens the file and creates any of the sixteen tables that are missing. So a table dropped by one
 * of the clear methods comes back empty on the next call. Write and delete methods close the
 * connection when done. Query methods return a Cursor and leave the connection in db open so the
 * cursor can still be read.
 */
package com.torbenor.hsh.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbenor.hsh.entity.LivelihoodListInfo;

/**
 * Extends Activity to reach the Context method openOrCreateDatabase, so the instance needs a base
 * context attached before any method runs. Some methods, mostly on shop tables, plus
 * getPushMessage, are synchronized on this instance; the rest take no lock.
 */
public class SqlitrDBHelp extends Activity {

	// 数据库对象（界面线程与后台任务共用此字段，商家相关的读写方法因此为synchronized）
	public SQLiteDatabase db;
	/**
	 * Table names are concatenated straight into the SQL text, while row values go through ?
	 * bindings. Changing a name here makes the code read and write a differently named table,
	 * leaving rows under the old name unread.
	 */
	private String IndustryNewsTable = "T_INDUSTRY_NEWS";
	private String ShopJinCaiHui = "T_SHOP_JINCAIHUI";
	private String ClassifyNews = "T_CLASSIFY_NEWS";
	private String ClassifyShop = "T_CLASSIFY_SHOP";
	private String ClassifyProduct = "T_CLASSIFY_PRODUCT";
	private String ProductTable = "T_PRODUCT";
	private String MyNewsCollectTable = "T_NEWS_COLLECT";
	private String MyShopCollectTable = "T_SHOP_COLLECT";
	private String MyProductCollectTable = "T_PRODUCT_COLLECT";
	private String EXAMINE = "T_EXAMINE";
	private String Activity = "T_Activity";
	private String PushMessage = "T_PushMessage";
	private String UserInfo = "T_UserInfo";
	private String ServerFunction = "T_ServerFunction";
	private String ServerPartner = "T_ServerPartner";
	private String ServerBanner = "T_ServerBanner";

	
	/**
	 * Opening and then closing runs every CREATE TABLE IF NOT EXISTS once, so the file and all
	 * tables exist afterwards without anything being read or written.
	 */
	public void insertDB() {
		openOrCreateDB();
		db.close();
	}

	/**
	 * 
	 * 功能：根据ID删除新闻表中的数据项目
	 * 
	 * @param Id
	 * 
	 * @return 无
	 * 
	 */
	public void deleteInfo(String Id) {
		openOrCreateDB();
		// The id column is INTEGER, so SQLite applies that affinity to the bound text, and "42" is
		// compared as the number 42. The column is not a key, so every row with that id is
		// deleted.
		db.delete(IndustryNewsTable, "id=?", new String[] { Id });
		db.close();
	}
	
	public void deleteInfoByClassify(String classify) {
		openOrCreateDB();
		// classify is an INTEGER column, so bound text such as "3" matches rows stored as 3, and
		// all of them are removed.
		db.delete(IndustryNewsTable, "classify=?", new String[] { classify });
		db.close();
	}

	/**
	 * 
	 * 功能：打开或创建数据库，并创建所有不存在的表
	 * 
	 * @param 无
	 * 
	 * @return 无
	 * 
	 */
	public void openOrCreateDB() {
		// Each call reassigns db with a new handle to the same file. IF NOT EXISTS makes the
		// statements below change nothing when the tables already exist, so repeating them on
		// every call is harmless apart from the work.
		db = openOrCreateDatabase("JinCai.db",
				Context.MODE_PRIVATE, null);
		// 新闻表
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ IndustryNewsTable
				+ "(id INTEGER,news_title VARCHAR,pic_url VARCHAR,news_url VARCHAR,publish_time VARCHAR,has_activity INTEGER,hint_comment VARCHAR,classify INTEGER)");
		
		// The three classify tables share one layout. Their inserts pass NULL as id so
		// AUTOINCREMENT assigns the next number.
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ ClassifyNews
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,menu_title VARCHAR,menu_classify INTEGER)");
		
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ ClassifyShop
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,menu_title VARCHAR,menu_classify INTEGER)");
		
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ ClassifyProduct
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,menu_title VARCHAR,menu_classify INTEGER)");
		//商户表
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ ShopJinCaiHui
				+ "(id INTEGER,shop_name VARCHAR,shop_description VARCHAR,address VARCHAR,tel VARCHAR,per_capita INTEGER,open_time VARCHAR,region VARCHAR,classify INTEGER,pic_url VARCHAR,new_discount INTEGER,product_url VARCHAR,best_discount VARCHAR,pe_info VARCHAR,show_pe INTEGER,pic_url1 VARCHAR)");
		
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ ProductTable
				+ "(id INTEGER,product_title VARCHAR,rel_date VARCHAR,exp_date VARCHAR,pro_url VARCHAR,industry_classify INTEGER,cache INTEGER)");
		
		//收藏新闻表
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ MyNewsCollectTable
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,news_id INTEGER,news_title VARCHAR,publish_time VARCHAR,picURL VARCHAR)");
		//收藏商家表
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ MyShopCollectTable
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,shop_id INTEGER,shop_name VARCHAR,shop_address VARCHAR,picURL VARCHAR)");
		//收藏产品表
		db.execSQL(" CREATE TABLE IF NOT EXISTS "
				+ MyProductCollectTable
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,pro_id INTEGER,pro_title VARCHAR,start_date VARCHAR,end_date VARCHAR,pro_industry INTEGER)");
		//查看新闻表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + EXAMINE + "(id VARCHAR)");
		//推送消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PushMessage + "(id VARCHAR)");
		
		// Column order here fixes the order of the seventeen values bound positionally in
		// insertActivityInfo, with type last.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Activity + "(id INTEGER,signEndTime VARCHAR,newsUrl VARCHAR,publishTime VARCHAR,organizer VARCHAR,holdCity VARCHAR,activityState INTEGER,signStartTime VARCHAR,holdPlace VARCHAR,"
				+ "bannerUrl VARCHAR,activityEndTime VARCHAR,actTitle VARCHAR,thumbnailUrl VARCHAR,maxMember INTEGER,activityStartTime VARCHAR,briefingUrl VARCHAR,"
				+ "type INTEGER)");
		//用户信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + UserInfo + "(memberId VARCHAR,myCardId VARCHAR,companyName VARCHAR,userName VARCHAR,position VARCHAR,"
				+ "cardPhone VARCHAR,cardLandLine VARCHAR,cardEmail VARCHAR,companyAddress VARCHAR)");
		
		// These three tables have no key. Inserting the same id twice keeps both rows, and only
		// the delete-all methods near the end of the file remove them.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ServerFunction + "(id INTEGER,functionName VARCHAR,iconUrl VARCHAR,gotoUrl VARCHAR)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ServerPartner + "(id INTEGER,partnerName VARCHAR,companyLogo VARCHAR,gotoUrl VARCHAR)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ServerBanner + "(id INTEGER,bannerTitle VARCHAR,newsURL VARCHAR,picUrl VARCHAR,showPosition INTEGER)");
	}

	/**
	 * 
	 * 功能：根据分类查询新闻表中的数据
	 * 
	 * @param classify
	 * 
	 * @return 返回Cursor对象cursor
	 * 
	 */
	public Cursor getNewsRecord(String classify) {
		openOrCreateDB();
		// The connection stays open so the returned Cursor can be read, and the caller closes it.
		// The text argument is compared numerically against the INTEGER classify column.
		return db.rawQuery("select * from " + IndustryNewsTable + " where classify=?", new String[] {classify});
	}
	public boolean getNewsRecordById(String id) {
		openOrCreateDB();
		Cursor cursor = db.rawQuery("select * from " + IndustryNewsTable + " where id=?", new String[] {id});
		// Existence check only: any number of rows above zero, duplicates included, gives true.
		// The cursor is closed on both paths, but db is left open.
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	/**
	 * 
	 * 功能：查询商家推荐的所有数据
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public synchronized Cursor getShopRecord() {
		// Synchronized on this instance, so it cannot run while another synchronized method such
		// as clearShopTable is partway through. Unsynchronized methods on the same instance can
		// still interleave.
		openOrCreateDB();
		return db.rawQuery("select * from " + ShopJinCaiHui, null);
	}
	
	/**
	 * Like the other query methods, this leaves db open for the returned Cursor. An empty table
	 * yields a cursor with zero rows, not null.
	 */
	public Cursor getUserInfo(){
		openOrCreateDB();
		return db.rawQuery("select * from " + UserInfo, null);
	}
	
	public Cursor getServerFunctionData(){
		openOrCreateDB();
		return db.rawQuery("select * from " + ServerFunction, null);
	}

	
	public Cursor getServerPartnerData(){
		openOrCreateDB();
		return db.rawQuery("select * from " + ServerPartner, null);
	}
	
	public Cursor getServerBannerData(){
		openOrCreateDB();
		return db.rawQuery("select * from " + ServerBanner, null);
	}
		
	
	/**
	 * 
	 * 功能：查询产品表的所有数据
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public Cursor getProductRecord() {
		openOrCreateDB();
		return db.rawQuery("select * from " + ProductTable, null);
	}
	/**
	 * 功能：根据cache字段查询产品数据
	 * 
	 * @param classify
	 * @return Cursor
	 */
	public Cursor getProductRecordByClassify(String classify) {
		openOrCreateDB();
		// Filters on cache, not industry_classify. A bound "3" matches rows whose cache was stored
		// as 3, because the column's INTEGER affinity is applied to the text before comparing.
		return db.rawQuery("select * from " + ProductTable + " where cache=?", new String[] { classify });
	}
	/**
	 * 
	 * 功能：查询所有的菜单栏数据
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public Cursor getNewsClassifyRecord() {
		openOrCreateDB();
		return db.rawQuery("select * from " + ClassifyNews, null);
	}
	
	/**
	 * 
	 * 功能：查询所有的菜单栏数据
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public synchronized Cursor getShopClassifyRecord() {
		openOrCreateDB();
		return db.rawQuery("select * from " + ClassifyShop, null);
	}
	
	/**
	 * 
	 * 功能：查询商户中的一级目录返回商家中的二级菜单
	 * 
	 * @param menuClassify
	 * 
	 * @return Cursor
	 * 
	 */
	public synchronized Cursor getShopOneClassifyRecord(String menuClassify) {
		openOrCreateDB();
		// Returns the rows whose menu_classify equals the argument, compared as a number, i.e. the
		// entries filed under that first-level value.
		return db.rawQuery("select * from " + ClassifyShop + " where menu_classify=?", new String[] { menuClassify });
	}
	
	/**
	 * 
	 * 功能：查询所有的菜单栏数据
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public Cursor getProductClassifyRecord() {
		openOrCreateDB();
		return db.rawQuery("select * from " + ClassifyProduct, null);
	}
	
	/**
	 * 删除产品分类列表数据
	 *
	 */
	public void deleteProductClassifyRecord() {
		openOrCreateDB();
		// A null where clause deletes every row but keeps the table, so the AUTOINCREMENT counter
		// continues from where it was rather than restarting.
		db.delete(ClassifyProduct, null, null);
		db.close();
	}

	/**
	 * 
	 * 功能：查询我的收藏新闻表信息
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public Cursor getMyNewsCollectTable() {
		openOrCreateDB();
		return db.rawQuery("select * from " + MyNewsCollectTable, null);
	}

	/**
	 * 
	 * 功能：查询我的收藏商家表
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public synchronized Cursor getMyShopCollectTable() {
		openOrCreateDB();
		return db.rawQuery("select * from " + MyShopCollectTable, null);
	}

	/**
	 * 
	 * 功能：查询我的收藏产品表
	 * 
	 * @param 无
	 * 
	 * @return Cursor
	 * 
	 */
	public Cursor getMyProCollectTable() {
		openOrCreateDB();
		return db.rawQuery("select * from " + MyProductCollectTable,
				null);
	}

	/**
	 * 功能：查询新闻是否已被读取若已读取则不用为下一个控件显示消息提示
	 * 
	 * @param id
	 * 
	 * @return 已读取返回true
	 * 
	 */
	public boolean getExamine(String id) {
		openOrCreateDB();
		Cursor cursor = db.rawQuery("select * from " + EXAMINE + " where id=? ",
				new String[] { id });
		// True when the id has at least one row, false for an id never inserted. The id column is
		// VARCHAR, so matching is by text: "7" and "07" are different ids.
		if (cursor.getCount() <= 0) {
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
	/**
	 * 功能：查询推送消息是否已经存在
	 * @param id
	 * @return
	 */
	public synchronized boolean getPushMessage(String id) {
		// Synchronized, unlike insertPushMessage, so it only excludes other synchronized calls.
		// The result is computed before the single close, and db stays open.
		openOrCreateDB();
		Cursor cursor = db.rawQuery("select * from " + PushMessage + " where id=? ",
				new String[] { id });
		boolean flag;
		if (cursor.getCount() > 0) {
			flag = true;
		} else {
			flag= false;
		}
		cursor.close();
		return  flag;
		
	}

	/**
	 * 功能：根据类型查询活动表信息
	 * 
	 * @param type
	 * 
	 * @return Cursor
	 * 
	 */
	public Cursor getActivityTable(int type) {
		openOrCreateDB();
		// type is turned into its decimal text, so 2 becomes "2", and the INTEGER column matches
		// it as the number 2.
		return db.rawQuery("select * from " + Activity + " where type=?", new String[]{String.valueOf(type)});
	}

	/*** 插入行业新闻 **/
	public void insertNewsInfo(int id, String newsTitle, String picURL,
			String newsURL, String publishTime, int hasActivity, String hintComment, int classify) {
		openOrCreateDB();
		// VALUES without a column list binds the eight arguments in table order. The parameter
		// order must follow the CREATE TABLE above; a count mismatch makes the statement throw.
		db.execSQL("INSERT INTO " + IndustryNewsTable + " VALUES (?,?,?,?,?,?,?,?)",
				new Object[] { id, newsTitle, picURL, newsURL, publishTime,
						hasActivity,hintComment, classify });
		db.close();
	}

	/*** 插入商家信息 **/
	public synchronized void insertShopInfo(int id, String shopName, String shopDes, String address, String tel, int perCapita, String openTime, String region, int classify, String picURL,
			int newDis, String proURL, String bestDis, String peInfo, int showPE, String picURL1) {
		openOrCreateDB();
		// Sixteen placeholders for sixteen columns, bound in table order from id through pic_url1.
		// Reordering either list moves data into the wrong columns.
		db.execSQL("INSERT INTO " + ShopJinCaiHui + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { id, shopName, shopDes, address, tel, perCapita, openTime, region, classify, picURL,
						newDis, proURL, bestDis, peInfo, showPE, picURL1});
		db.close();
	}

	/*** 插入产品信息 **/
	public void insertProductInfo(int id, String productTitle, String relDate,
			String expDate, String proURL, int industryClass,String cache) {
		openOrCreateDB();
		// cache arrives as a String but the column is INTEGER, so numeric text such as "5" is
		// stored as the number 5. That is what lets getProductRecordByClassify and
		// clearProductTablByClassify match it with bound text.
		db.execSQL("INSERT INTO " + ProductTable + " VALUES (?,?,?,?,?,?,?)",
				new Object[] { id, productTitle, relDate, expDate, proURL,
						industryClass,cache });
		db.close();
	}

	/*** 修改行业新闻图片为手机本地URL **/
	public void updateNewsPicURL(String localPicURL, int id) {
		openOrCreateDB();
		// Updates every row with this id, since the table has no key, replacing pic_url in place
		// and leaving the other columns unchanged.
		db.execSQL("update " + IndustryNewsTable
				+ " set pic_url=? where id=?", new Object[] { localPicURL,
				id });
		db.close();
	}

	/*** 修改商家图片为手机本地URL **/
	public synchronized void updateShopPicURL(String localPicURL, int id) {
		openOrCreateDB();
		db.execSQL("update " + ShopJinCaiHui
				+ " set pic_url=? where id=?", new Object[] { localPicURL,
				id });
		db.close();
	}

	/*** 插入新闻分类 **/
	public void insertNewsClassifyInfo(String menuTitle, int menuClassify) {
		openOrCreateDB();
		// NULL in the first position lets AUTOINCREMENT choose the id, so only the title and
		// classify value are supplied.
		db.execSQL("INSERT INTO " + ClassifyNews + " VALUES (NULL,?,?)",
				new Object[] { menuTitle, menuClassify });
		db.close();
	}
	
	/*** 插入商户分类 **/
	public synchronized void insertShopClassifyInfo(String menuTitle, int menuClassify) {
		openOrCreateDB();
		db.execSQL("INSERT INTO " + ClassifyShop + " VALUES (NULL,?,?)",
				new Object[] { menuTitle, menuClassify });
		db.close();
	}

	
	/*** 插入产品分类 **/
	public void insertProductClassifyInfo(String menuTitle, int menuClassify) {
		openOrCreateDB();
		db.execSQL("INSERT INTO " + ClassifyProduct + " VALUES (NULL,?,?)",
				new Object[] { menuTitle, menuClassify });
		db.close();
	}
	/**
	 * 插入新闻收藏表信息
	 * 
	 * @param newsId
	 * @param newsTitle
	 * @param publishTime
	 * @param picURL
	 */
	public void insertNewsCollectInfo(int newsId, String newsTitle,
			String publishTime, String picURL) {
		openOrCreateDB();
		// Adding the same news twice gives two favourite rows with different generated ids.
		// deleteOneNewsCollectInfo removes all of them, because it matches on news_id.
		db.execSQL("INSERT INTO " + MyNewsCollectTable
				+ " VALUES (NULL,?,?,?,?)",
				new Object[] { newsId, newsTitle, publishTime, picURL });
		db.close();
	}

	/*** 修改我的收藏新闻图片为手机本地URL **/
	public void updateCollectNewsPicURL(String localPicURL, int newsId) {
		openOrCreateDB();
		// Matches on news_id, the id passed in at insert, not on the generated primary key.
		db.execSQL("update " + MyNewsCollectTable
				+ " set picURL=? where news_id=?", new Object[] { localPicURL,
				newsId });
		db.close();
	}

	/**
	 * 插入商家收藏表信息
	 * 
	 * @param shopId
	 * @param shopName
	 * @param address
	 * @param picURL
	 */
	public void insertShopCollectInfo(int shopId, String shopName,
			String address, String picURL) {
		openOrCreateDB();
		// Not synchronized, unlike the other shop methods, so it does not wait for a synchronized
		// call running on this instance.
		db.execSQL("INSERT INTO " + MyShopCollectTable
				+ " VALUES (NULL,?,?,?,?)",
				new Object[] { shopId, shopName, address, picURL });
		db.close();
	}

	/*** 修改我的收藏商家图片为手机本地URL **/
	public void updateCollectShopPicURL(String localPicURL, int shopId) {
		openOrCreateDB();
		db.execSQL("update " + MyShopCollectTable
				+ " set picURL=? where shop_id=?", new Object[] { localPicURL,
				shopId });
		db.close();
	}

	/**
	 * 插入产品收藏表信息
	 * 
	 * @param proId
	 * @param proTitle
	 * @param startDate
	 * @param endDate
	 * @param proIndustry
	 */
	public void insertProCollectInfo(int proId, String proTitle,
			String startDate, String endDate, int proIndustry) {
		openOrCreateDB();
		db.execSQL("INSERT INTO " + MyProductCollectTable
				+ " VALUES (NULL,?,?,?,?,?)",
				new Object[] { proId, proTitle, startDate, endDate, proIndustry });
		db.close();
	}

	/**
	 * 插入查看新闻表信息
	 * 
	 * @param id
	 */
	public void insertExamineInfo(String id) {
		openOrCreateDB();
		// Marks an id as read so getExamine returns true for it. Inserting it again adds another
		// identical row.
		db.execSQL("INSERT INTO " + EXAMINE + " VALUES (?)",
				new Object[] { id });
		db.close();
	}
	/**
	 * 推送消息表插入数据
	 * @param id
	 */
	public void insertPushMessage(String id) {
		openOrCreateDB();
		// Records an id so getPushMessage reports it as present. Repeating the insert adds a
		// duplicate row, which the existence check counts the same.
		db.execSQL("INSERT INTO " + PushMessage + " VALUES (?)",
				new Object[] { id });
		db.close();
	}
	
	/**
	 * 插入用户名片信息
	 */
	public void insertUserInfo(String memberId,String cardId, String companyName, String userName, String position,
			String cardPhone, String cardLandLine, String cardEmail, String companyAddress) {
		openOrCreateDB();
		// Nine values in the column order of the user table, from memberId to companyAddress. Rows
		// accumulate, since the table has no key.
		db.execSQL("INSERT INTO " + UserInfo + " VALUES (?,?,?,?,?,?,?,?,?)",
				new Object[] { memberId, cardId, companyName, userName, position, cardPhone, cardLandLine, cardEmail, companyAddress });
		db.close();
	}
	
	public void insertServerFunction(int id,String functionName,String iconUrl, String gotoUrl){
		openOrCreateDB();
		db.execSQL("INSERT INTO " + ServerFunction + " VALUES (?,?,?,?)",
				new Object[] { id, functionName, iconUrl, gotoUrl });
		db.close();
	}
	
	public void insertServerPartner(int id,String partnerName,String companyLogo, String gotoUrl){
		openOrCreateDB();
		db.execSQL("INSERT INTO " + ServerPartner + " VALUES (?,?,?,?)",
				new Object[] { id, partnerName, companyLogo, gotoUrl });
		db.close();
	}
	
	public void insertServerBanner(int id,String bannerTitle,String newsURL,String picUrl, int showPosition){
		openOrCreateDB();
		db.execSQL("INSERT INTO " + ServerBanner + " VALUES (?,?,?,?,?)",
				new Object[] { id, bannerTitle, newsURL, picUrl, showPosition });
		db.close();
	}
	
	public void insertActivityInfo(LivelihoodListInfo newsInfo) {
		openOrCreateDB();
		// Values come from the getters in the table's column order, with getType last so
		// getActivityTable and deleteActivityByType can filter on it.
		db.execSQL("INSERT INTO " + Activity + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { newsInfo.getId(), newsInfo.getSignEndTime(), newsInfo.getNewsUrl(), newsInfo.getPublishTime(),
						newsInfo.getOrganizer(), newsInfo.getHoldCity(),
						newsInfo.getActivityState(), newsInfo.getSignStartTime(),newsInfo.getHoldPlace(), 
						newsInfo.getBannerUrl(), newsInfo.getActivityEndTime(), newsInfo.getActTitle(),
						newsInfo.getThumbnailUrl(), newsInfo.getMaxMember(), newsInfo.getActivityStartTime(), 
						newsInfo.getBriefingUrl(), newsInfo.getType()});
		db.close();
	}
	
	/**
	 * 功能：这个方法根据表名删除表
	 * 
	 * @param 无
	 * 
	 * @return 无
	 * 
	 */
	public void clearAllTable() {
		openOrCreateDB();
		// Drops all sixteen tables, then closes. The next call to any method recreates them empty
		// through openOrCreateDB.
		db.execSQL("DROP TABLE IF EXISTS " + IndustryNewsTable);
		db.execSQL("DROP TABLE IF EXISTS " + ShopJinCaiHui);
		db.execSQL("DROP TABLE IF EXISTS " + ClassifyNews);
		db.execSQL("DROP TABLE IF EXISTS " + ClassifyShop);
		db.execSQL("DROP TABLE IF EXISTS " + ClassifyProduct);
		db.execSQL("DROP TABLE IF EXISTS " + ProductTable);
		db.execSQL("DROP TABLE IF EXISTS " + MyNewsCollectTable);
		db.execSQL("DROP TABLE IF EXISTS " + MyShopCollectTable);
		db.execSQL("DROP TABLE IF EXISTS " + MyProductCollectTable);
		db.execSQL("DROP TABLE IF EXISTS " + EXAMINE);
		db.execSQL("DROP TABLE IF EXISTS " + Activity);
		db.execSQL("DROP TABLE IF EXISTS " + PushMessage);
		db.execSQL("DROP TABLE IF EXISTS " + UserInfo);
		db.execSQL("DROP TABLE IF EXISTS " + ServerFunction);
		db.execSQL("DROP TABLE IF EXISTS " + ServerPartner);
		db.execSQL("DROP TABLE IF EXISTS " + ServerBanner);
		db.close();
	}

	/**
	 * 功能：清空行业新闻表
	 *
	 */
	public void clearNewsTable() {
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + IndustryNewsTable);
		db.close();
	}

	
	public void deleteUserInfo(){
		openOrCreateDB();
		// Dropped rather than cleared row by row, so the next openOrCreateDB builds a fresh, empty
		// user table.
		db.execSQL("DROP TABLE IF EXISTS " + UserInfo);
		db.close();
	}
	/**
	 * 功能：清空商家表
	 * 
	 */
	public synchronized void clearShopTable() {
		// Synchronized like the other shop-table methods, so the drop cannot run partway through
		// insertShopInfo or getShopRecord on this instance.
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + ShopJinCaiHui);
		db.close();
	}

	/**
	 * 功能：清空产品表
	 * 
	 */
	public void clearProductTable() {
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + ProductTable);
		db.close();
	}
	
	/**
	 * 根据产品分类删除数据库所有产品数据
	 */
	public void clearProductTablByClassify(String industry_classify) {
		openOrCreateDB();
		// Deletes by the cache column, the same one getProductRecordByClassify filters on. The
		// text argument is compared as a number.
		db.delete(ProductTable, "cache=?", new String[] { industry_classify });
		db.close();
	}

	/**
	 * 功能：清空我的新闻收藏表
	 * 
	 */
	public void clearMyNewsCollectTable() {
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + MyNewsCollectTable);
		db.close();
	}

	/**
	 * 功能：清空我的商家收藏表
	 * 
	 */
	public void clearMyShopCollectTable() {
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + MyShopCollectTable);
		db.close();
	}

	/**
	 * 功能：清空我的产品收藏表
	 * 
	 */
	public void clearMyProCollectTable() {
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + MyProductCollectTable);
		db.close();
	}

	/**
	 * 功能：清空查看新闻表
	 * 
	 */
	public void clearExamineETable() {
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + EXAMINE);
		db.close();
	}
	
	/**
	 * 功能：清空活动表
	 * 
	 */
	public void clearActivityTable() {
		openOrCreateDB();
		// DROP 删除表
		db.execSQL("DROP TABLE IF EXISTS " + Activity);
		db.close();
	}

	/**
	 * 根据ID删除单个新闻收藏信息
	 * 
	 * @param newsId
	 */
	public void deleteOneNewsCollectInfo(String newsId) {
		openOrCreateDB();
		// news_id is INTEGER, so the text argument is compared numerically, and every favourite
		// row for that news item is removed.
		db.delete(MyNewsCollectTable, "news_id=?", new String[] { newsId });
		db.close();
	}
	/**
	 * 根据ID删除单个产品收藏信息
	 * 
	 * @param proId
	 */
	public void deleteOneProCollectInfo(String proId) {
		openOrCreateDB();
		// pro_id is INTEGER, so "15" matches the stored 15. Duplicate favourites of the product go
		// together.
		db.delete(MyProductCollectTable, "pro_id=?", new String[] { proId });
		db.close();
	}
	
	/**
	 * 根据ID删除单个商家收藏信息
	 * 
	 * @param shopId
	 */
	public synchronized void deleteOneShopCollectInfo(String shopId) {
		// Synchronized, while insertShopCollectInfo and updateCollectShopPicURL are not, so the
		// lock orders this delete only against the synchronized methods.
		openOrCreateDB();
		db.delete(MyShopCollectTable, "shop_id=?", new String[] { shopId });
		db.close();
	}

	/**
	 * 根ID删除查看新闻表一个记录
	 * 
	 * @param id
	 */
	public void deleteExamineInfo(String id) {
		openOrCreateDB();
		// The id column is VARCHAR, so the match is exact text, the same rule getExamine uses.
		db.delete(EXAMINE, "id=?", new String[] { id });
		db.close();
	}
	
	/**
	 * 根据ID删除活动信息
	 * @param id
	 */
	public void deleteActivityInfo(String id){
		openOrCreateDB();
		db.delete(Activity, "id=?", new String[] { id });
		db.close();
	}
	
	public void deleteActivityByType(int type){
		openOrCreateDB();
		// type is converted with String.valueOf, so 4 becomes "4" and removes every activity row
		// stored with type 4.
		db.delete(Activity, "type=?", new String[] { String.valueOf(type) });
		db.close();
	}
	/**
	 * 删除新闻分类列表数据
	 *
	 */
	public void deleteNewsClassifyInfo() {
		openOrCreateDB();
		// Clears rows but keeps the table, so the AUTOINCREMENT ids of later menu inserts continue
		// upward.
		db.delete(ClassifyNews, null, null);
		db.close();
	}
	
	
	/**
	 * 删除数据表中所有数据
	 */
	public void deleteServerFunction(){
		openOrCreateDB();
		// Empties the table but keeps it, unlike the clear methods, which drop the table and rely
		// on openOrCreateDB to rebuild it.
		db.delete(ServerFunction, null, null);
		db.close();
	}
	
	public void deleteServerPartner(){
		openOrCreateDB();
		db.delete(ServerPartner, null, null);
		db.close();
	}
	
	public void deleteServerBanner(){
		openOrCreateDB();
		// Removes every banner row with a null where clause and then closes the connection.
		db.delete(ServerBanner, null, null);
		db.close();
	}
}
