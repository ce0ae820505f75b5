/*
 * Restyles a JFreeChart XY plot that shows runtime bars alongside average bars. The parent
 * post-processor runs first, then the domain axis is replaced by a two-row hour/day period axis.
 * Next, the two bar renderers picked by index get fixed colours, and an optional labelled
 * horizontal line marks a fixed runtime. All settings come from the constructor and are reapplied
 * on every processChart call.
 */
package de.cyranix.web.modules.charts;

import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class MessageFlowAverageChartPostProcessor extends
		BackgroundColorChartPostProcessor {

	/**
	 * Chooses the medium date format for the day labels and the language of the fixed-runtime
	 * marker label.
	 */
	private Locale locale;

	/**
	 * Renderer index of the average chart; like runtimeChartIndex it must refer to an
	 * XYBarRenderer, or the cast in processChart throws ClassCastException.
	 */
	private int averageChartIndex;

	private int runtimeChartIndex;

	/**
	 * Range-axis value for the marker line; zero or a negative value means no marker is drawn.
	 */
	private int fixedRuntime;

	public MessageFlowAverageChartPostProcessor(ConfigService configService,
			Locale locale, int runtimeChartIndex, int averageChartIndex,
			int fixedRuntime) {
		super();
		this.locale = locale;
		this.averageChartIndex = averageChartIndex;
		this.runtimeChartIndex = runtimeChartIndex;
		this.fixedRuntime = fixedRuntime;
	}

	@Override
	public void processChart(Object chartObject, Map params) {
		// The parent styling is applied first, so everything below overrides it.
		super.processChart(chartObject, params);
		final JFreeChart chart = (JFreeChart) chartObject;

		XYPlot xyPlot = chart.getXYPlot();
		PeriodAxis domainAxis = new PeriodAxis("");
		domainAxis.setAutoRangeTimePeriodClass(Hour.class);

		// Two label rows: the hour as two digits and the day in the locale's medium date style, so
		// a range crossing midnight shows 22, 23, 00 with two day labels.
		PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[2];
		info[0] = new PeriodAxisLabelInfo(Hour.class, new SimpleDateFormat(
				"HH"));
		info[1] = new PeriodAxisLabelInfo(Day.class, DateFormat
				.getDateInstance(DateFormat.MEDIUM, locale));
		domainAxis.setLabelInfo(info);
		xyPlot.setDomainAxis(domainAxis);


		XYBarRenderer renderer = (XYBarRenderer) xyPlot
				.getRenderer(runtimeChartIndex);
		// Runtime series: opaque blue bars with a fully transparent outline.
		renderer.setSeriesPaint(0, new Color(0f, 0f, 1f, 1f));
		renderer.setSeriesOutlinePaint(0, new Color(0, 0, 0, 0));
		renderer = (XYBarRenderer) xyPlot.getRenderer(averageChartIndex);
		// Average series 0 is green at 30% opacity and series 1 yellow at 50%, both outline-free,
		// so bars behind them stay visible.
		renderer.setSeriesPaint(0, new Color(0f, 0.75f, 0f, 0.3f));
		renderer.setSeriesOutlinePaint(0, new Color(0, 0, 0, 0));
		renderer.setSeriesPaint(1, new Color(0.9f, 0.9f, 0f, 0.5f));
		renderer.setSeriesOutlinePaint(1, new Color(0, 0, 0, 0));

		
		// For example, fixedRuntime 120 draws a red line at 120 on the range axis, labelled
		// bottom-left with the localized text.
		if (fixedRuntime>0) {
			Marker marker = new ValueMarker(fixedRuntime);
			marker.setLabel(LanguageService.getString(locale, "bes.charts.fixedruntime"));
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
			marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
			marker.setLabelOffset(new RectangleInsets(10.0, 6.0, 10.0, 6.0));
			marker.setLabelPaint(new Color(1f, 0f, 0f, 1f));
			marker.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
			xyPlot.addRangeMarker(marker);
		}
	}

}
