/*
 * Draws one dot per ViewPager page along a row or column, plus a filled dot that tracks the pager
 * position. setViewPager makes this view the pager's page-change listener: onPageScrolled and
 * onPageSelected update currentPage, pageOffset and snapPage and redraw, then forward each event
 * to the listener set through setOnPageChangeListener. The page count is read from the adapter on
 * every measure and draw, and a global layout listener triggers re-measuring when it changes.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * ViewPager的圆点页码指示器：每页一个空心圆点，当前页为实心圆点
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final boolean centered, snap;
	/**
	 * Any orientation value other than LinearLayout.HORIZONTAL is laid out and drawn vertically.
	 */
	private final int orientation;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * shownCount is the page count last seen by the layout listener; snapPage is the selected
	 * page, while currentPage and pageOffset follow the drag.
	 */
	private int currentPage, snapPage, scrollState, shownCount;
	private float pageOffset;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, R.attr.vpiCirclePageIndicatorStyle, 0);
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, res.getBoolean(R.bool.default_circle_indicator_centered));
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, res.getInteger(R.integer.default_circle_indicator_orientation));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius, res.getDimension(R.dimen.default_circle_indicator_radius));
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, res.getColor(R.color.default_circle_indicator_page_color)));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, res.getColor(R.color.default_circle_indicator_stroke_color)));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, res.getColor(R.color.default_circle_indicator_fill_color)));
		a.recycle();
		// 适配器换了数据后ViewPager会重新布局：页数一变就重新测量、重画圆点
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (getCount() != shownCount) {
					shownCount = getCount();
					notifyDataSetChanged();
				}
			}
		});
	}

	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		int length = horizontal ? getWidth() : getHeight();
		int before = horizontal ? getPaddingLeft() : getPaddingTop();
		int after = horizontal ? getPaddingRight() : getPaddingBottom();
		float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + radius;
		// Dot centres sit three radii apart, leaving a gap of one radius. With radius 4, three
		// pages, width 100 and no padding, step is 12, the row spans 32, and centring moves the
		// first centre from 4 to 38, giving centres at 38, 50 and 62.
		float step = radius * 3;
		float first = before + radius;
		if (centered) {
			first += (length - before - after - ((count - 1) * step + 2 * radius)) / 2;
		}
		float strokeWidth = strokePaint.getStrokeWidth();
		for (int i = 0; i < count; i++) {
			float along = first + i * step;
			drawDot(canvas, horizontal, along, across, radius, pagePaint);
			if (strokeWidth > 0) {
				// The ring is drawn inset by half the stroke width so its outer edge stays at
				// radius.
				drawDot(canvas, horizontal, along, across, radius - strokeWidth / 2, strokePaint);
			}
		}
		// In snap mode the fill jumps to the selected page; otherwise it slides, e.g. page 1 with
		// offset 0.5 places it 1.5 steps along, halfway to the next dot.
		float fill = snap ? snapPage * step : (currentPage + pageOffset) * step;
		drawDot(canvas, horizontal, first + fill, across, radius, fillPaint);
	}

	private static void drawDot(Canvas canvas, boolean horizontal, float along, float across, float r, Paint paint) {
		if (horizontal) {
			canvas.drawCircle(along, across, r, paint);
		} else {
			canvas.drawCircle(across, along, r, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		int count = getCount();
		// The length fits all dots plus one pixel and the padding, e.g. radius 4 and three pages
		// give ceil(24 + 8 + 1) = 33; resolveSize then applies the parent's limits.
		int length = (int) Math.ceil(Math.max(count - 1, 0) * radius * 3 + 2 * radius + 1)
				+ (horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom());
		int thickness = (int) Math.ceil(2 * radius + 1)
				+ (horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
		setMeasuredDimension(resolveSize(horizontal ? length : thickness, widthMeasureSpec),
				resolveSize(horizontal ? thickness : length, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces any listener already on the pager; other code must register through
		// setOnPageChangeListener here to keep receiving page events.
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// viewPager must already be set, so setViewPager has to be called first.
		viewPager.setCurrentItem(item);
		currentPage = item;
		snapPage = item;
		pageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		snapPage = position;
		// While a drag or settle is in progress only snapPage changes; currentPage keeps following
		// onPageScrolled until the pager is idle.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
		}
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
