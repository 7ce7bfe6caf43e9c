/*
 * Holds one consumption record for display and can be handed on as a Parcelable. The amount is a
 * preformatted string, so it is shown as is and cannot be summed without parsing.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消费记录
 */
public class RecordConsumerListInfo implements Parcelable {
	private int id;
	private int shopId;
	private String shopName;
	private String address;
	private String consumeTime;
	private String money;	// 已格式化的金额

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(String consumeTime) {
		this.consumeTime = consumeTime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Two ints then four strings, in declaration order; id and shopId, which lack getters, survive
	 * only through this parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(shopId);
		dest.writeString(shopName);
		dest.writeString(address);
		dest.writeString(consumeTime);
		dest.writeString(money);
	}
}
