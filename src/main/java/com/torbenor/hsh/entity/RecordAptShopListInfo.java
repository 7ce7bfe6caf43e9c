/*
 * Holds one merchant appointment record and can be handed on as a Parcelable; id and shopId are
 * write-only in this class and leave it only through the parcel.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商户预约记录
 */
public class RecordAptShopListInfo implements Parcelable {
	private int id;
	private int shopId;
	private String shopName;
	private String connectWay;	// 预约电话
	private String comment;		// 备注
	private String aptTime;		// 预约时间
	private int approState;		// 审核状态

	public void setId(int id) {
		this.id = id;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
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

	public String getAptTime() {
		return aptTime;
	}

	public void setAptTime(String aptTime) {
		this.aptTime = aptTime;
	}

	public int getApproState() {
		return approState;
	}

	public void setApproState(int approState) {
		this.approState = approState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order is two ints, four strings, then approState as an int; changing the order or a type
	 * here without changing the reader shifts every field after the change.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(shopId);
		dest.writeString(shopName);
		dest.writeString(connectWay);
		dest.writeString(comment);
		dest.writeString(aptTime);
		dest.writeInt(approState);
	}
}
