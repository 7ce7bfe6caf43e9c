/*
 * Holds one merchant listing and copies all seventeen fields through an Android Parcel.
 * writeToParcel mixes strings and ints in an order that does not follow the declarations, and
 * CREATOR assigns the fields directly in that same order.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopJinCaiHuiListInfo implements Parcelable {

	/**
	 * 商户名称
	 */
	private String ShopName;
	/**
	 * 商户描述
	 */
	private String Description;
	/**
	 * 商户地址
	 */
	private String Address;
	/**
	 * 联系方式
	 */
	private String Tel;
	/**
	 * 营业时间
	 */
	private String OpenTime;
	/**
	 * 地区
	 */
	private String Region;
	/**
	 * 图片URL
	 */
	private String PicURL;
	/**
	 * 图片URL
	 */
	private String PicURL1;
	/**
	 * Written and read before PicURL1, even though it is declared after it.
	 */
	private String ProductURL;
	private int Id;
	private int PerCapita;


	/**
	 * 分类ID
	 */
	private int classify;

	/**
	 * 商家最新折扣
	 */
	private int NewDiscount;

	/**
	 * 最高折扣
	 */
	private String BestDiscount;


	/**
	 * Parceled between BestDiscount and PeInfo.
	 */
	private String ClassifyName;
	/**
	 * PE信息
	 */
	private String PeInfo;
	/**
	 * 是否显示PE
	 */
	private int ShowPE;


	public String getPicURL1() {
		return PicURL1;
	}

	public void setPicURL1(String picURL1) {
		PicURL1 = picURL1;
	}

	public String getPeInfo() {
		return PeInfo;
	}

	public void setPeInfo(String peInfo) {
		PeInfo = peInfo;
	}

	/**
	 * An int, not a boolean; ShowPE is the last value written to and read from the parcel.
	 */
	public int getShowPE() {
		return ShowPE;
	}

	public void setShowPE(int showPE) {
		ShowPE = showPE;
	}



	public String getClassifyName() {
		return ClassifyName;
	}

	public void setClassifyName(String classifyName) {
		ClassifyName = classifyName;
	}


	/**
	 * Returns a String, while getNewDiscount returns an int. BestDiscount follows NewDiscount in
	 * the parcel, so changing either type means changing writeToParcel and createFromParcel
	 * together.
	 */
	public String getBestDiscount() {
		return BestDiscount;
	}

	public void setBestDiscount(String bestDiscount) {
		BestDiscount = bestDiscount;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopName(String shopName) {
		ShopName = shopName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getOpenTime() {
		return OpenTime;
	}

	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}

	public String getRegion() {
		return Region;
	}

	public void setRegion(String region) {
		Region = region;
	}

	public String getPicURL() {
		return PicURL;
	}

	public void setPicURL(String picURL) {
		PicURL = picURL;
	}

	public String getProductURL() {
		return ProductURL;
	}

	public void setProductURL(String productURL) {
		ProductURL = productURL;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getPerCapita() {
		return PerCapita;
	}

	public void setPerCapita(int perCapita) {
		PerCapita = perCapita;
	}

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	public int getNewDiscount() {
		return NewDiscount;
	}

	public void setNewDiscount(int newDiscount) {
		NewDiscount = newDiscount;
	}

	/**
	 * Returning 0 signals that no file descriptors are in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The sequence is nine strings ending with ProductURL and PicURL1, four ints from Id to
		// NewDiscount, three strings from BestDiscount to PeInfo, then ShowPE. Each write needs a
		// read of the same type at the same position in createFromParcel.
		dest.writeString(ShopName);
		dest.writeString(Description);
		dest.writeString(Address);
		dest.writeString(Tel);
		dest.writeString(OpenTime);
		dest.writeString(Region);
		dest.writeString(PicURL);
		dest.writeString(ProductURL);
		dest.writeString(PicURL1);
		dest.writeInt(Id);
		dest.writeInt(PerCapita);
		dest.writeInt(classify);
		dest.writeInt(NewDiscount);
		dest.writeString(BestDiscount);
		dest.writeString(ClassifyName);
		dest.writeString(PeInfo);
		dest.writeInt(ShowPE);
	}

	public static final Parcelable.Creator<ShopJinCaiHuiListInfo> CREATOR = new Creator<ShopJinCaiHuiListInfo>() {

		@Override
		public ShopJinCaiHuiListInfo createFromParcel(Parcel source) {
			// Reads in the order writeToParcel writes.
			ShopJinCaiHuiListInfo info = new ShopJinCaiHuiListInfo();
			// The nested creator may set the private fields of its enclosing class directly, so
			// the setters are skipped while unparcelling.
			info.ShopName = source.readString();
			info.Description = source.readString();
			info.Address = source.readString();
			info.Tel = source.readString();
			info.OpenTime = source.readString();
			info.Region = source.readString();
			info.PicURL = source.readString();
			info.ProductURL = source.readString();
			info.PicURL1 = source.readString();
			info.Id = source.readInt();
			info.PerCapita = source.readInt();
			info.classify = source.readInt();
			info.NewDiscount = source.readInt();
			info.BestDiscount = source.readString();
			info.ClassifyName = source.readString();
			info.PeInfo = source.readString();
			info.ShowPE = source.readInt();
			return info;
		}

		// Returns an array of nulls sized for Parcel to fill when it reads a typed array of
		// listings.
		@Override
		public ShopJinCaiHuiListInfo[] newArray(int size) {
			return new ShopJinCaiHuiListInfo[size];
		}
	};

}
