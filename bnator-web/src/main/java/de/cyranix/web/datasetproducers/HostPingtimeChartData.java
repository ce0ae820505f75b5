/*
 * Builds a one-series chart dataset of a host's average ping times from midnight up to now. Both
 * ends of that window are computed in the time zone given at construction. Records come from
 * HostService, and each is placed on its insert time to the second. Any failure inside
 * produceDataset's try block is logged and rethrown as DatasetProduceException.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.LanguageService;
import de.cyranix.services.host.HostService;
import de.drarivel.bnator.materials.host.HostStats;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class HostPingtimeChartData implements DatasetProducer, Serializable {
	private static final long serialVersionUID = 1L;
	private final Logger logger = Logger.getLogger(HostPingtimeChartData.class);
	private final ServiceRegistry serviceRegistry;
	/**
	 * Both the query window and the Second buckets use this zone, so the day boundary follows it
	 * rather than the server default.
	 */
	private final TimeZone timeZone;

	public HostPingtimeChartData(ServiceRegistry serviceRegistry, TimeZone timeZone) {
		this.serviceRegistry = serviceRegistry;
		this.timeZone = timeZone;
	}

	public Object produceDataset(Map params) throws DatasetProduceException {
		// Looked up outside the try, so a failure here is not wrapped in DatasetProduceException.
		HostService hostService = serviceRegistry.getService(HostService.class);
		TimeSeriesCollection dataSet = new TimeSeriesCollection();
		try {
			Long hostId = (Long) params.get("HostId");
			int languageType = ((Integer) params.get("LanguageType")).intValue();

			TimeSeries pingTimesSeries = new TimeSeries(LanguageService.getString(languageType, "detail.pingtimes",
					new Object[0]), Second.class);
			GregorianCalendar now = new GregorianCalendar(timeZone);
			GregorianCalendar start = new GregorianCalendar(timeZone);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			// At 09:15 in the zone, for example, the query covers 00:00:00.000 to 09:15 of the
			// same day.
			HostStats[] hostStatsDBBeans = hostService.getHostStats(hostId, start, now);

			for (int i = 0; i < hostStatsDBBeans.length; i++) {
				HostStats bean = hostStatsDBBeans[i];
				// Two records in the same second collapse into one point, and the later one in the
				// array wins.
				Second second = new Second(bean.getInsertTime().getTime(), timeZone);
				// negative ping times are shown as gaps
				if (bean.getAveragePingTime() >= 0)
					pingTimesSeries.addOrUpdate(second, bean.getAveragePingTime());
				else
					pingTimesSeries.addOrUpdate(second, null);
			}
			dataSet.addSeries(pingTimesSeries);
			dataSet.setDomainIsPointsInTime(true);
		} catch (Exception e) {
			logger.error("can not produce Dataset " + e.getMessage(), e);
			throw new DatasetProduceException("can not produce Dataset " + e.getMessage());
		}
		return dataSet;
	}

	/**
	 * Reports the dataset as always out of date, so each request rebuilds it from the newest ping
	 * records.
	 */
	public boolean hasExpired(Map params, Date since) {
		return true;
	}

	public String getProducerId() {
		return "HostPingtimeChartData DatasetProducer";

	}
}
