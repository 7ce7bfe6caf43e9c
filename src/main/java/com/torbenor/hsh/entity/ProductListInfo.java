/*
 * Holds one product row for a list. The dates are kept as raw strings, so ordering or comparing
 * them depends on the server's format, and the industry is an int code whose values are not
 * defined here.
 */
package com.torbenor.hsh.entity;

/**
 * 产品列表项
 */
public class ProductListInfo {
	private int id;
	private String title;
	private String relDate;			// 发布日期
	private String expDate;			// 截止日期
	private int indistryClassify;	// 所属行业

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRelDate() {
		return relDate;
	}

	public void setRelDate(String relDate) {
		this.relDate = relDate;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public int getIndistryClassify() {
		return indistryClassify;
	}

	public void setIndistryClassify(int indistryClassify) {
		this.indistryClassify = indistryClassify;
	}
}
