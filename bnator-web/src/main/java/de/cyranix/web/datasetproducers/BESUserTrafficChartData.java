/*
 * Supplies a BES user traffic chart with eleven series: a total taken from getSum, followed by
 * to/from pairs for CICAL, CMIME, MDS, OTASYNC and MISC, each read from one BESUserStatsDBBean
 * getter. The inherited BESUserChartProducer requests them through getTimeSeriesProducer. Every
 * series gets its title from LanguageService, using a detail.user.traffic key and the caller's
 * languageType.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.LanguageService;

/**
 * Helper to produce Dataset for BES User Chart
 * 
 * 
 */
public class BESUserTrafficChartData extends BESUserChartProducer {

	private static final long serialVersionUID = 1077998577676262680L;

	public BESUserTrafficChartData(ServiceRegistry serviceRegistry) {
		super(serviceRegistry);
	}
	
	@Override
	protected TimeSeriesProducer[] getTimeSeriesProducer() {
		// Creates a fresh array on each call; the total comes first and is the only entry
		// constructed with true, while every direction-specific entry passes false.
		return new TimeSeriesProducer[] {
				new TimeSeriesProducer("SumTraffic", true) {
					// getValue is called once per bean, so the total is plotted from its own
					// stored sum rather than computed from the parts below.
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getSum();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.sum");
					}
				},
				new TimeSeriesProducer("CICALTO", false) {
					// getCICALTO and the other counters are widened to double by the return, with
					// no scaling applied.
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getCICALTO();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.cicalto");
					}
				},
				new TimeSeriesProducer("CICALFROM", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getCICALFROM();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.cicalfrom");
					}
				},
				new TimeSeriesProducer("CMIMETO", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getCMIMETO();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.cmimeto");
					}
				},
				new TimeSeriesProducer("CMIMEFROM", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getCMIMEFROM();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.cmimefrom");
					}
				},
				new TimeSeriesProducer("MDSTO", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMDSTO();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.mdsto");
					}
				},
				new TimeSeriesProducer("MDSFROM", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMDSFROM();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.mdsfrom");
					}
				},
				new TimeSeriesProducer("OTASYNCTO", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getOTASYNCTO();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.otasyncto");
					}
				},
				new TimeSeriesProducer("OTASYNCFROM", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getOTASYNCFROM();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.otasyncfrom");
					}
				},
				new TimeSeriesProducer("MISCTO", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMISCTO();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.miscto");
					}
				},
				new TimeSeriesProducer("MISCFROM", false) {
					@Override
					protected double getValue(BESUserStatsDBBean bean) {
						return bean.getMISCFROM();
					}
					
					@Override
					public String getLabel(int languageType) {
						return LanguageService.getString(languageType, "detail.user.traffic.miscfrom");
					}
				},
		};
	}

	/**
	 * Fixed identifier string; it differs from the one BESUserMsgsChartData returns.
	 */
	public String getProducerId() {
		return "BESUserTrafficChartData DatasetProducer";
	}
}
