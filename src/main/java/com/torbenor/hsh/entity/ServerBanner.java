/*
 * Holds one banner for the service page: title, target page address, picture address and a
 * showPosition int. Nothing here sorts by showPosition; code using the list must do that.
 */
package com.torbenor.hsh.entity;

/**
 * 服务页轮播图（serverBanner 列表中的一项）
 */
public class ServerBanner {
	private int id;
	private String bannerTitle;
	private String newsURL;
	private String picUrl;
	private int showPosition;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public String getNewsURL() {
		return newsURL;
	}

	public void setNewsURL(String newsURL) {
		this.newsURL = newsURL;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getShowPosition() {
		return showPosition;
	}

	public void setShowPosition(int showPosition) {
		this.showPosition = showPosition;
	}
}
