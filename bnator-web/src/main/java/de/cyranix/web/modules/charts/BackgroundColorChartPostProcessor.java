/*
 * Sets the background of a JFreeChart to one fixed RGB colour as a cewolf post-processing step.
 * The colour is chosen at construction and reused for every chart processed.
 */
package de.cyranix.web.modules.charts;

import de.laures.cewolf.ChartPostProcessor;

import java.awt.Color;
import java.util.Map;

import org.jfree.chart.JFreeChart;

public class BackgroundColorChartPostProcessor implements ChartPostProcessor
{
	private int color;

	public BackgroundColorChartPostProcessor()
	{
		// The colour is an int packed as 0xRRGGBB, and the no-argument constructor uses this fixed
		// value.
		color = 0xf6f9fa;
	}

	public BackgroundColorChartPostProcessor(int color)
	{
		this.color = color;
	}

	/**
	 * The cast throws ClassCastException when the object is not a JFreeChart. params is not read.
	 */
	public void processChart(Object chartObject, Map params)
	{
		JFreeChart chart = (JFreeChart) chartObject;
		// Color(int, false) takes the low 24 bits as red, green and blue and ignores the top byte,
		// so the paint is opaque whatever the int holds.
		chart.setBackgroundPaint(new Color(color, false));
	}
}
