/*
 * Builds a category dataset for a bar chart of daily BES server message counts, with one bar per
 * enabled message kind per day. The cewolf parameter map supplies the time window, the message
 * kinds and the baseline mode. Daily archived server stats for that window come from the
 * BESService held in the service registry. Each record after the first becomes a bar computed from
 * its difference to the record before it. Any exception while reading parameters or stats is
 * logged, and the dataset built so far is returned.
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
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Day;

/**
 * Creates a new {@link DatasetProducer} Class, that can produce
 * a dataset for a jfreechart bar chart
 * 
 */
public class BESServerMonthMsgBarChartData implements DatasetProducer, Serializable {

	private static final long serialVersionUID = 3257289145046021169L;
	private final Logger logger = Logger.getLogger(BESServerMonthMsgBarChartData.class);
    private final ServiceRegistry serviceRegistry;
	
    /** Creates a new instance of BESServerMonthMsgBarChartData. */
    public BESServerMonthMsgBarChartData(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }
    
    public Object produceDataset(Map params) throws DatasetProduceException {
        BESService besService = serviceRegistry.getService(BESService.class);
        DefaultCategoryDataset dataSet = new DefaultCategoryDataset();
        
        try {
            Long besServerId = (Long) params.get("BESServerId");
            Long besSqlServerId = (Long) params.get("BESSqlServerId");
            GregorianCalendar start = (GregorianCalendar) params.get("Start");
            GregorianCalendar end = (GregorianCalendar) params.get("End");
            // LanguageType has no default, so a missing value fails on unboxing and the catch
            // below returns an empty dataset.
            int languageType = (Integer) params.get("LanguageType");
            
            // Without an End, the window ends at the last millisecond of today. Without a Start,
            // it begins at midnight fourteen days earlier, so the default window covers fifteen
            // calendar days.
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
            	start.add(Calendar.DAY_OF_MONTH, -14);
            }
            // Only Forwarded and Sent bars are on by default. Filtered, Expired and Failed appear
            // only when their flag is passed as true.
            boolean isAbsolut = params.get("Absolut") != null ? (Boolean) params.get("Absolut") : false;
            boolean isForwarded = params.get("Forwarded") != null ? (Boolean) params.get("Forwarded") : true;
            boolean isSent = params.get("Sent") != null ? (Boolean) params.get("Sent") : true;
            boolean isFiltered = params.get("Filtered") != null ? (Boolean) params.get("Filtered") : false;
            boolean isExpired = params.get("Expired") != null ? (Boolean) params.get("Expired") : false;
            boolean isFailed = params.get("Failed") != null ? (Boolean) params.get("Failed") : false;
            
            long lastForwardValue = 0;
            long lastSentValue = 0;
            long lastFilteredValue = 0;
            long lastExpiredValue = 0;
            long lastFailedValue = 0;
            long startForwardValue = 0;
            long startSentValue = 0;
            long startFilteredValue = 0;
            long startExpiredValue = 0;
            long startFailedValue = 0;
            ArchivedBESServerStatsDBBean[] serverStats = besService.getDailyBESServerStats(besServerId, besSqlServerId, start, end);
            for (int i = 0; i < serverStats.length; i++) {
            	ArchivedBESServerStatsDBBean bean = serverStats[i];
            	
            	// In absolute mode the first record's counters are kept and added back into every
            	// bar. Otherwise the start values stay 0.
            	if(i == 0 && isAbsolut) {
            		startForwardValue = bean.getMsgsForwarded();
            		startSentValue = bean.getMsgsSent();
            		startFilteredValue = bean.getMsgsFiltered();
            		startExpiredValue = bean.getMsgsExpired();
            		startFailedValue = bean.getMsgsFailed();
            	}
            	
            	Day day = new Day(bean.getInsertTime().getTime());
            	// The first record yields no bar and only serves as the predecessor of the second.
            	// Each bar is current minus previous plus start: with forwarded 100 and then 130,
            	// the second day's bar is 30, or 130 in absolute mode.
            	if(i > 0) {
            		lastForwardValue = serverStats[i-1].getMsgsForwarded();
            		lastSentValue = serverStats[i-1].getMsgsSent();
            		lastFilteredValue = serverStats[i-1].getMsgsFiltered();
            		lastExpiredValue = serverStats[i-1].getMsgsExpired();
            		lastFailedValue = serverStats[i-1].getMsgsFailed();
            		
	            	// The category label is the day of month and the month, so day 5 of month 3
	            	// becomes "5.3.". Records whose labels match share one category, and a later
	            	// addValue overwrites the earlier bar.
	            	String dayString = new Integer(day.getDayOfMonth()).toString() + "." + new Integer(day.getMonth()).toString() + ".";
	            	
            		//add the values to the diagramm
            		if(isForwarded)	dataSet.addValue(bean.getMsgsForwarded()-lastForwardValue+startForwardValue, LanguageService.getString(languageType, "bes.charts.msg.forwarded"), dayString);
            		if(isSent) dataSet.addValue(bean.getMsgsSent()-lastSentValue+startSentValue, LanguageService.getString(languageType, "bes.charts.msg.sent"), dayString);
            		if(isFiltered) dataSet.addValue(bean.getMsgsFiltered()-lastFilteredValue+startFilteredValue, LanguageService.getString(languageType, "bes.charts.msg.filtered"), dayString);
	            	if(isExpired) dataSet.addValue(bean.getMsgsExpired()-lastExpiredValue+startExpiredValue, LanguageService.getString(languageType, "bes.charts.msg.expired"), dayString);
	            	if(isFailed) dataSet.addValue(bean.getMsgsFailed()-lastFailedValue+startFailedValue, LanguageService.getString(languageType, "bes.charts.msg.failed"), dayString);
            	}
			}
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
