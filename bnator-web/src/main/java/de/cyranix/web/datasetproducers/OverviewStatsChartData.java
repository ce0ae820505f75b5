/*
 * Builds a JFreeChart time-series collection of daily per-server BES statistics for a cewolf
 * chart, with one series per requested server and an optional sum series. produceDataset reads the
 * server ids, the sum flag, the statistic type, the date range and the language from the params
 * map. For each server it fetches the server record and its daily archived stats through the
 * BESService taken from the registry, then turns each record into a Day value. Type 1 plots the
 * user count as it is; types 2 and 3 plot the difference between consecutive forwarded or sent
 * counters, so the first record of each server yields no point. Any exception is logged, not
 * rethrown, and whatever series were built up to that point are returned.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Liefert Statistikdaten eines BES um sie verschiedenen Formaten darzustellen
 * 
 */
public class OverviewStatsChartData implements DatasetProducer, Serializable {

	private static final long serialVersionUID = 3258689927138261045L;
	private final Logger logger = Logger.getLogger(OverviewStatsChartData.class);
	/**
	 * The BESService is looked up from this registry on every produceDataset call rather than once
	 * at construction.
	 */
	private final ServiceRegistry serviceRegistry;

	public OverviewStatsChartData(ServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	/** get the dataset */
	@SuppressWarnings("unchecked")
	public Object produceDataset(Map params) throws DatasetProduceException {
		final BESService besService = serviceRegistry.getService(BESService.class);
		final TimeSeriesCollection dataSet = new TimeSeriesCollection();

		try {
			final List<Long> serverIds = (List<Long>) params.get("serverIds");
			// Unboxing a missing "showSum", "type" or "language" entry throws
			// NullPointerException, which the catch below swallows, so the caller gets an empty
			// dataset.
			final boolean showSum = (Boolean) params.get("showSum");
			final int type = (Integer) params.get("type");
			final GregorianCalendar start = (GregorianCalendar) params.get("start");
			final GregorianCalendar end = (GregorianCalendar) params.get("end");
			final int language = (Integer) params.get("language");

			// Stays null unless showSum is set; every later use of sum is guarded by the same
			// flag.
			Map<Day, Long> sum = null;
			if(showSum) {
				// A TreeMap ordered by Day, so the sum series is filled in chronological order;
				// the comparator only delegates to Day's own ordering.
				sum = new TreeMap<Day, Long>(new Comparator<Day>() {
					public int compare(final Day o1, final Day o2) {
						return o1.compareTo(o2);
					}
				});
			}

			for (final Long l : serverIds) {
				final long serverId = (long) l;
				// Informationen für den Zeitraum holen
				final BESServerDBBean server = besService.getBESServerByHostId(serverId);
				final TimeSeries series = new TimeSeries(server.getName(), Day.class);
				final ArchivedBESServerStatsDBBean[] serverStats = besService.getDailyBESServerStats(server.getBesId(), server.getBesSqlServerId(), start, end);
				// -1 means no previous record yet, and it is reset for each server so differences
				// never span two servers; forwarded counters 100, 130, 170 give points 30 and 40
				// on the second and third days.
				long lastValue = -1;
				long value;
				ArchivedBESServerStatsDBBean bean;
				Day day;
				// Alle Einträge des Servers durchgehen
				for (int i = 0; i < serverStats.length; i++) {
					bean = serverStats[i];
					day = new Day(bean.getInsertTime().getTime());

					// Daten entsprechend des Statstypes holen: 1 = Benutzer, 2 = weitergeleitet, 3 = gesendet
					value = -1;
					// A type other than 1, 2 or 3 leaves value at -1 for every record, so each
					// server series stays empty.
					switch (type) {
					case 1:
						value = bean.getUserCount();
						break;
					case 2:
						if(lastValue != -1) value = bean.getMsgsForwarded() - lastValue;
						lastValue = bean.getMsgsForwarded();
						break;
					case 3:
						if(lastValue != -1) value = bean.getMsgsSent() - lastValue;
						lastValue = bean.getMsgsSent();
						break;
					}

					// Wert hinzufügen
					if(value != -1) {
						// addOrUpdate replaces any value already present for the same Day, so when
						// two records fall on one day the later one is what the server series
						// shows.
						series.addOrUpdate(day, value);

						if(showSum){
							// Adds across servers per day: server A with 5 users and server B with
							// 7 on the same day give 12 in the sum series.
							Long daySum = sum.get(day);
							if(daySum == null) daySum = (long) 0;
							daySum += value;
							sum.put(day, daySum);
						}

					}
				}

				dataSet.addSeries(series);
			}

			// Summenserie hizufügen
			if(showSum) {
				// The sum series title is localised with the language id from params, and the
				// series is added after all per-server series.
				final TimeSeries series = new TimeSeries(LanguageService.getString(language, "bes.charts.sum"), Day.class);
				for (Map.Entry<Day, Long> entry : sum.entrySet()) {
					series.addOrUpdate(entry.getKey(), entry.getValue());
				}
				dataSet.addSeries(series);
			}

			// Tells the collection to treat each day's x value as a single point in time rather
			// than as a whole-day interval when the chart computes its domain.
			dataSet.setDomainIsPointsInTime(true);
		} catch (Exception e) {
			// Failure is only logged here, so an exception partway through still yields the series
			// completed before it.
			logger.error("OverviewUserCountChartData can not produce Dataset " + e.getMessage(), e);
		}
		return dataSet;
	}

	/** interface */
	public boolean hasExpired(Map params, Date since) {
		// Always true, so cewolf produces the dataset again on every request instead of reusing a
		// cached one.
		return true;
	}

	/** interface */
	public String getProducerId() {
		return "OverviewUserCountChartData DatasetProducer";
	}

}
