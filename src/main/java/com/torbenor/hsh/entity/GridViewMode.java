/*
 * Holds either one grid cell, whose drawable resource id and title are set locally, or the red-dot
 * flags read from a response. state has no setter, so it stays 0 unless filled reflectively.
 */
package com.torbenor.hsh.entity;

/**
 * “更多”页九宫格的一格；也用来解析小红点接口的返回（state、messagePt、simuCrmPt、feedBack，1为显示红点）
 */
public class GridViewMode {
	private int drawableId;
	private String title;
	private int state;
	private int messagePt;
	private int simuCrmPt;
	private int feedBack;

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getState() {
		return state;
	}

	public int getMessagePt() {
		return messagePt;
	}

	public void setMessagePt(int messagePt) {
		this.messagePt = messagePt;
	}

	public int getSimuCrmPt() {
		return simuCrmPt;
	}

	public void setSimuCrmPt(int simuCrmPt) {
		this.simuCrmPt = simuCrmPt;
	}

	public int getFeedBack() {
		return feedBack;
	}

	public void setFeedBack(int feedBack) {
		this.feedBack = feedBack;
	}
}
