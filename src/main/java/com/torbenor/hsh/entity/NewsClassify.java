/*
 * Read-only news category; the id is a string, not a number.
 */
package com.torbenor.hsh.entity;

/**
 * 资讯分类（newsClassify 列表中的一项）
 */
public class NewsClassify {
	private String classifyId;
	private String classifyName;

	public String getClassifyId() {
		return classifyId;
	}

	public String getClassifyName() {
		return classifyName;
	}
}
