/*
 * Read-only policy news row: title, picture address and publish time, all strings with no setters.
 */
package com.torbenor.hsh.entity;

/**
 * 政策资讯列表项
 */
public class PolicyNewsListInfo {
	private String title;
	private String picURL;
	private String publishTime;

	public String getTitle() {
		return title;
	}

	public String getPicURL() {
		return picURL;
	}

	public String getPublishTime() {
		return publishTime;
	}
}
