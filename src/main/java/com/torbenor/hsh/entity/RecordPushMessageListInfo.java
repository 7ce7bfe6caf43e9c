/*
 * Holds one received push message and can be handed on as a Parcelable. contentId identifies
 * something only together with pushType, since the same number may refer to a news item, merchant,
 * product or activity.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息记录
 */
public class RecordPushMessageListInfo implements Parcelable {
	private int id;
	private String title;
	private String pushDescription;
	private int pushType;	// 1资讯 2商户 3产品 4活动
	private int contentId;	// 对应内容的id
	private String pushTime;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPushDescription() {
		return pushDescription;
	}

	public void setPushDescription(String pushDescription) {
		this.pushDescription = pushDescription;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order is int, two strings, int, int, string; the reader must consume the same sequence, and
	 * id, which has no getter, can only be recovered this way.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(pushDescription);
		dest.writeInt(pushType);
		dest.writeInt(contentId);
		dest.writeString(pushTime);
	}
}
