/*
 * Holds one product appointment record and can be handed on as a Parcelable. id and productId can
 * be set but not read, except by reading the parcel, where they are written first.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 产品预约记录
 */
public class RecordAptProductListInfo implements Parcelable {
	private int id;
	private int productId;
	private String productTitle;
	private String signTime;	// 预约时间
	private int approState;		// 审核状态

	public void setId(int id) {
		this.id = id;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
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
	 * Writes int, int, string, string, int; the reading side must follow this order and these
	 * types exactly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(productId);
		dest.writeString(productTitle);
		dest.writeString(signTime);
		dest.writeInt(approState);
	}
}
