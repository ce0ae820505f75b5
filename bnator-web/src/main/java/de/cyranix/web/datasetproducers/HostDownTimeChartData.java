/*
 * Produces a single 0/1 step series that shows when a host was down within a requested window, as
 * a cewolf DatasetProducer. The window's start and end are first pinned at 0. Each DowntimeBean
 * from HostService then adds a rising and a falling edge, clipped to the window when the downtime
 * began before it, ends after it or is still open.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.DowntimeBean;
import de.cyranix.services.LanguageService;
import de.cyranix.services.host.HostService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Provides the Data for the host downtime graph
 * 
 */

public class HostDownTimeChartData implements DatasetProducer, Serializable {
	private static final long serialVersionUID = 1L;
	
    private final Logger logger = Logger.getLogger(HostDownTimeChartData.class);

    private final ServiceRegistry serviceRegistry;

    public HostDownTimeChartData(ServiceRegistry serviceRegistry){
        this.serviceRegistry = serviceRegistry;
    }

    @SuppressWarnings("unchecked")
	public Object produceDataset(Map params) throws DatasetProduceException {
        HostService hostService = serviceRegistry.getService(HostService.class);
        TimeSeriesCollection dataSet = new TimeSeriesCollection();

        try{
            Long hostId = (Long) params.get("HostId");
            GregorianCalendar start = (GregorianCalendar) params.get("Start");
            GregorianCalendar end = (GregorianCalendar) params.get("End");
            int languageType = (Integer) params.get("LanguageType");

            //Initialize the series "Down Times"
            TimeSeries downTimesSeries = new TimeSeries(LanguageService.getString(languageType, "detail.downtimes"), Second.class);
            //Add Point for start date to the series "down times"
            
            Second startChartSecond = new Second(start.getTime(), start.getTimeZone());
            // Baseline points at the window edges fix the x range and keep the line at 0 when no
            // downtime is found; later addOrUpdate calls for the same second overwrite them.
            downTimesSeries.addOrUpdate(startChartSecond, 0.0);

            //Add Point for end date to the series "down times"
            Second endChartSecond = new Second(end.getTime(), end.getTimeZone());
            downTimesSeries.addOrUpdate(endChartSecond, 0.0);

            DowntimeBean[] downtimes = hostService.getDowntimes(hostId, start, end);
            // Beans are applied in the order getDowntimes returns them, so where two downtimes
            // touch, the later bean's points overwrite the earlier one's at shared seconds.
            for (int i = 0; i < downtimes.length; i++) {
                DowntimeBean bean = downtimes[i];

                //Add Point for start time of downtime
                if (bean.getStart().before(start)) {
                	downTimesSeries.addOrUpdate(startChartSecond, 1.0);
                } else {
                    // The 0 placed one second earlier keeps the line from sloping up out of the
                    // previous point. Example: a downtime from 10:00:00 to 10:05:00 yields
                    // 09:59:59 = 0, 10:00:00 = 1, 10:05:00 = 1 and 10:05:01 = 0.
                    GregorianCalendar beforeStart = (GregorianCalendar) bean.getStart().clone();
                    beforeStart.add(Calendar.SECOND, -1);
                    Second beforeStartSecond = new Second(beforeStart.getTime(), start.getTimeZone());
                    Second startSecond = new Second(bean.getStart().getTime(), start.getTimeZone());
                    downTimesSeries.addOrUpdate(beforeStartSecond, 0.0);
                    downTimesSeries.addOrUpdate(startSecond, 1.0);
                }

                //Add Point for end time of downtime
                if (bean.getEnd() == null || bean.getEnd().after(end)) {
                    downTimesSeries.addOrUpdate(endChartSecond, 1.0);
                } else {
                    GregorianCalendar afterEnd = (GregorianCalendar) bean.getEnd().clone();
                    afterEnd.add(Calendar.SECOND, 1);
                    Second afterEndSecond = new Second(afterEnd.getTime(), end.getTimeZone());
                    Second endSecond = new Second(bean.getEnd().getTime(), end.getTimeZone());
                    downTimesSeries.addOrUpdate(endSecond, 1.0);
                    downTimesSeries.addOrUpdate(afterEndSecond, 0.0);
                }
            }
            dataSet.addSeries(downTimesSeries);
            dataSet.setDomainIsPointsInTime(true);

        }catch(Exception e){
            logger.error("can not produce Dataset " + e.getMessage(), e);
        }
        return dataSet;
    }

    /**
     * Always reports the dataset as expired, unlike the performance producers here.
     */
    public boolean hasExpired(Map params, Date since) {
        return true;
    }

    public String getProducerId() {
        return "HostDownTimeChartData DatasetProducer";
    }
}
