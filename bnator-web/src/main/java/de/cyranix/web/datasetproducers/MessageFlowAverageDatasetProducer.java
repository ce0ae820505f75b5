/*
 * Builds two hourly chart series between a start and end fixed at construction. The first is the
 * average message runtime for each hour, looked up by hour of day in a MessageFlowAverageProvider.
 * The second is that average raised by a configured percentage. The same object serves as the
 * chart's tooltip generator. Any exception is logged, and the collection built so far is returned.
 */
package de.cyranix.web.datasetproducers;

import de.cyranix.materials.MessageFlowAverage;
import de.cyranix.services.LanguageService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;
import de.laures.cewolf.tooltips.XYToolTipGenerator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.time.Hour;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class MessageFlowAverageDatasetProducer implements DatasetProducer, Serializable, XYToolTipGenerator {
	private static final long serialVersionUID = 7107176801185480905L;
	private final Logger logger = Logger.getLogger(MessageFlowAverageDatasetProducer.class);
	private final MessageFlowAverageProvider messageFlowAverageProvider;

	private final Date start;
	private final Date end;
	/**
	 * Percentage added on top of the average for the second series; for example, 20 gives average
	 * + 20%.
	 */
	private final int averagePercent;

	public MessageFlowAverageDatasetProducer(MessageFlowAverageProvider messageFlowAverageProvider, Date start,
			Date end, int averagePercent) {
		this.messageFlowAverageProvider = messageFlowAverageProvider;
		this.start = start;
		this.end = end;
		this.averagePercent = averagePercent;
	}

	public Object produceDataset(Map params) throws DatasetProduceException {

		TimeSeriesCollection dataSet = new TimeSeriesCollection();
		try {
			int languageType = ((Integer) params.get("LanguageType")).intValue();
			Map<Integer, MessageFlowAverage> averageFlows = messageFlowAverageProvider.getMessageFlowAverage();

			TimeSeries average = new TimeSeries(LanguageService.getString(languageType, "bes.charts.flow.average",
					new Object[0]), Hour.class);

			TimeSeries averageBorder = new TimeSeries(LanguageService.getString(languageType, "bes.charts.flow.average",
					new Object[0]) + " + " + averagePercent + "%", Hour.class);

			// Starts at the start's hour, with minutes and below cleared, in the default time
			// zone. A start at 10:40 gives points at 10:00, 11:00 and so on while before end.
			Calendar time = Calendar.getInstance();
			time.setTime(start);
			time.set(Calendar.MINUTE, 0);
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);

			// one value per hour, averaged over the flows recorded for that hour of day
			while (time.getTime().before(end)) {
				Hour hour = new Hour(time.getTime());
				int value = 0;
				// Averages are looked up by hour of day alone, so each day in the window repeats
				// the same values for the same hours.
				int hourTime = time.get(Calendar.HOUR_OF_DAY);

				if (averageFlows.containsKey(new Integer(hourTime))) {
					MessageFlowAverage flowBean = averageFlows.get(new Integer(hourTime));
					// A missing entry or a zero runtime count gives 0 instead of dividing by zero;
					// the int cast truncates the quotient.
					if (flowBean.getRuntimeCount() > 0)
						value = (int) (flowBean.getRuntimeSeconds() / flowBean.getRuntimeCount());
				}
				// Integer arithmetic truncates. Value 50 at 20% gives 6000 / 100 = 60, and value 7
				// at 10% gives 770 / 100 = 7.
				int valueBorder = value * (100 + averagePercent) / 100;
				average.addOrUpdate(hour, value);
				averageBorder.addOrUpdate(hour, valueBorder);
				time.add(Calendar.HOUR_OF_DAY, 1);
			}
			dataSet.addSeries(average);
			dataSet.addSeries(averageBorder);
			dataSet.setDomainIsPointsInTime(true);
		} catch (Exception e) {
			logger.error("BESServerDayMsgChartData can not produce Dataset " + e.getMessage(), e);
		}
		return dataSet;
	}

	public boolean hasExpired(Map params, Date date) {
		return true;
	}

	public String getProducerId() {
		return "BESServerMessageFlowChartData DatasetProducer";

	}

	/**
	 * The tooltip is only the item's index within its series, e.g. 3 for the fourth hour.
	 */
	public String generateToolTip(XYDataset data, int series, int item) {
		return new Integer(item).toString();
	}
}
