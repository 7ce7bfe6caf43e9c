// Stand-in for achartengine's XYMultipleSeriesRenderer: the chart settings, and the drawing of a line chart with them.
package org.achartengine.renderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/**
 * In achartengine the renderer only holds settings and a chart class such as LineChart does the
 * drawing; in this stub the renderer draws the line chart itself, in draw.
 */
public class XYMultipleSeriesRenderer {
	/** 图表方向（替身只画横向） */
	public enum Orientation {
		HORIZONTAL
	}

	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private int legendHeight;
	/**
	 * These bounds stay zero until they are set and are never worked out from the series, whereas
	 * achartengine derives any unset axis bound from the data.
	 */
	private double xMin, xMax, yMin, yMax;
	private float yLabelsPadding;
	private int yLabels = 5;
	private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	private float xLabelsAngle;
	private float xLabelsPadding;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private int xLabels = 5;
	private int yLabelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int axesColor = Color.LTGRAY;
	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private float labelsTextSize = 10;
	private boolean showGridX, showGridY;
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setChartTitleTextSize(float textSize) {
		chartTitleTextSize = textSize;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	public void setOrientation(Orientation orientation) {
		// 只有横向一种
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	/** Y 轴刻度数 */
	public void setYLabels(int count) {
		yLabels = count;
	}

	/** Y 刻度文字的对齐；替身只有一条 Y 轴，scale 不区分 */
	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign = align;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		// 替身图表不缩放，只能左右拖动
	}

	public void setZoomRate(float rate) {
		// 同上，不缩放
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public void setXLabelsPadding(float padding) {
		xLabelsPadding = padding;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** X 轴数字刻度数，0 为只显示文字标签 */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setAxisTitleTextSize(float textSize) {
		// 图表没有坐标轴标题，无需字号
	}

	/**
	 * The scale argument is ignored because this stub has a single Y axis; achartengine keeps a
	 * separate label colour for each scale.
	 */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	/** 画折线图：标题、刻度、网格、坐标轴、各条折线（点与数值）和图例；panPx 为 X 方向的拖动平移 */
	public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset, float panPx) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(labelsTextSize);
		double yLow = yMin, yHigh = yMax;
		if (yHigh <= yLow) { // 所有值相同时上下各留一格
			yLow -= 1;
			yHigh += 1;
		}
		double xSpan = xMax > xMin ? xMax - xMin : 1;
		String[] yTexts = new String[Math.max(yLabels, 0)];
		float yTextWidth = 0;
		for (int i = 0; i < yTexts.length; i++) {
			yTexts[i] = format(yLow + (yHigh - yLow) * i / Math.max(yTexts.length - 1, 1));
			yTextWidth = Math.max(yTextWidth, paint.measureText(yTexts[i]));
		}
		float xTextWidth = xLabels > 0 ? paint.measureText(format(xMax)) : 0;
		for (String s : xTextLabels.values()) {
			xTextWidth = Math.max(xTextWidth, paint.measureText(s));
		}
		float top = chartTitle.length() > 0 ? chartTitleTextSize * 2 : labelsTextSize;
		float left = yTextWidth + yLabelsPadding + labelsTextSize / 2;
		float right = width - labelsTextSize * 2;
		float bottom = height - legendHeight - xLabelsPadding - labelsTextSize
				- (float) (xTextWidth * Math.abs(Math.sin(Math.toRadians(xLabelsAngle))));
		double kx = (right - left) / xSpan, ky = (bottom - top) / (yHigh - yLow);
		double xLow = xMin - panPx / kx, xHigh = xLow + xSpan;

		paint.setColor(marginsColor);
		canvas.drawRect(0, 0, width, height, paint);
		if (applyBackgroundColor) {
			paint.setColor(backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		Paint grid = new Paint();
		// Grid lines always use light grey here, whereas achartengine takes the grid colour from
		// the renderer's grid colour setting.
		grid.setColor(Color.LTGRAY);
		// Y 刻度与横向网格
		paint.setTextAlign(yLabelsAlign);
		paint.setColor(yLabelsColor);
		float yAnchor = left - yLabelsPadding - (yLabelsAlign == Paint.Align.LEFT ? yTextWidth
				: yLabelsAlign == Paint.Align.CENTER ? yTextWidth / 2 : 0);
		for (int i = 0; i < yTexts.length; i++) {
			float y = bottom - (bottom - top) * i / Math.max(yTexts.length - 1, 1);
			if (showGridY) {
				canvas.drawLine(left, y, right, y, grid);
			}
			canvas.drawText(yTexts[i], yAnchor, y + labelsTextSize / 3, paint);
		}
		// X 文字标签、数字刻度与纵向网格
		TreeMap<Double, String> xTexts = new TreeMap<Double, String>(xTextLabels);
		for (int i = 0; i < xLabels; i++) {
			double x = xLow + xSpan * i / Math.max(xLabels - 1, 1);
			xTexts.put(x, format(x));
		}
		paint.setTextAlign(xLabelsAngle < 0 ? Paint.Align.RIGHT : xLabelsAngle > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
		paint.setColor(xLabelsColor);
		for (Map.Entry<Double, String> e : xTexts.entrySet()) {
			if (e.getKey() < xLow || e.getKey() > xHigh) {
				continue;
			}
			float x = left + (float) ((e.getKey() - xLow) * kx);
			if (showGridX) {
				canvas.drawLine(x, top, x, bottom, grid);
			}
			canvas.save();
			canvas.rotate(xLabelsAngle, x, bottom + xLabelsPadding);
			canvas.drawText(e.getValue(), x, bottom + xLabelsPadding, paint);
			canvas.restore();
		}
		// 坐标轴与标题
		paint.setColor(axesColor);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(chartTitleTextSize);
		canvas.drawText(chartTitle, width / 2f, chartTitleTextSize * 1.3f, paint);
		// 折线与点，超出 X 范围的部分不画
		float legendX = left, legendY = height - legendHeight / 2f;
		for (int s = 0; s < dataset.getSeriesCount() && s < seriesRenderers.size(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = seriesRenderers.get(s);
			paint.setColor(r.color);
			paint.setStrokeWidth(2);
			canvas.save();
			canvas.clipRect(left, 0, right + 1, height - legendHeight);
			float px = 0, py = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) ((series.getX(i) - xLow) * kx);
				float y = bottom - (float) ((series.getY(i) - yLow) * ky);
				if (i > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				drawPoint(canvas, paint, r, x, y);
				px = x;
				py = y;
			}
			canvas.restore();
			// 数值写在点的上方，只写 X 范围内的点
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(r.chartValuesTextSize);
			for (int i = 0; r.displayChartValues && i < series.getItemCount(); i++) {
				if (series.getX(i) >= xLow && series.getX(i) <= xHigh) {
					canvas.drawText(format(series.getY(i)), left + (float) ((series.getX(i) - xLow) * kx),
							bottom - (float) ((series.getY(i) - yLow) * ky) - 4 - r.chartValuesSpacing, paint);
				}
			}
			// 图例：颜色线段、点与系列标题，横向排开
			if (legendHeight > 0) {
				canvas.drawLine(legendX, legendY, legendX + 30, legendY, paint);
				drawPoint(canvas, paint, r, legendX + 15, legendY);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(labelsTextSize);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(axesColor);
				canvas.drawText(series.getTitle(), legendX + 36, legendY + labelsTextSize / 3, paint);
				legendX += 56 + paint.measureText(series.getTitle());
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	private static void drawPoint(Canvas canvas, Paint paint, XYSeriesRenderer r, float x, float y) {
		if (r.pointStyle == PointStyle.CIRCLE) {
			paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x, y, 4, paint);
		}
	}

	private static String format(double v) {
		return new BigDecimal(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
