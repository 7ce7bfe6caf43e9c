/*
 * Carries a person's card and company details as public fields and copies them through an Android
 * Parcel. writeToParcel writes the seven strings from userName to companyAddress, and CREATOR
 * reads them back in that same order into a new instance. The int state is not in the parcel, so a
 * copy built by CREATOR has state 0.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanyInfoJsonModel implements Parcelable{
	public int state;
	/**
	 * Each string starts as "" rather than null, but createFromParcel overwrites every one of them
	 * with whatever was written, including null.
	 */
	public String userName = "";
	public String position = "";
	public String cardLandLine = "";
	public String cardPhone = "";
	public String cardEmail = "";
	public String companyName = "";
	public String companyAddress = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(position);
		dest.writeString(cardLandLine);
		dest.writeString(cardPhone);
		dest.writeString(cardEmail);
		dest.writeString(companyName);
		dest.writeString(companyAddress);
	}
	
	public static final Parcelable.Creator<CompanyInfoJsonModel> CREATOR = new Creator<CompanyInfoJsonModel>() {

		@Override
		public CompanyInfoJsonModel createFromParcel(Parcel source) {
			CompanyInfoJsonModel jsonModel = new CompanyInfoJsonModel();
			jsonModel.userName = source.readString();
			jsonModel.position = source.readString();
			jsonModel.cardLandLine = source.readString();
			jsonModel.cardPhone = source.readString();
			jsonModel.cardEmail = source.readString();
			jsonModel.companyName = source.readString();
			jsonModel.companyAddress = source.readString();
			return jsonModel;
		}

		@Override
		public CompanyInfoJsonModel[] newArray(int size) {
			return new CompanyInfoJsonModel[size];
		}
	};
}
