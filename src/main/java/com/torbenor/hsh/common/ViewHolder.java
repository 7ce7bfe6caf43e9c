/*
 * Caches one inflated list row and the child views found in it, so an adapter's getView can reuse
 * both. get either inflates a new row, which stores this holder in its tag, or takes the holder
 * back out of a recycled row's tag. getView finds each child once and memoizes it, and the set
 * helpers build on that lookup and return this so calls can chain.
 */
package com.torbenor.hsh.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用列表行：缓存一行里查找过的控件
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Passing parent with attachToRoot false lets the layout params resolve against the list
		// without adding the row to it; the adapter attaches the row.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// A recycled row keeps the layout it was inflated with, because layoutId is ignored here;
		// convertView must be a row this class created, or the cast fails.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
	 * the result is assigned. A null from findViewById is stored too, and since get then returns
	 * null again, a missing id repeats the lookup each call.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setText(int viewId, String text, int color) {
		TextView view = getView(viewId);
		view.setText(text);
		view.setTextColor(color);
		return this;
	}

	public ViewHolder setText(int viewId, String text, Drawable background) {
		TextView view = getView(viewId);
		view.setText(text);
		view.setBackground(background);
		return this;
	}

	public ViewHolder setVisible(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId));
		return this;
	}

	/** 图片加一像素灰色边框 */
	public ViewHolder setImageBorderColor(int viewId) {
		View view = getView(viewId);
		view.setBackgroundColor(Color.LTGRAY);
		// The one-pixel padding leaves a ring of the light gray background showing around the
		// image, and that ring acts as the border.
		view.setPadding(1, 1, 1, 1);
		return this;
	}
}
