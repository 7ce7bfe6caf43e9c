/*
 * Holds one activity sign-up record and can be handed on as a Parcelable. signState is a bare int,
 * and nothing here limits it to the listed states, so any other value passes through unchanged.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动报名记录
 */
public class RecordMyActivityListInfo implements Parcelable {
	private int id;
	/**
	 * newsId has a setter but no getter; it leaves the object only through writeToParcel.
	 */
	private int newsId;
	private String avtivityTitle;	// 活动标题
	private String attend;			// 参加者
	private String connectWay;		// 联系方式
	private String comment;			// 备注
	private String signTime;		// 报名时间
	private int signState;			// 0已报名 1审核通过 2审核未通过 3取消报名

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getAvtivityTitle() {
		return avtivityTitle;
	}

	public void setAvtivityTitle(String avtivityTitle) {
		this.avtivityTitle = avtivityTitle;
	}

	public String getAttend() {
		return attend;
	}

	public void setAttend(String attend) {
		this.attend = attend;
	}

	public String getConnectWay() {
		return connectWay;
	}

	public void setConnectWay(String connectWay) {
		this.connectWay = connectWay;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public int getSignState() {
		return signState;
	}

	public void setSignState(int signState) {
		this.signState = signState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Two ints, five strings, then signState as an int; the reader must match this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(newsId);
		dest.writeString(avtivityTitle);
		dest.writeString(attend);
		dest.writeString(connectWay);
		dest.writeString(comment);
		dest.writeString(signTime);
		dest.writeInt(signState);
	}
}
