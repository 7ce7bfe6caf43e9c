/*
 * Holds one merchant discount with its validity dates and evidence rules, and can be handed on as
 * a Parcelable. shopId has a setter but no getter, so it is only read back through the parcel.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商户的一条优惠（getEffDisInfo 列表中的一项）
 */
public class OneShopJCHDisListInfo implements Parcelable {
	private int disId;
	private int shopId;
	private String content;
	private String startDate;
	private String endDate;
	/**
	 * Nothing ties evidMaxNum to hasEvidence or checks either value.
	 */
	private int hasEvidence;	// 1：需要上传凭证
	private int evidMaxNum;		// 凭证最多张数

	public int getDisId() {
		return disId;
	}

	public void setDisId(int disId) {
		this.disId = disId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getHasEvidence() {
		return hasEvidence;
	}

	public void setHasEvidence(int hasEvidence) {
		this.hasEvidence = hasEvidence;
	}

	public int getEvidMaxNum() {
		return evidMaxNum;
	}

	public void setEvidMaxNum(int evidMaxNum) {
		this.evidMaxNum = evidMaxNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is int, int, three strings, int, int, and the reading side must match it
	 * exactly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(disId);
		dest.writeInt(shopId);
		dest.writeString(content);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeInt(hasEvidence);
		dest.writeInt(evidMaxNum);
	}
}
