/*
 * Builds a time-series collection for a line chart of daily BES server message counters over a
 * date window. Parameters from the cewolf map select the window, the baseline mode and which of
 * five series are shown. Daily archived stats come from the BESService in the service registry.
 * All five series are filled for every record, and only the enabled ones are added to the returned
 * collection. Exceptions are logged, and the partly built collection is returned.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.ArchivedBESServerStatsDBBean;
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
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Creates a new {@link DatasetProducer} Class, that can produce
 * a dataset for a jfreechart line chart
 * 
 */
public class BESServerMonthMsgChartData implements DatasetProducer, Serializable {

	private static final long serialVersionUID = 3257289145046021169L;
	private final Logger logger = Logger.getLogger(BESServerMonthMsgChartData.class);
    private final ServiceRegistry serviceRegistry;
	
    /** Creates a new instance of BESServerMonthMsgChartData. */
    public BESServerMonthMsgChartData(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }
    
    public Object produceDataset(Map params) throws DatasetProduceException {
        BESService besService = serviceRegistry.getService(BESService.class);
        TimeSeriesCollection dataSet = new TimeSeriesCollection();
        
        try {
            Long besServerId = (Long) params.get("BESServerId");
            Long besSqlServerId = (Long) params.get("BESSqlServerId");
            GregorianCalendar start = (GregorianCalendar) params.get("Start");
            GregorianCalendar end = (GregorianCalendar) params.get("End");
            int languageType = (Integer) params.get("LanguageType");
            
            // Without an End, the window ends at today's last millisecond. Without a Start, it
            // begins at midnight 31 days earlier, which covers 32 calendar days.
            if(end == null) {
            	end = new GregorianCalendar();
            	end.set(Calendar.HOUR_OF_DAY, 23);
            	end.set(Calendar.MINUTE, 59);
            	end.set(Calendar.SECOND, 59);
            	end.set(Calendar.MILLISECOND, 999);
            }
            if(start == null) {
            	start = new GregorianCalendar();
            	start.set(Calendar.HOUR_OF_DAY, 0);
            	start.set(Calendar.MINUTE, 0);
            	start.set(Calendar.SECOND, 0);
            	start.set(Calendar.MILLISECOND, 000);
            	start.add(Calendar.DAY_OF_MONTH, -31);
            }
            
            // Every series is on by default here. Unlike the message bar chart, the first record
            // is subtracted when Absolut is false, not when it is true.
            boolean isAbsolut = params.get("Absolut") != null ? (Boolean) params.get("Absolut") : false;
            boolean isForwarded = params.get("Forwarded") != null ? (Boolean) params.get("Forwarded") : true;
            boolean isSent = params.get("Sent") != null ? (Boolean) params.get("Sent") : true;
            boolean isFiltered = params.get("Filtered") != null ? (Boolean) params.get("Filtered") : true;
            boolean isExpired = params.get("Expired") != null ? (Boolean) params.get("Expired") : true;
            boolean isFailed = params.get("Failed") != null ? (Boolean) params.get("Failed") : true;
            
            // Series are keyed by Day, so each record is placed on the calendar day of its insert
            // time.
            TimeSeries forwarded = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.forwarded"), Day.class);
            TimeSeries sent = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.sent"), Day.class);
            TimeSeries filtered = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.filtered"), Day.class);
            TimeSeries expired = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.expired"), Day.class);
            TimeSeries failed = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.failed"), Day.class);
            
            long startForwardValue = 0;
            long startSentValue = 0;
            long startFilteredValue = 0;
            long startExpiredValue = 0;
            long startFailedValue = 0;
            ArchivedBESServerStatsDBBean[] serverStats = besService.getDailyBESServerStats(besServerId, besSqlServerId, start, end);
            for (int i = 0; i < serverStats.length; i++) {
            	ArchivedBESServerStatsDBBean bean = serverStats[i];
            	
            	// Relative mode takes the first record's counters as the baseline, so the first
            	// point is 0 and later points show growth: forwarded 100, 130, 170 plots 0, 30,
            	// 70. In absolute mode the start values stay 0 and raw counters are plotted.
            	if(i == 0 && !isAbsolut) {
            		startForwardValue = bean.getMsgsForwarded();
            		startSentValue = bean.getMsgsSent();
            		startFilteredValue = bean.getMsgsFiltered();
            		startExpiredValue = bean.getMsgsExpired();
            		startFailedValue = bean.getMsgsFailed();
            	}
            	
            	Day day = new Day(bean.getInsertTime().getTime());
            	//add the values to the diagramm
            	forwarded.addOrUpdate(day, bean.getMsgsForwarded()-startForwardValue);
            	sent.addOrUpdate(day, bean.getMsgsSent()-startSentValue);
            	filtered.addOrUpdate(day, bean.getMsgsFiltered()-startFilteredValue);
            	expired.addOrUpdate(day, bean.getMsgsExpired()-startExpiredValue);
            	failed.addOrUpdate(day, bean.getMsgsFailed()-startFailedValue);
			}
            //add the series to the dataset
            if(isForwarded) dataSet.addSeries(forwarded);
            if(isSent) dataSet.addSeries(sent);
            if(isFiltered) dataSet.addSeries(filtered);
            if(isExpired) dataSet.addSeries(expired);
            if(isFailed) dataSet.addSeries(failed);
            
            // Flags the domain as points in time rather than periods for the chart's x values.
            dataSet.setDomainIsPointsInTime(true);
            
        } catch(Exception e) {
            logger.error("BESServerMonthMsgChartData can not produce Dataset " + e.getMessage(), e);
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
        return "BESServerMonthMsgChartData DatasetProducer";
    }

}
