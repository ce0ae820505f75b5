/*
 * Builds a chart dataset of per-process times on a host over a day or more, from records fetched
 * through PerformanceService. Process names are first given indexes in order of first appearance,
 * and one series is made per name. Each record is then plotted into its series. Unless it is the
 * systemload entry, it is also added into a per-minute sum series. The sum's label depends on
 * whether BESService knows a server for the host, and any exception is logged and the collection
 * built so far is returned.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.ProcessTimeDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.host.PerformanceService;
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

public class HostProcessTimeChartProducer implements DatasetProducer, Serializable {
	private static final long serialVersionUID = -813408803145294665L;
	private final Logger logger = Logger.getLogger(HostProcessTimeChartProducer.class);

	private ServiceRegistry serviceRegistry;

	public HostProcessTimeChartProducer(ServiceRegistry registry) {
		this.serviceRegistry = registry;
	}

	@SuppressWarnings("unchecked")
	public Object produceDataset(Map params) throws DatasetProduceException {

		BESService besService = serviceRegistry.getService(BESService.class);
		PerformanceService performanceService = this.serviceRegistry
				.getService(PerformanceService.class);

		TimeSeriesCollection dataSet = new TimeSeriesCollection();
		try {
			Long hostId = (Long) params.get("hostid");

			// Only decides which localized label the sum series gets; the plotted values are the
			// same either way.
			boolean isBESServer = false;

			// the host counts as BES server if a server is registered for it
			try {
				// The returned server is discarded; reaching the next line without an exception is
				// what marks the host.
				besService.getBESServerByHostId(hostId);
				isBESServer = true;
			} catch (BESServiceException e) {
			} catch (ItemNotFoundException e) {
			}

			GregorianCalendar day = (GregorianCalendar) params.get("Day");
			// LanguageType must be present as an Integer; a missing value throws on unboxing and
			// is caught below, leaving the collection empty.
			int languageType = ((Integer) params.get("LanguageType")).intValue();

			// Parameter detailedprocesses
			boolean isdetailedProcesses = params.get("detailedprocesses") != null ? ((Boolean) params
					.get("detailedprocesses")).booleanValue()
					: true;

			// The window runs from midnight plus one millisecond of Start (or else of Day or
			// today) to one day after End, or else one day after that start.
			if (day == null)
				day = new GregorianCalendar();

			// A passed "Start" or "End" is copied, so the set and add calls below leave the caller's
			// calendar unchanged.
			GregorianCalendar start = (GregorianCalendar) day.clone();
			if ((GregorianCalendar) params.get("Start") != null)
				start = (GregorianCalendar) ((GregorianCalendar) params.get("Start")).clone();
			start.set(GregorianCalendar.HOUR_OF_DAY, 0);
			start.set(GregorianCalendar.MINUTE, 0);
			start.set(GregorianCalendar.SECOND, 0);
			start.set(GregorianCalendar.MILLISECOND, 1);
			GregorianCalendar end = (GregorianCalendar) start.clone();
			if ((GregorianCalendar) params.get("End") != null)
				end = (GregorianCalendar) ((GregorianCalendar) params.get("End")).clone();
			end.add(GregorianCalendar.DAY_OF_MONTH, 1);

			int counter = 0;

			// Maps each process name to its series index, 0, 1, 2 and so on in order of first
			// appearance.
			HashMap<String, Integer> processTimeMap = new HashMap<String, Integer>();
			ProcessTimeDBBean[] processTime = performanceService.getProcessTimesByHostId(hostId, start, end);

			for (int i = 0; i < processTime.length; i++) {
				ProcessTimeDBBean bean = processTime[i];

				String pname = bean.getProcessName();

				if (!processTimeMap.containsKey(pname))
					processTimeMap.put(pname, new Integer(counter++));

			}

			TimeSeries sum;
			if (isBESServer)
				sum = new TimeSeries(LanguageService.getString(languageType, "charts.performance.besprocesssum",
						new Object[0]), Minute.class);
			else
				sum = new TimeSeries(LanguageService.getString(languageType, "charts.performance.processsum",
						new Object[0]), Minute.class);

			TimeSeries[] processTimeArray = new TimeSeries[processTimeMap.size()];

			// The systemload series uses this localized label as its key instead of its raw name,
			// and the filter at the end matches on it.
			String loadLabel = LanguageService.getString(languageType, "charts.performance.overallload", new Object[0]);
			Iterator<String> iter = processTimeMap.keySet().iterator();

			while (iter.hasNext()) {
				String pname = iter.next();
				if ("systemload".equals(pname))
					processTimeArray[processTimeMap.get(pname).intValue()] = new TimeSeries(loadLabel, Minute.class);
				else
					processTimeArray[processTimeMap.get(pname).intValue()] = new TimeSeries(pname, Minute.class);
			}

			for (int i = 0; i < processTime.length; i++) {
				ProcessTimeDBBean bean = processTime[i];

				Minute minute = new Minute(bean.getTimeStamp().getTime());

				String pname = bean.getProcessName();

				// Never null, since the first loop entered every process name into the map.
				int index = processTimeMap.get(pname).intValue();

				if ("systemload".equals(pname))
					processTimeArray[index].addOrUpdate(minute, bean.getProcessTime());
				else {
					// For example, processes a=3 and b=5 in one minute give a sum of 8. Two a
					// records in one minute, 3 then 4, leave series a at 4 but add 7 to the sum,
					// because the series overwrites while the sum accumulates.
					processTimeArray[index].addOrUpdate(minute, bean.getProcessTime());

					// add the process time to the sum for this minute
					long value = 0;
					if (sum.getValue(minute) != null)
						value = sum.getValue(minute).longValue();
					sum.addOrUpdate(minute, bean.getProcessTime() + value);
				}
			}

			// The sum is always the first series, even with details off or no records, in which
			// case it is empty.
			dataSet.addSeries(sum);

			for (int i = 0; i < processTimeArray.length; i++) {
				// With details off, only the series whose key equals the localized load label is
				// kept; keys are the localized label or the raw process name.
				if (isdetailedProcesses || processTimeArray[i].getKey().equals(loadLabel)) {
					dataSet.addSeries(processTimeArray[i]);
				}
			}

		} catch (Exception e) {
			// Catches every exception, including failed parameter casts, so the caller gets an
			// empty or partial chart rather than an error.
			logger.error("HostProcessTimeChartProducer can not produce Dataset " + e.getMessage(), e);
		}
		return dataSet;
	}

	/**
	 * Reports a produced dataset as never out of date.
	 */
	public boolean hasExpired(Map params, Date time) {
		return false;
	}

	public String getProducerId() {
		return "HostProcessTimeChartProducer";

	}

}
