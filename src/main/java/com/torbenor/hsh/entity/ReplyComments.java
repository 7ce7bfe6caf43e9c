/*
 * Read-only reply under a comment, naming its author and the user replied to by both uid and
 * display name; no field links it back to its parent comment.
 */
package com.torbenor.hsh.entity;

/**
 * 评论下的一条回复（replyComments 列表中的一项）
 */
public class ReplyComments {
	private int id;
	private String uid;
	private String userName;
	private String replyToUid;
	private String replyToName;
	private String comment;

	public int getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getReplyToUid() {
		return replyToUid;
	}

	public String getReplyToName() {
		return replyToName;
	}

	public String getComment() {
		return comment;
	}
}
