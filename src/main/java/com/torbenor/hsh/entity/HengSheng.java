/*
 * Holds one index quote as a mutable bean: name, current level, percent change and point change,
 * stored as doubles with no rounding or range checks.
 */
package com.torbenor.hsh.entity;

/**
 * 恒生指数（行情数据中的 HSI）
 */
public class HengSheng {
	private String name;
	private double curdot;	// 当前点位
	private double rate;	// 涨跌幅（%）
	private double growth;	// 涨跌点数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCurdot() {
		return curdot;
	}

	public void setCurdot(double curdot) {
		this.curdot = curdot;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double getGrowth() {
		return growth;
	}

	public void setGrowth(double growth) {
		this.growth = growth;
	}
}
