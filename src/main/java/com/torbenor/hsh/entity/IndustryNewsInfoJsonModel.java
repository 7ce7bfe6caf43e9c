/*
 * Wraps a list of IndustryNewsListInfo items; the field's name starts with get, so its accessors
 * are getGetIndustryNewsInfo and setGetIndustryNewsInfo.
 */
package com.torbenor.hsh.entity;

import java.util.List;

public class IndustryNewsInfoJsonModel extends BaseEntity {
	private List<IndustryNewsListInfo> getIndustryNewsInfo;

	public List<IndustryNewsListInfo> getGetIndustryNewsInfo() {
		return getIndustryNewsInfo;
	}

	public void setGetIndustryNewsInfo(List<IndustryNewsListInfo> getIndustryNewsInfo) {
		this.getIndustryNewsInfo = getIndustryNewsInfo;
	}
	
	
}
