/*
 * Builds a one-series time-series collection of pending-message counts within a single day, for a
 * line chart. The requested day becomes a one-day window, and the BES server stats recorded in it
 * are fetched through the BESService. Each record becomes a point at the second of its insert
 * time. Exceptions are logged, and the collection built so far, possibly empty, is returned.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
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
 * Creates a new {@link DatasetProducer} Class, that can produce
 * a dataset for a jfreechart line chart
 * 
 */
public class BESServerPendingMsgChartData implements DatasetProducer, Serializable {

	private static final long serialVersionUID = 3257004337241994545L;
	private final Logger logger = Logger.getLogger(BESServerPendingMsgChartData.class);
    private final ServiceRegistry serviceRegistry;
	
    /** Creates a new instance of BESServerPendingMsgChartData. */
    public BESServerPendingMsgChartData(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }
    
    public Object produceDataset(Map params) throws DatasetProduceException {
        BESService besService = serviceRegistry.getService(BESService.class);
        TimeSeriesCollection dataSet = new TimeSeriesCollection();
        
        try {
            Long besServerId = (Long) params.get("BESServerId");
            Long besSqlServerId = (Long) params.get("BESSqlServerId");
            // Day has no default. If it is missing, clone throws a NullPointerException and an
            // empty collection is returned.
            GregorianCalendar day = (GregorianCalendar) params.get("Day");
            int languageType = (Integer) params.get("LanguageType");
            
            // The window runs from 00:00:00.001 of the given day to the same instant one day
            // later. Cloning leaves the caller's calendar unchanged.
            GregorianCalendar start = (GregorianCalendar) day.clone();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 1);
            GregorianCalendar end = (GregorianCalendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 1);
            
            TimeSeries pending = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.pending"), Second.class);

            BESServerStatsDBBean[] stats = besService.getBESServerStats(besServerId, besSqlServerId, start, end);
            for (int i = 0; i < stats.length; i++) {
            	BESServerStatsDBBean bean = stats[i];
            	
            	// Seconds are built in the requested day's time zone, so the points line up with
            	// the window computed from it. Two records in the same second collapse into one
            	// point, with the later one winning.
            	Second second = new Second(bean.getInsertTime(), day.getTimeZone());
            	pending.addOrUpdate(second, bean.getMsgsPending());
			}
            // The series is added even when no stats were found, so the chart still gets a
            // labelled, empty series.
            dataSet.addSeries(pending);
            
            dataSet.setDomainIsPointsInTime(true);
            
        } catch(Exception e) {
            logger.error("BESServerPendingMsgChartData can not produce Dataset " + e.getMessage(), e);
        }
        
        return dataSet;
    }
    
    /**
     * Return <code>true</code>, if the whole diagramm should be produce
     * again
     */
    public boolean hasExpired(Map params, Date since) {
		/* simply return true, all controls and populations
		 * should be produced */
        return true;
    }
    
    public String getProducerId() {
        return "BESServerPendingMsgChartData DatasetProducer";
    }

}
