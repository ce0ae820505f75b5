/*
 * Builds a JFreeChart time-series collection of a host's network usage for a cewolf chart. The
 * records come from the registry's PerformanceService and cover a window of one day or more.
 * produceDataset reads its inputs from the params map. With an interface name, it plots up to five
 * metrics for that interface alone, chosen by boolean flags. Without one, it plots total bytes per
 * second, one series per interface found. A PerformanceServiceException is logged, and the
 * collection is returned as built up to that point.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.NetworkUsageDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.host.PerformanceServiceException;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Holds only the registry, and the PerformanceService is looked up again on each produceDataset
 * call.
 */
public class HostNetworkUsageChartProducer implements DatasetProducer, Serializable {
	private static final long serialVersionUID = -1568778403836611672L;
	private final Logger logger = Logger.getLogger(HostNetworkUsageChartProducer.class);

	private ServiceRegistry registry;

	public HostNetworkUsageChartProducer(ServiceRegistry registry) {
		this.registry = registry;
	}

	/**
	 * Expected keys are hostid (Long), interfaceName (String, optional), Day, Start and End
	 * (GregorianCalendar, optional), LanguageType (Integer, required) and five optional Boolean
	 * flags. A missing LanguageType throws NullPointerException on unboxing. A wrong type throws
	 * ClassCastException, and neither is caught below. A missing flag defaults to true, except
	 * currentBandwidth, which defaults to false.
	 */
	@SuppressWarnings("unchecked")
	public Object produceDataset(Map params) throws DatasetProduceException {

		TimeSeriesCollection dataSet = new TimeSeriesCollection();
		// Divisor applied to each plotted value; at 1 it leaves values unchanged, e.g. 1500 / 1 =
		// 1500.
		int factor = 1;
		try {
			PerformanceService performanceService = registry
					.getService(PerformanceService.class);
			Long hostId = (Long) params.get("hostid");
			String interfaceName = (String) params.get("interfaceName");
			GregorianCalendar day = (GregorianCalendar) params.get("Day");
			int languageType = ((Integer) params.get("LanguageType")).intValue();

			// Parameter currentBandwidth
			boolean isCurrentBandwidth = params.get("currentBandwidth") != null ? ((Boolean) params
					.get("currentBandwidth")).booleanValue()
					: false;

			// Parameter outputQueueLength
			boolean isOutputQueueLength = params.get("outputQueueLength") != null ? ((Boolean) params
					.get("outputQueueLength")).booleanValue()
					: true;

			// Parameter packetsOutboundErrors
			boolean isPacketsOutboundErrors = params.get("packetsOutboundErrors") != null ? ((Boolean) params
					.get("packetsOutboundErrors")).booleanValue()
					: true;
			// Parameter packetsPerSecond
			boolean isPacketsPerSecond = params.get("packetsPerSecond") != null ? ((Boolean) params
					.get("packetsPerSecond")).booleanValue()
					: true;
			// Parameter totalBytesPerSecond
			boolean isTotalBytesPerSecond = params.get("totalBytesPerSecond") != null ? ((Boolean) params
					.get("totalBytesPerSecond")).booleanValue()
					: true;

			// Without a Day, the window is anchored on the current date.
			if (day == null)
				day = new GregorianCalendar();

			// When "Start" is passed, a copy of that calendar is changed by the set and add calls
			// below, not the calendar itself.
			GregorianCalendar start = (GregorianCalendar) day.clone();
			if ((GregorianCalendar) params.get("Start") != null)
				start = (GregorianCalendar) ((GregorianCalendar) params.get("Start")).clone();
			// Start is cut back to that day's midnight plus one millisecond. For example, a Day at
			// 14:30 gives 00:00:00.001. With no End, the window then ends at 00:00:00.001 of the
			// next day, because end starts as a copy of this start.
			start.set(GregorianCalendar.HOUR_OF_DAY, 0);
			start.set(GregorianCalendar.MINUTE, 0);
			start.set(GregorianCalendar.SECOND, 0);
			start.set(GregorianCalendar.MILLISECOND, 1);
			GregorianCalendar end = (GregorianCalendar) start.clone();
			if ((GregorianCalendar) params.get("End") != null)
				end = (GregorianCalendar) ((GregorianCalendar) params.get("End")).clone();
			// A copy of a passed "End" is moved one day later, keeping its own time of
			// day.
			end.add(GregorianCalendar.DAY_OF_MONTH, 1);

			// These baselines are subtracted from each reading but stay 0 throughout, so with
			// factor 1 each point is the raw bean value.
			long lastCurrentBandwidth = 0;
			long lastOutputQueueLength = 0;
			long lastPacketsOutboundErrors = 0;
			long lastPacketsPerSecond = 0;
			long lastTotalBytesPerSecond = 0;

			// Fetches the records of every interface for the window in one call; the branches
			// below split them by interface name.
			NetworkUsageDBBean[] networkUsage = performanceService.getNetworkUsagesByHostId(hostId, start, end);

			if (interfaceName != null) {
				TimeSeries currentBandwidth = new TimeSeries(LanguageService.getString(languageType,
						"charts.performance.currentbandwidth", new Object[0]), Minute.class);

				TimeSeries outputQueueLength = new TimeSeries(LanguageService.getString(languageType,
						"charts.performance.outputqueuelength", new Object[0]), Minute.class);

				TimeSeries packetsOutboundErrors = new TimeSeries(LanguageService.getString(languageType,
						"charts.performance.packetsoutbounderrors", new Object[0]), Minute.class);

				TimeSeries packetsPerSecond = new TimeSeries(LanguageService.getString(languageType,
						"charts.performance.packetspersecond", new Object[0]), Minute.class);

				TimeSeries totalBytesPerSecond = new TimeSeries(LanguageService.getString(languageType,
						"charts.performance.totalbytespersecond", new Object[0]), Minute.class);

				// Each series is filled whether or not its flag is set; the flags below only
				// decide which series reach the dataset.
				for (int i = 0; i < networkUsage.length; i++) {
					NetworkUsageDBBean bean = networkUsage[i];

					// Records are bucketed by minute in the default time zone. addOrUpdate
					// overwrites, so when two matching records fall in one minute, the later one
					// in the array wins.
					Minute minute = new Minute(bean.getTimeStamp().getTime());

					// The match ignores case, so "ETH0" selects records stored as "eth0".
					if (interfaceName.equalsIgnoreCase(bean.getInterfaceName())) {
						currentBandwidth.addOrUpdate(minute, (bean.getCurrentBandwidth() - lastCurrentBandwidth)
								/ factor);
						outputQueueLength.addOrUpdate(minute, (bean.getOutputQueueLength() - lastOutputQueueLength)
								/ factor);
						packetsOutboundErrors.addOrUpdate(minute, (bean.getPacketsOutboundErrors()
								- lastPacketsOutboundErrors)
								/ factor);
						packetsPerSecond.addOrUpdate(minute,
								(bean.getPacketsPerSecond() - lastPacketsPerSecond) / factor);
						totalBytesPerSecond.addOrUpdate(minute, (bean.getTotalBytesPerSecond() - lastTotalBytesPerSecond)
								/ factor);

					}
				}

				// Series join the collection in this fixed order, which fixes their series
				// indexes.
				if (isCurrentBandwidth)
					dataSet.addSeries(currentBandwidth);
				if (isOutputQueueLength)
					dataSet.addSeries(outputQueueLength);
				if (isPacketsOutboundErrors)
					dataSet.addSeries(packetsOutboundErrors);
				if (isPacketsPerSecond)
					dataSet.addSeries(packetsPerSecond);
				if (isTotalBytesPerSecond)
					dataSet.addSeries(totalBytesPerSecond);

			} else {

				// one series per interface, indexed in order of first appearance
				HashMap<String, Integer> interfaceNameMap = new HashMap<String, Integer>();
				// counter hands out 0, 1, 2 and so on, so the indexes exactly fill the array sized
				// from the map below.
				int counter = 0;
				for (int i = 0; i < networkUsage.length; i++) {
					NetworkUsageDBBean bean = networkUsage[i];
					if (!interfaceNameMap.containsKey(bean.getInterfaceName()))
						interfaceNameMap.put(bean.getInterfaceName(), new Integer(counter++));
				}

				TimeSeries[] totalBytesPerSecondArray = new TimeSeries[interfaceNameMap.size()];

				// HashMap key order is arbitrary, but each series is stored at its own index, so
				// the array keeps first-appearance order.
				Iterator<String> iter = interfaceNameMap.keySet().iterator();

				while (iter.hasNext()) {
					String element = iter.next();
					totalBytesPerSecondArray[interfaceNameMap.get(element).intValue()] = new TimeSeries(element,
							Minute.class);
				}

				// In this branch no interface is filtered out, and only total bytes per second is
				// plotted, without the baseline subtraction.
				for (int i = 0; i < networkUsage.length; i++) {
					NetworkUsageDBBean bean = networkUsage[i];

					// Every record is plotted here, the first one included.

					Minute minute = new Minute(bean.getTimeStamp().getTime());

					// This lookup never yields null, since the first loop entered every interface
					// name into the map.
					int index = interfaceNameMap.get(bean.getInterfaceName());

					totalBytesPerSecondArray[index].addOrUpdate(minute, bean.getTotalBytesPerSecond() / factor);
				}

				// Series enter the collection in the order interfaces first appear in the records;
				// with no records, the collection stays empty.
				for (int i = 0; i < totalBytesPerSecondArray.length; i++) {
					dataSet.addSeries(totalBytesPerSecondArray[i]);
				}

			}
		} catch (PerformanceServiceException e) {
			// Only service failures are caught here; the chart then receives whatever collection
			// was built before the failure.
			logger.error("HostNetworkUsageChartProducer can not produce Dataset " + e.getMessage(), e);
		}
		return dataSet;
	}

	/**
	 * Reports a produced dataset as never out of date, unlike the ping-time producer, which
	 * returns true.
	 */
	public boolean hasExpired(Map params, Date time) {
		return false;
	}

	/**
	 * Fixed identifier, the same for every instance and every params map.
	 */
	public String getProducerId() {
		return "HostNetworkUsageChartProducer";

	}
}
