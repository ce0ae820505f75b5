/*
 * Supplies a BES user chart with five message series (forwarded, sent, filtered, expired, failed).
 * Each series reads one BESUserStatsDBBean count and gets its title from LanguageService, and the
 * inherited BESUserChartProducer obtains them through getTimeSeriesProducer.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.LanguageService;

/**
 * Dataset for BES User Message Charts
 *
 */

public class BESUserMsgsChartData extends BESUserChartProducer {
	
	private static final long serialVersionUID = 8990716641030120614L;

	/**
	 * Series keys handed to the TimeSeriesProducer constructors; the displayed text comes
	 * separately from each getLabel's language key.
	 */
	private static final String FORWARDED = "Forwarded";

	private static final String SENT = "Sent";

	private static final String FILTERED = "Filtered";

	private static final String EXPIRED = "Expired";

	private static final String FAILED = "Failed";
	
	public BESUserMsgsChartData(ServiceRegistry serviceRegistry) {
		super(serviceRegistry);
	}

	/**
	 * Fixed identifier string; it differs from the one BESUserTrafficChartData returns.
	 */
	public String getProducerId() {
		return "BESUserMsgsChartData DatasetProducer";
	}

	@Override
	protected TimeSeriesProducer[] getTimeSeriesProducer() {
		// Builds a new array on each call, in forwarded, sent, filtered, expired, failed order;
		// every entry passes true as the second constructor argument and widens its bean count to
		// double for the chart.
		return new TimeSeriesProducer[] { 
				new TimeSeriesProducer(FORWARDED, true) {
					// Each getValue override reads exactly one counter from the bean being
					// plotted, and each getLabel looks up a fixed bes.charts.msg key for the
					// requested languageType.
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMsgsForwarded();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "bes.charts.msg.forwarded");
					}
				},
				new TimeSeriesProducer(SENT, true) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMsgsSent();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "bes.charts.msg.sent");
					}
				},
				new TimeSeriesProducer(FILTERED, true) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMsgsFiltered();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "bes.charts.msg.filtered");
					}
				},
				new TimeSeriesProducer(EXPIRED, true) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMsgsExpired();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "bes.charts.msg.expired");
					}
				},
				new TimeSeriesProducer(FAILED, true) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMsgsFailed();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "bes.charts.msg.failed");
					}
				}
		};
	}
}
