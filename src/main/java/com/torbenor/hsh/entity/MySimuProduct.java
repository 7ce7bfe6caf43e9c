/*
 * Holds one product summary and copies all seven of its fields through an Android Parcel.
 * writeToParcel fixes a sequence that differs from the declaration order, and CREATOR reads that
 * same sequence back through the setters into a new instance.
 */
package com.torbenor.hsh.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Silences Android lint's ParcelCreator check for this class.
 */
@SuppressLint("ParcelCreator")
public class MySimuProduct implements Parcelable {

    private String proId;
    private String proImgURL;
    private String proName;
    private double lastCValue;
    private String lastCDate;
    private String totalPart;
    private int hasLastReport;

    public int getHasLastReport() {
        return hasLastReport;
    }

    public void setHasLastReport(int hasLastReport) {
        this.hasLastReport = hasLastReport;
    }

    public double getLastCValue() {
        return lastCValue;
    }

    public void setLastCValue(double lastCValue) {
        this.lastCValue = lastCValue;
    }

    public String getProImgURL() {
        return proImgURL;
    }

    public void setProImgURL(String proImgURL) {
        this.proImgURL = proImgURL;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getLastCDate() {
        return lastCDate;
    }

    public void setLastCDate(String lastCDate) {
        this.lastCDate = lastCDate;
    }

    public String getTotalPart() {
        return totalPart;
    }

    public void setTotalPart(String totalPart) {
        this.totalPart = totalPart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // proName is written second and proImgURL sixth, not in declaration order, and lastCValue
        // is the only double. createFromParcel must mirror these exact positions and types, or
        // every later read shifts.
        dest.writeString(proId);
        dest.writeString(proName);
        dest.writeDouble(lastCValue);
        dest.writeString(lastCDate);
        dest.writeString(totalPart);
        dest.writeString(proImgURL);
        dest.writeInt(hasLastReport);
    }

    /**
     * Built from a raw Creator; the overrides still return MySimuProduct and MySimuProduct[], so
     * callers get typed results.
     */
    public static final Creator<MySimuProduct> CREATOR = new Creator() {

        @Override
        public MySimuProduct createFromParcel(Parcel source) {
            MySimuProduct my = new MySimuProduct();
            my.setProId(source.readString());
            my.setProName(source.readString());
            my.setLastCValue(source.readDouble());
            my.setLastCDate(source.readString());
            my.setTotalPart(source.readString());
            my.setProImgURL(source.readString());
            my.setHasLastReport(source.readInt());

            return my;
        }

        // Array entries start as null until Parcel fills them while reading a typed array.
        @Override
        public MySimuProduct[] newArray(int size) {

            return new MySimuProduct[size];
        }
    };
}
