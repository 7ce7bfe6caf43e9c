/*
 * Holds one comment with its author, time, like state and nested replies. Only praiseNum and
 * replyComments have setters, so they are the only fields that can change once the object is
 * built.
 */
package com.torbenor.hsh.entity;

import java.util.List;

/**
 * 一条评论及其回复（getCommentRecord 列表中的一项）
 */
public class CommentRecord {
	private int id;
	private int contentId;
	private String uid;
	private String userName;
	private String comment;
	private String commentTime;	// yyyy-MM-dd HH:mm:ss
	private int praiseComment;	// 1：当前用户已点赞
	/**
	 * praiseComment and praiseNum are independent; setting the count does not touch the flag.
	 */
	private int praiseNum;
	private List<ReplyComments> replyComments;

	public int getId() {
		return id;
	}

	public int getContentId() {
		return contentId;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getComment() {
		return comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public int getPraiseComment() {
		return praiseComment;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public List<ReplyComments> getReplyComments() {
		return replyComments;
	}

	public void setReplyComments(List<ReplyComments> replyComments) {
		this.replyComments = replyComments;
	}
}
