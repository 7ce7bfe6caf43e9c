/*
 * Common response status; OneNewsAct treats state 100 as success.
 */
package com.torbenor.hsh.entity;

/**
 * 服务器返回数据的基类
 */
public class BaseEntity {
	private int state;
	private String errorInfo;

	public int getState() {
		return state;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
