// Stand-in for achartengine's XYSeriesRenderer: how one series is drawn (colour, points, values).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	int color = Color.BLUE;
	/**
	 * Null until it is set, so no marker is drawn at the points; achartengine's XYSeriesRenderer
	 * defaults to its small point style.
	 */
	PointStyle pointStyle;
	boolean fillPoints;
	boolean displayChartValues;
	float chartValuesSpacing = 5;
	float chartValuesTextSize = 10;

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public void setChartValuesSpacing(float spacing) {
		chartValuesSpacing = spacing;
	}

	public void setChartValuesTextSize(float textSize) {
		chartValuesTextSize = textSize;
	}
}
