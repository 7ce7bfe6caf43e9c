/*
 * Holds one project record with fourteen fields, each with a getter and setter, and copies every
 * field through an Android Parcel. writeToParcel sends the strings and then the ints. CREATOR
 * rebuilds a new instance by passing each value it reads through the matching setter, so any logic
 * later added to a setter also runs when unparcelling.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordReleaseProListInfo implements Parcelable {
    /**
     * Strings start as null; writeString accepts null and readString returns it as null, so an
     * unset string survives a round trip as null.
     */
    private String proTitle;                    // 项目标题
    private String companyName;                 // 入驻公司名称
    private String investTime;                  // 投资期限
    private String investScale;                 // 投资规模
    private String contactWay;                  // 联系方式
    private String comment;                     // 项目简介
    private String insertTime;                  // 发布时间（创建时间格式化）
    /**
     * Capitalized, so setId can assign it without this: the parameter id is a different
     * identifier, because Java names are case-sensitive.
     */
    private int Id;                             // ID
    /**
     * Like Id, each of the six ints from here on stays 0 until its setter runs, and the parcel
     * carries that 0 unchanged.
     */
    private int firstIndustryClassify;
    private int secIndustryClassify;
    private int moneyOrProduct;
    private int hasInvest;
    private int investCurrency;
    private int releaseState;

    public String getProTitle() {
        return proTitle;
    }

    public void setProTitle(String proTitle) {
        this.proTitle = proTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getInvestTime() {
        return investTime;
    }

    public void setInvestTime(String investTime) {
        this.investTime = investTime;
    }

    public String getInvestScale() {
        return investScale;
    }

    public void setInvestScale(String investScale) {
        this.investScale = investScale;
    }

    public String getContactWay() {
        return contactWay;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getFirstIndustryClassify() {
        return firstIndustryClassify;
    }

    public void setFirstIndustryClassify(int firstIndustryClassify) {
        this.firstIndustryClassify = firstIndustryClassify;
    }

    public int getSecIndustryClassify() {
        return secIndustryClassify;
    }

    public void setSecIndustryClassify(int secIndustryClassify) {
        this.secIndustryClassify = secIndustryClassify;
    }

    public int getMoneyOrProduct() {
        return moneyOrProduct;
    }

    public void setMoneyOrProduct(int moneyOrProduct) {
        this.moneyOrProduct = moneyOrProduct;
    }

    public int getHasInvest() {
        return hasInvest;
    }

    public void setHasInvest(int hasInvest) {
        this.hasInvest = hasInvest;
    }

    public int getInvestCurrency() {
        return investCurrency;
    }

    public void setInvestCurrency(int investCurrency) {
        this.investCurrency = investCurrency;
    }

    public int getReleaseState() {
        return releaseState;
    }

    public void setReleaseState(int releaseState) {
        this.releaseState = releaseState;
    }

    /**
     * Returning 0 signals that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Parcel layout is the seven strings in declaration order, then the seven ints from Id to
        // releaseState. CREATOR calls readString seven times and then readInt seven times, in this
        // order.
        dest.writeString(proTitle);
        dest.writeString(companyName);
        dest.writeString(investTime);
        dest.writeString(investScale);
        dest.writeString(contactWay);
        dest.writeString(comment);
        dest.writeString(insertTime);
        dest.writeInt(Id);
        dest.writeInt(firstIndustryClassify);
        dest.writeInt(secIndustryClassify);
        dest.writeInt(moneyOrProduct);
        dest.writeInt(hasInvest);
        dest.writeInt(investCurrency);
        dest.writeInt(releaseState);

    }

    public static final Creator<RecordReleaseProListInfo> CREATOR = new Creator<RecordReleaseProListInfo>() {

        @Override
        public RecordReleaseProListInfo createFromParcel(Parcel source) {
            // Fields are read back in the order writeToParcel writes them.
            RecordReleaseProListInfo info = new RecordReleaseProListInfo();
            // Each value goes through a setter rather than a direct field store. Because the
            // setters here only assign, the rebuilt object holds exactly the written values.
            info.setProTitle(source.readString());
            info.setCompanyName(source.readString());
            info.setInvestTime(source.readString());
            info.setInvestScale(source.readString());
            info.setContactWay(source.readString());
            info.setComment(source.readString());
            info.setInsertTime(source.readString());
            info.setId(source.readInt());
            info.setFirstIndustryClassify(source.readInt());
            info.setSecIndustryClassify(source.readInt());
            info.setMoneyOrProduct(source.readInt());
            info.setHasInvest(source.readInt());
            info.setInvestCurrency(source.readInt());
            info.setReleaseState(source.readInt());
            return info;
        }

        // Returns an array of nulls that Parcel fills when it reads a typed array of records.
        @Override
        public RecordReleaseProListInfo[] newArray(int size) {
            return new RecordReleaseProListInfo[size];
        }
    };

}
