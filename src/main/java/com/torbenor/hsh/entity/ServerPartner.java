/*
 * Holds one partner entry: name, logo address, link target and a position number. showPosition has
 * no setter, so it stays 0 unless filled reflectively.
 */
package com.torbenor.hsh.entity;

/**
 * 服务页合作伙伴（serverPartner 列表中的一项）
 */
public class ServerPartner {
	private int id;
	private String partnerName;
	private String companyLogo;
	private String gotoUrl;
	private int showPosition;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public String getGotoUrl() {
		return gotoUrl;
	}

	public void setGotoUrl(String gotoUrl) {
		this.gotoUrl = gotoUrl;
	}

	public int getShowPosition() {
		return showPosition;
	}
}
