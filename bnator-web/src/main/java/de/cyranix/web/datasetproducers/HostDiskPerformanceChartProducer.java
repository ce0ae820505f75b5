/*
 * Builds a JFreeChart TimeSeriesCollection of per-minute disk performance for one host, as a
 * cewolf DatasetProducer. It resolves a date window from the request parameters and fetches
 * DiskPerformanceDBBean rows for that window from PerformanceService. It then plots either disk
 * time and average queue length for one named disk, or disk time alone for every disk found, with
 * one series per disk.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.DiskPerformanceDBBean;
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

public class HostDiskPerformanceChartProducer implements DatasetProducer, Serializable {

	private static final long serialVersionUID = 5443383893439231513L;
	private final Logger logger = Logger.getLogger(HostDiskPerformanceChartProducer.class);
	private ServiceRegistry registry;
	
	public HostDiskPerformanceChartProducer(ServiceRegistry registry) {
		this.registry = registry;
	}
	
	/**
	 * LanguageType must be present, since unboxing a missing value throws; disktime and
	 * avgqueuelength default to true when absent. Only PerformanceServiceException is caught, and
	 * the collection then comes back without series, because series are added only after all rows
	 * are read.
	 */
	public Object produceDataset(Map params) throws DatasetProduceException {
		TimeSeriesCollection dataSet = new TimeSeriesCollection();
		try {
			PerformanceService performanceService = registry.getService(PerformanceService.class);
			Long hostId = (Long)params.get("hostid");
			String diskName = (String)params.get("diskname");
			GregorianCalendar day = (GregorianCalendar)params.get("Day");
			int languageType = (Integer)params.get("LanguageType");
			boolean isDiskTime = params.get("disktime")!=null ? (Boolean)params.get("disktime") : true;
			boolean isAvgQueueLength = params.get("avgqueuelength")!=null ? (Boolean)params.get("avgqueuelength") : true;
			if (day==null) {
				day = new GregorianCalendar();
			}
			// The window starts from Start when it is given, else from Day, else from today, and
			// is moved to 00:00:00.001 of that date. Example: a Start of 5 March 14:30 gives 5
			// March 00:00:00.001.
			GregorianCalendar start = (GregorianCalendar) day.clone();
			if ((GregorianCalendar)params.get("Start")!=null) {
				start = (GregorianCalendar)((GregorianCalendar)params.get("Start")).clone();
			}
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 1);
			// End defaults to the truncated start and is not truncated itself; one day is added in
			// both cases. With no End, the window above runs to 6 March 00:00:00.001, while an End
			// of 7 March 09:15 makes it run to 8 March 09:15.
			GregorianCalendar end = (GregorianCalendar) start.clone();
			if ((GregorianCalendar)params.get("End")!=null) {
				end = (GregorianCalendar)((GregorianCalendar)params.get("End")).clone();
			}
			end.add(Calendar.DATE, 1);
			
			long lastDiskTime = 0;
			long lastAvgQueueLength = 0;
		 	DiskPerformanceDBBean[] diskPerformance = performanceService.getDiskPerformancesByHostId(hostId,start,end);
			if (diskName!=null) {
				TimeSeries diskTime = new TimeSeries(LanguageService.getString(languageType, "charts.performance.disktime"), Minute.class);
				TimeSeries avgQueueLength = new TimeSeries(LanguageService.getString(languageType, "charts.performance.avgqueuelength"), Minute.class);
				
				for (int i = 0; i < diskPerformance.length; i++) {
					DiskPerformanceDBBean bean = diskPerformance[i];
					// Samples in the same minute replace each other, so the last one is kept.
					Minute minute = new Minute(bean.getTimeStamp().getTime());
					// Disk names are matched case-insensitively, and rows for other disks are
					// skipped.
					if (diskName.equalsIgnoreCase(bean.getDiskName())) {
						diskTime.addOrUpdate(minute, bean.getDiskTime()-lastDiskTime);
						avgQueueLength.addOrUpdate(minute, bean.getAvgDiskQueueLength()-lastAvgQueueLength);
					}
				}
				
				// Both series are filled regardless of the flags, which only decide which series
				// are added to the collection.
				if (isDiskTime)
					dataSet.addSeries(diskTime);
				
				if (isAvgQueueLength)
					dataSet.addSeries(avgQueueLength);
			}
			else {
				// Gives each distinct disk name an index in the order the rows first mention it,
				// so the series order follows first appearance; for example, rows C:, D:, C: map
				// C: to 0 and D: to 1.
				HashMap<String, Integer> diskNameMap = new HashMap<String, Integer>();
				int counter = 0;
				for (int i = 0; i < diskPerformance.length; i++) {
					DiskPerformanceDBBean bean = diskPerformance[i];
					if (!diskNameMap.containsKey(bean.getDiskName())) {
						diskNameMap.put(bean.getDiskName(), new Integer(counter++));
					}
				}
				
				TimeSeries[] diskTimeArray = new TimeSeries[diskNameMap.size()];
				Iterator<String> iter = diskNameMap.keySet().iterator();
				while(iter.hasNext()) {
					String element = iter.next();
					// Series are named by the raw disk name, not a localized label, and the
					// disktime and avgqueuelength flags are not consulted in this branch.
					diskTimeArray[diskNameMap.get(element)] = new TimeSeries(element, Minute.class);
				}
				
				for (int i = 0; i < diskPerformance.length; i++) {
					DiskPerformanceDBBean bean = diskPerformance[i];
					Minute minute = new Minute(bean.getTimeStamp().getTime());
					int index = diskNameMap.get(bean.getDiskName());
					diskTimeArray[index].addOrUpdate(minute, bean.getDiskTime());
				}
				
				for (int i = 0; i < diskTimeArray.length; i++) {
					dataSet.addSeries(diskTimeArray[i]);
				}
			}
		}
		catch (PerformanceServiceException e) {
			logger.error("HostDiskPerformanceChartProducer can not produce Dataset " + e.getMessage(), e);
		}			
		return dataSet;
	}
	

	/**
	 * Never reports the dataset as expired.
	 */
	public boolean hasExpired(Map params, Date time) {
		return false;
	}


	public String getProducerId() {
		return "HostDiskPerformanceChartProducer";
	}

}
