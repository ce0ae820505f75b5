/*
 * Builds a time-series collection for a line chart of daily BES user counts: total users, pending
 * users and users without PIN. The window and flags come from the cewolf parameter map, and daily
 * archived server stats are fetched through the BESService. All three series are filled for each
 * record, and only the enabled ones are added. Errors are logged, and the collection built so far
 * is returned.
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
public class BESUserCountChartData implements DatasetProducer, Serializable {

	private static final long serialVersionUID = 3258689927138261045L;
	private final Logger logger = Logger.getLogger(BESUserCountChartData.class);
    private final ServiceRegistry serviceRegistry;
	
    /** Creates a new instance of BESUserCountChartData. */
    public BESUserCountChartData(ServiceRegistry serviceRegistry) {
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
            // begins at midnight 31 days earlier.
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
            
            // Absolute values are the default here, unlike in the message charts. Every series is
            // shown unless its flag is passed as false.
            boolean isAbsolut = params.get("Absolut") != null ? (Boolean) params.get("Absolut") : true;
            boolean isUserCount = params.get("UserCount") != null ? (Boolean) params.get("UserCount") : true;
            boolean isPendingUsers = params.get("PendingUsers") != null ? (Boolean) params.get("PendingUsers") : true;
            boolean isWithoutPINUsers = params.get("WithoutPINUsers") != null ? (Boolean) params.get("WithoutPINUsers") : true;
            
            TimeSeries userCount = new TimeSeries(LanguageService.getString(languageType, "bes.charts.users.count"), Day.class);
            TimeSeries pendingUsers = new TimeSeries(LanguageService.getString(languageType, "bes.charts.users.pending"), Day.class);
            TimeSeries withoutPINUsers = new TimeSeries(LanguageService.getString(languageType, "bes.charts.users.withoutpin"), Day.class);
            
            long startUserCount = 0;
            long startPendingUsers = 0;
            long startWithoutPINUsers = 0;
            ArchivedBESServerStatsDBBean[] serverStats = besService.getDailyBESServerStats(besServerId, besSqlServerId, start, end);
            for (int i = 0; i < serverStats.length; i++) {
            	ArchivedBESServerStatsDBBean bean = serverStats[i];
            	
            	// In relative mode the first record is the baseline, so user counts 40, 42, 45
            	// plot as 0, 2, 5. Absolute mode plots the stored counts.
            	if(i == 0 && !isAbsolut) {
            		startUserCount = bean.getUserCount();
            		startPendingUsers = bean.getPendingUsers();
            		startWithoutPINUsers = bean.getWithoutPINUsers();
            	}
            	
            	// Day keys put each record on its insert day. A second record for the same day
            	// replaces the first through addOrUpdate.
            	Day day = new Day(bean.getInsertTime().getTime());
            	//add the values to the diagramm
            	userCount.addOrUpdate(day, bean.getUserCount()-startUserCount);
            	pendingUsers.addOrUpdate(day, bean.getPendingUsers()-startPendingUsers);
            	withoutPINUsers.addOrUpdate(day, bean.getWithoutPINUsers()-startWithoutPINUsers);
			}
            //add the series to the dataset
            if(isUserCount) dataSet.addSeries(userCount);
            if(isPendingUsers) dataSet.addSeries(pendingUsers);
            if(isWithoutPINUsers) dataSet.addSeries(withoutPINUsers);
            
            dataSet.setDomainIsPointsInTime(true);
            
        } catch(Exception e) {
            logger.error("BESUserCountChartData can not produce Dataset " + e.getMessage(), e);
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
        return "BESUserCountChartData DatasetProducer";
    }

}
