/*
 * A ViewPointFragment that uses offline classify 4 and registers as the activity's second
 * data-change and search listener.
 */
package com.torbenor.hsh.industry;

/**
 * 行业新闻的第二个标签：与第三个标签同样的新闻列表，登记为第二个标签的分类和搜索监听，离线时显示分类4
 */
public class PolicyFragment extends ViewPointFragment {

	public PolicyFragment() {
		offlineClassify = 4;
	}

	@Override
	protected void register(IndustryNewsActivity indus) {
		indus.setDataChangeListener2(this);
		indus.setOnSearchChangeListener2(this);
	}
}
