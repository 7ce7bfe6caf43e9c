/*
 * Keeps a local SQLite database with an industry-news table and a stock-quote table, opened
 * through the fragment's host activity. Each public method first calls openOrCreateDB, which
 * reopens the database into the shared db field and creates both tables if they are absent, so no
 * call order is needed. The insert and delete methods close db when they finish. The two query
 * methods leave it open, so their returned Cursor stays readable.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torbenor.hsh.entity.Journalism;

public class SqlitrDBHelpFragment extends Fragment {

	private String industry = "T_Industry";//行业表名
	private String gupiao = "T_GuPiao";//股票数据表名
	public SQLiteDatabase db;//新建数据库对象   
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 新建或打开 JinCai.db数据库，调用数据库，避免创建重复
	 */
	public void openOrCreateDB(){
		//打开JinCai.db数据库
		db = getActivity().openOrCreateDatabase("JinCai.db",Context.MODE_PRIVATE, null);   
		//如果数据库内没有创建行业表，则创建T_Industry表表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+industry+"(" +
				"id INTEGER," +
				"title VARCHAR," +
				"picURL VARCHAR,"+
				"newsURL VARCHAR," +
				"publishTime VARCHAR," +
				"clickNum INTEGER," +
				"shareNum INTEGER," +
				"commentNum INTEGER," +
				"classify INTEGER," +
				"recommend INTEGER)");
		//如果数据库中不存在T_GuPiao表，则创建该表 
		db.execSQL("CREATE TABLE IF NOT EXISTS "+gupiao+"(" +
				"curdot DOUBLE," +
				"rise DOUBLE," +
				"percent DOUBLE," +
				"name VARCHAR)");
	}
	/**
	 * 根据分类查询行业表
	 * @param Integer classify类型Id
	 * @return Cursor 数据库指针
	 */
	public Cursor getIndustryByClassify(Integer classify){
		openOrCreateDB();
		// classify is bound as a string parameter, and the database is left open so the caller can
		// read the returned Cursor.
		return db.rawQuery("select * from "+industry+" where classify=?", new String[]{String.valueOf(classify)});
	}
	/**
	 * 查询股票表
	 * @return Cursor 数据库指针
	 */
	public Cursor getGuPiao(){
		openOrCreateDB();
		return db.rawQuery("select * from "+gupiao, null);
	}
	/**
	 * 添加数据至行业表
	 * @param Journalism journalism行业信息实体类
	 */
	public void insertIndustry(Journalism journalism){//添加插入语句
		openOrCreateDB();
		// The values are positional, so their order must match the ten columns of the CREATE TABLE
		// above: id, title, picURL, newsURL, publishTime, clickNum, shareNum, commentNum,
		// classify, recommend.
		db.execSQL("INSERT INTO "+industry+ " VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[]{journalism.getId(),journalism.getTitle(),journalism.getPicURL(),journalism.getNewsURL() ,
				journalism.getPublishTime(),journalism.getClickNum(),journalism.getShareNum(),journalism.getCommentNum(),journalism.getClassify(),journalism.getRecommend()});				
		db.close();
	}
	/**
	 * 添加数据至股票表
	 * @param double index当前点位
	 * @param double rise涨幅
	 * @param double percent百分比
	 * @param String name股票名称
	 */
	public void insertGuPiao(double index,double rise,double percent,String name){//添加插入语句
		openOrCreateDB();
		db.execSQL("INSERT INTO "+gupiao+ " VALUES (?,?,?,?)", new Object[]{index,rise,percent,name});				
		db.close();
	}
	/**
	 * 根据分类删除数据库行业表该分类信息
	 * @param Integer classify数据库分类Id
	 */
	public void deleteIndustry(Integer classify){//删除语句
		openOrCreateDB();
		db.delete(industry, "classify=?", new String[]{String.valueOf(classify)});
		db.close();		
	}
	/**
	 * 根据股票名称删除数据库股票表中数据
	 * @param String name股票名称
	 */
	public void deleteGuPiaoByName(String name){//删除语句
		openOrCreateDB();
		db.delete(gupiao, "name=?", new String[]{String.valueOf(name)});
		db.close();		
	}
	/**
	 * 删除所有股票表中数据
	 */
	public void deleteGuPiaoAll(){//删除语句
		openOrCreateDB();
		// A null where clause removes every row of the stock table.
		db.delete(gupiao, null, null);
		db.close();		
	}
}
