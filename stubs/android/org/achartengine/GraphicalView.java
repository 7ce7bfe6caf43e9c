// Stand-in for achartengine's GraphicalView: the view that draws a chart and pans it sideways when dragged.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	/** 拖动累计的水平平移（像素） */
	private float panPx;
	private float lastX;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		renderer.draw(canvas, getWidth(), getHeight(), dataset, panPx);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			if (getParent() != null) { // 拖动时不让外层的滚动视图抢走手势
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Any drag pans, without limit, whereas achartengine pans only when the renderer
			// enables panning, stops at any pan limits that are set, and also zooms.
			panPx += event.getX() - lastX;
			lastX = event.getX();
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
