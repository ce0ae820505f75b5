/*
 * Builds a one-series chart of message runtimes in whole seconds. Each tracked message from a
 * MessageFlowProvider is placed at the second it arrived, and messages older than the start given
 * at construction are skipped. The object also acts as the tooltip generator. Errors are logged,
 * and the collection built so far is returned.
 */
package de.cyranix.web.datasetproducers;

import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.services.LanguageService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;
import de.laures.cewolf.tooltips.XYToolTipGenerator;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class MessageFlowDatasetProducer implements DatasetProducer, Serializable, XYToolTipGenerator {
	private static final long serialVersionUID = 7107176801185480905L;
	private final Logger logger = Logger.getLogger(MessageFlowDatasetProducer.class);
	private final MessageFlowProvider messageTrackingProvider;
	private Date start;

	public MessageFlowDatasetProducer(MessageFlowProvider messageTrackingProvider, Date start) {
		this.messageTrackingProvider = messageTrackingProvider;
		this.start = start;
	}

	public Object produceDataset(Map params) throws DatasetProduceException {

		TimeSeriesCollection dataSet = new TimeSeriesCollection();
		try {

			int languageType = ((Integer) params.get("LanguageType")).intValue();
			TimeSeries flow = new TimeSeries(LanguageService.getString(languageType, "bes.charts.messageruntime",
					new Object[0]), Second.class);
			for (MessageTrackingDBBean bean : messageTrackingProvider.getMessageFlow()) {
				// before is strict, so a message arriving exactly at start is kept.
				if (bean.getNewMail().before(start))
					continue;
				Second second = new Second(bean.getNewMail());
				// Integer division truncates, e.g. 1999 becomes 1. Two messages in the same second
				// share one point, and the later one wins.
				long seconds = bean.getMessageRunTime() / 1000;
				flow.addOrUpdate(second, seconds);
			}
			dataSet.addSeries(flow);
			dataSet.setDomainIsPointsInTime(true);
		} catch (Exception e) {
			logger.error("MessageFlowDatasetProducer can not produce Dataset " + e.getMessage(), e);
		}
		return dataSet;
	}

	public boolean hasExpired(Map params, Date date) {
		return true;
	}

	public String getProducerId() {
		return "MessageFlowDatasetProducer";

	}

	/**
	 * Tooltip text is only the item index within the series.
	 */
	public String generateToolTip(XYDataset data, int series, int item) {
		return new Integer(item).toString();
	}
}
