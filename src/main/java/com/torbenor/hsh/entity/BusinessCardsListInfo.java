/*
 * Carries one saved business card and can be handed between components as a Parcelable. id,
 * addTime and addPosition have setters only, yet all eleven fields are written to the parcel.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收藏的名片
 */
public class BusinessCardsListInfo implements Parcelable {
	private int id;
	private int cardId;
	private String addTime;
	private String addPosition;
	private String companyName;
	private String userName;
	private String position;
	private String cardPhone;
	private String companyTel;	// 公司座机
	private String email;
	private String companyAddress;

	public void setId(int id) {
		this.id = id;
	}

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setAddPosition(String addPosition) {
		this.addPosition = addPosition;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCardPhone() {
		return cardPhone;
	}

	public void setCardPhone(String cardPhone) {
		this.cardPhone = cardPhone;
	}

	public String getCompanyTel() {
		return companyTel;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes two ints then nine strings in declaration order; whatever reads the parcel back must
	 * read the same types in exactly this order, or every later field shifts. Adding a field means
	 * adding it at the same position on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(cardId);
		dest.writeString(addTime);
		dest.writeString(addPosition);
		dest.writeString(companyName);
		dest.writeString(userName);
		dest.writeString(position);
		dest.writeString(cardPhone);
		dest.writeString(companyTel);
		dest.writeString(email);
		dest.writeString(companyAddress);
	}
}
