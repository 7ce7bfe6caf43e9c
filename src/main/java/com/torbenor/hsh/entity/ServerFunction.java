/*
 * Plain holder for one function entry: an id, a name, icon and target URLs and an int position,
 * each read and written through its getter and setter. It does not implement Parcelable, so it
 * cannot be written to a Parcel as is.
 */
package com.torbenor.hsh.entity;

public class ServerFunction {
    private int id;
    private String functionName;
    private String iconUrl;
    private String gotoUrl;
    private int showPosition;

    public int getId() {
        return id;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }
}
