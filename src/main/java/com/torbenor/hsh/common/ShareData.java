/*
 * Plain holder for the title, description, link and image URL of a share, each a String that stays
 * null until its setter is called.
 */
package com.torbenor.hsh.common;

/**
 * 网页传给分享的内容
 */
public class ShareData {
	private String title;
	private String desc;
	private String link;
	private String img_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
