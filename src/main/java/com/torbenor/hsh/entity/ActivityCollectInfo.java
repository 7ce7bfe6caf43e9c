/*
 * Holds one collected activity as read-only data; with only getters and no constructor, its fields
 * can only be filled reflectively, such as by JSON parsing.
 */
package com.torbenor.hsh.entity;

/**
 * 收藏的活动（myActivityCollect 列表中的一项）
 */
public class ActivityCollectInfo {
	private int activityId;
	private String activityTitle;
	private String publishTime;
	private String picURL;

	public int getActivityId() {
		return activityId;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getPicURL() {
		return picURL;
	}
}
