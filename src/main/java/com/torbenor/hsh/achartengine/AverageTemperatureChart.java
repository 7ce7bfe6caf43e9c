/*
 * Builds a single-series line chart view from parallel arrays: x holds positions, y the values and
 * xStr the text label drawn at each position. execute first configures the renderer (title, axis
 * ranges, label layout, colours, grid, zoom), then fills one XYSeries named by title and returns
 * the view from ChartFactory. The y-axis bounds come from getMin and getMax over y. The x-axis is
 * fixed at 1 to 10 whatever the number of points.
 */
package com.torbenor.hsh.achartengine;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.torbenor.hsh.R;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 折线统计图
 */
public class AverageTemperatureChart
{
	int[] x = new int[0];
	String[] xStr = new String[0];
	double[] y = new double[0];
	String title;

	/**
	 * The arrays are stored by reference and indexed together, so y and xStr need at least
	 * x.length entries.
	 */
	public AverageTemperatureChart(int[] x,double[] y,String[] xStr,String title)
	{
		this.x = x;
		this.y = y;
		this.xStr = xStr;
		this.title = title;
	}

	public View execute(Context context)
	{
		/************************* 设置图表显示属性 ****************************/
		// 设置基本属性信息
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// 设置图表标题
		renderer.setChartTitle("收益走势图");
		// 设置图例框的大小
		renderer.setLegendHeight(40);
		// 设置图表标题的文字大小
		renderer.setChartTitleTextSize(30);
		// 设置图例展示类型
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

		// 设置坐标轴的最小、最大值
		double min = getMin(y);
		// The y range fits the data exactly, e.g. y = {3, 8, 5} gives an axis from 3 to 8, so the
		// lowest and highest points sit on the chart edges.
		renderer.setYAxisMin(min);
		renderer.setXAxisMin(1);
		double max = getMax(y);
		renderer.setYAxisMax(max);
		// Fixed initial window of x = 1..10; points outside it are not in the first view.
		renderer.setXAxisMax(10);
		
		renderer.setYLabelsPadding(25);

		// 显示Y轴坐标
		renderer.setYLabels(10);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		// 支持Y轴缩放
		renderer.setZoomEnabled(false, true);
		// Tilts the x labels by -35 degrees so that neighbouring text labels overlap less.
		renderer.setXLabelsAngle(-35);
		renderer.setXLabelsPadding(25);

		// 设置X轴文本标签
		for (int i = 0; i < x.length; i++)
		{
			// Puts each text label at its numeric x position; setXLabels(0) below turns off the
			// automatic numeric x labels so that only these labels appear.
			renderer.addXTextLabel(x[i], xStr[i]);
		}
		renderer.setXLabels(0);
		// 设置能够放大的最大比率
		renderer.setZoomRate(10f);
		renderer.setAxisTitleTextSize(20);

		// 设置Y刻度颜色
		renderer.setYLabelsColor(0,context.getResources().getColor(R.color.black));
		renderer.setXLabelsColor(context.getResources().getColor(R.color.black));
		// (前景sets foreground color)Sets axes color, e.g., the color or X/Y axes.
		renderer.setAxesColor(context.getResources().getColor(R.color.black));
		// (背景sets background color)Sets the background color of the margin region on the chart, where the labels are displayed	
		renderer.setMarginsColor(context.getResources().getColor(R.color.white));
        // 设置整个背景颜色
		renderer.setBackgroundColor(context.getResources().getColor(R.color.white));
		// 字体大小
		renderer.setLabelsTextSize(17);
		// 设置是否显示网格
		renderer.setShowGridX(true);
		renderer.setShowGridY(true);

		// 设置背景颜色是否覆盖（如果覆盖就是图表的背景颜色）
		renderer.setApplyBackgroundColor(true);

		// 设置Series展现样式
		XYSeriesRenderer r = new XYSeriesRenderer();

		// 设置Series颜色
		r.setColor(context.getResources().getColor(R.color.appcolor));
		// 设置Series点样式
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		// 设置Series是否在点上面显示数字信息
		r.setDisplayChartValues(true);
		// Series周边文本之间的间距
		r.setChartValuesSpacing(2);
		r.setChartValuesTextSize(20);
		// 加入Series样式渲染
		renderer.addSeriesRenderer(r);

		/************************* 加入图表数据集 ****************************/
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// The series is named by the constructor's title, while the chart title above is fixed
		// text.
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < x.length; i++)
		{
			series.add(x[i], y[i]);
		}
		// 加入数据集
		dataset.addSeries(series);

		/************************* 执行折线结果 ****************************/
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	// 求数组的最小值
	public static double getMin(double[] arr)
	{
		// Starts from the first element and scans all of them, so arr must hold at least one
		// value; e.g. {3, 8, 5} returns 3.
		double min = arr[0];
		for (int x = 0; x < arr.length; x++)
		{
			if (arr[x] < min)
				min = arr[x];
		}
		return min;
	}

	// 求数组的最大值
	public static double getMax(double[] arr)
	{
		// Mirror of getMin that keeps the largest value; e.g. {3, 8, 5} returns 8.
		double max = arr[0];
		for (int x = 0; x < arr.length; x++)
		{
			if (arr[x] > max)
				max = arr[x];
		}
		return max;
	}
}
