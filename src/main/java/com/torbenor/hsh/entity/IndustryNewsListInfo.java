/*
 * Holds one news list item and passes it through an Android Parcel. writeToParcel writes five
 * strings, then three ints, and CREATOR reads them back in that order through the setters. newsId,
 * newsTitle and collectState are not parceled, so a copy made by CREATOR has 0, null and 0 for
 * them.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IndustryNewsListInfo extends BaseEntity implements Parcelable {

	private int newsId;
	/**
	 * 新闻标题
	 */
	private String newsTitle;
	/**
	 * A value set only through setNewsTitle does not survive parcelling; code reading an
	 * unparcelled copy gets the text from getTitle.
	 */
	private String title;
	/**
	 * 新闻图片
	 */
	private String picURL;
	/**
	 * 新闻链接
	 */
	private String newsURL;
	/**
	 * 新闻发布时间
	 */
	private String publishTime;
	private String hintComment;
	/**
	 * 新闻id
	 */
	private int id;
	private int hasActivity;
	private int classify;
	private int collectState;

	/**
	 * Returning 0 tells the framework the parcel holds no special objects such as file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Strings go first and ints last. A new field needs its write here and its read at the
		// same position in createFromParcel, or every later value is read from the wrong slot.
		dest.writeString(title);
		dest.writeString(picURL);
		dest.writeString(newsURL);
		dest.writeString(publishTime);
		dest.writeString(hintComment);
		dest.writeInt(id);
		dest.writeInt(hasActivity);
		dest.writeInt(classify);
	}

	public static final Creator<IndustryNewsListInfo> CREATOR = new Creator<IndustryNewsListInfo>() {

		@Override
		public IndustryNewsListInfo createFromParcel(Parcel source) {
			// Read in the order writeToParcel writes.
			IndustryNewsListInfo info = new IndustryNewsListInfo();
			info.setTitle(source.readString());
			info.setPicURL(source.readString());
			info.setNewsURL(source.readString());
			info.setPublishTime(source.readString());
			info.setHintComment(source.readString());
			info.setId(source.readInt());
			info.setHasActivity(source.readInt());
			info.setClassify(source.readInt());
			return info;
		}

		// Returns an array of nulls of the requested size, which Parcel uses when it reads a typed
		// array of these items.
		@Override
		public IndustryNewsListInfo[] newArray(int size) {
			return new IndustryNewsListInfo[size];
		}
	};

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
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

	public String getHintComment() {
		return hintComment;
	}

	public void setHintComment(String hintComment) {
		this.hintComment = hintComment;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHasActivity() {
		return hasActivity;
	}

	public void setHasActivity(int hasActivity) {
		this.hasActivity = hasActivity;
	}

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	public int getCollectState() {
		return collectState;
	}

	public void setCollectState(int collectState) {
		this.collectState = collectState;
	}

}
