/*
 * Builds per-minute memory charts for one host as a cewolf DatasetProducer: committed memory
 * scaled to a readable unit, and pages per second. The data comes from MemoryUsageDBBean rows that
 * PerformanceService returns for a date window. The window is resolved from Start, End or Day in
 * the same way as in the disk performance producer, and each series is added only when its flag is
 * true or absent.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.MemoryUsageDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.host.PerformanceServiceException;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class HostMemoryUsageChartProducer implements DatasetProducer, Serializable {

	private static final long serialVersionUID = -5181708548193501205L;
	
	private final Logger logger = Logger.getLogger(HostMemoryUsageChartProducer.class);
	private ServiceRegistry registry;

	public HostMemoryUsageChartProducer(ServiceRegistry registry) {
		this.registry = registry;
	}

	public Object produceDataset(Map params) throws DatasetProduceException {
		TimeSeriesCollection dataSet = new TimeSeriesCollection();
		// Divisor for committed bytes; it starts at 1024 and becomes 1024*1024 when the first
		// sample is large.
		int committedBytesFactor = 1024;
		try {
			PerformanceService performanceService = registry.getService(PerformanceService.class);
			Long hostId = (Long)params.get("hostid");
			GregorianCalendar day = (GregorianCalendar)params.get("Day");
			int languageType = (Integer)params.get("LanguageType");
			// The parameter key is spelled commitedbytes, and a caller must use that spelling for
			// the flag to be found.
			boolean isCommittedBytes = params.get("commitedbytes")!=null ? (Boolean)params.get("commitedbytes") : true;
			boolean isPagesPerSecond = params.get("pagespersecond")!=null ? (Boolean)params.get("pagespersecond") : true;
			if (day==null) {
				day = new GregorianCalendar();
			}
			GregorianCalendar start = (GregorianCalendar) day.clone();
			if ((GregorianCalendar)params.get("Start")!=null) {
				start = (GregorianCalendar)((GregorianCalendar)params.get("Start")).clone();
			}
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 1);
			GregorianCalendar end = (GregorianCalendar) start.clone();
			if ((GregorianCalendar)params.get("End")!=null) {
				end = (GregorianCalendar)((GregorianCalendar)params.get("End")).clone();
			}
			// Adding a day makes the range cover the whole start day when no End is given, for
			// example 5 March 00:00:00.001 to 6 March 00:00:00.001.
			end.add(Calendar.DATE, 1);
			
	    	MemoryUsageDBBean[] memoryUsage = performanceService.getMemoryUsagesByHostId(hostId,start,end);
		
			TimeSeries committedBytes = new TimeSeries(LanguageService.getString(languageType, "charts.performance.commitedbytes"), Minute.class);
			TimeSeries pagesPerSecond = new TimeSeries(LanguageService.getString(languageType, "charts.performance.pagespersecond"), Minute.class);
			
			// Only the first sample picks the unit, and that unit applies to every row. A first
			// value of 3221225472 gives a factor of 1048576 and plots 3072, while 500000 keeps
			// 1024 and plots about 488. An empty result keeps 1024 and yields empty series.
			if (memoryUsage.length>0 && memoryUsage[0].getCommittedBytes()>(1024*1024))
				committedBytesFactor*=1024;
			
			for (int i = 0; i < memoryUsage.length; i++) {
				MemoryUsageDBBean bean = memoryUsage[i];
				// Samples sharing a minute keep the last value.
				Minute minute = new Minute(bean.getTimeStamp().getTime());
				committedBytes.addOrUpdate(minute, bean.getCommittedBytes()/committedBytesFactor);
				pagesPerSecond.addOrUpdate(minute, bean.getPagesPerSecond());
			}
			// Both series are always filled; the flags only choose which of them reach the
			// collection.
			if (isCommittedBytes)
				dataSet.addSeries(committedBytes);
			
			if (isPagesPerSecond)
				dataSet.addSeries(pagesPerSecond);
			
		}
		catch (PerformanceServiceException e) {
			// On a service failure the collection is returned without series, since series are
			// added only after the loop.
			logger.error("HostMemoryUsageChartProducer can not produce Dataset " + e.getMessage(), e);
		}			
		return dataSet;
	}

	public boolean hasExpired(Map params, Date time) {
		return false;
	}


	public String getProducerId() {
		return "HostMemoryUsageChartProducer";
	}

}
