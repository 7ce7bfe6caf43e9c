/*
 * Serves both as a parsed news item and as a list row the client builds itself, where type picks
 * how the row is drawn. The server fields cover the article link, picture, counters and flags; the
 * local fields let one row carry nested items or a market quote model instead of a single article.
 */
package com.torbenor.hsh.entity;

import java.util.List;

import com.torbenor.hsh.industry.JournalismFragment;

/**
 * 资讯列表项（getIndustryNewsInfo 列表中的一项）。
 * state、type、listChildren、jsonModel 只在本地使用：state 为1表示热门，type 为1是轮播行、2是行情行
 */
public class Journalism {
	private int id;
	private String title;
	private String picURL;
	private String newsURL;
	private String publishTime;	// yyyy-MM-dd HH:mm:ss
	/**
	 * clickNum is kept as a string while shareNum and commentNum are ints, so any arithmetic on
	 * clicks needs parsing first.
	 */
	private String clickNum;
	private int shareNum;
	private int commentNum;
	private int classify;
	private int recommend;		// 1：轮播
	private int state;
	private int type;
	/**
	 * The list is of this same type, so a row can nest other items; the setter and getter pass the
	 * same list reference through without copying.
	 */
	private List<Journalism> listChildren;
	/**
	 * Its type is nested in JournalismFragment, which ties this entity to that class.
	 */
	private JournalismFragment.MarketJsonModel jsonModel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String getNewsURL() {
		return newsURL;
	}

	public void setNewsURL(String newsURL) {
		this.newsURL = newsURL;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getClickNum() {
		return clickNum;
	}

	public void setClickNum(String clickNum) {
		this.clickNum = clickNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Journalism> getListChildren() {
		return listChildren;
	}

	public void setListChildren(List<Journalism> listChildren) {
		this.listChildren = listChildren;
	}

	public JournalismFragment.MarketJsonModel getJsonModel() {
		return jsonModel;
	}

	public void setJsonModel(JournalismFragment.MarketJsonModel jsonModel) {
		this.jsonModel = jsonModel;
	}
}
