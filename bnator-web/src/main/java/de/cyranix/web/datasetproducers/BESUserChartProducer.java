/*
 * Base for line-chart producers of daily per-user BES statistics; each subclass supplies its
 * series through getTimeSeriesProducer. produceDataset reads the user, window, billing-month start
 * day and flags from the parameter map. It creates a series for every enabled TimeSeriesProducer,
 * fetches and sorts the user's daily stats, and plots each value minus a baseline record. In
 * relative mode the baseline moves forward at each billing-month boundary, so counters restart
 * every billing month. Exceptions are logged, and the partly built collection is returned.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.services.bes.BESService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public abstract class BESUserChartProducer implements DatasetProducer, Serializable {

	private static final long serialVersionUID = 2305259570229552819L;
	private final Logger logger = Logger.getLogger(BESUserChartProducer.class);
    private final ServiceRegistry serviceRegistry;
	
    /**
     * Describes one series: the parameter key that toggles it, whether it is shown when that key
     * is absent, its localized label, and how its value is read from a stats record.
     */
    protected abstract class TimeSeriesProducer {
    	private String parameter;
    	private boolean defaultEnabled;
    	protected TimeSeriesProducer(String parameter, boolean defaultEnabled) {
    		this.parameter = parameter;
    		this.defaultEnabled = defaultEnabled;
    	}
    	
    	public boolean isDefaultEnabled() {
    		return defaultEnabled;
    	}
    	public String getParameter() {
    		return parameter;
    	}
    	
    	protected abstract String getLabel(int languageType);
    	protected abstract double getValue(BESUserStatsDBBean bean);
    }
    /** Creates a new instance of BESUserChartProducer. */
    public BESUserChartProducer(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }
    
    public Object produceDataset(Map params) throws DatasetProduceException {
        BESService besService = serviceRegistry.getService(BESService.class);
        TimeSeriesCollection dataSet = new TimeSeriesCollection();
        
        try {
            BESUserDBBean.Id besUserId = (BESUserDBBean.Id) params.get("BESUserId");
            GregorianCalendar start = (GregorianCalendar) params.get("Start");
            GregorianCalendar end = (GregorianCalendar) params.get("End");
            // monthStartingDay and LanguageType have no defaults. A missing one fails on unboxing,
            // and an empty collection is returned.
            int monthStartingDay = (Integer) params.get("monthStartingDay");
            int languageType = (Integer) params.get("LanguageType");
            
            boolean isAbsolut = params.get("Absolut") != null ? (Boolean) params.get("Absolut") : false;
            
            TimeSeriesProducer[] timeSeriesProducer = getTimeSeriesProducer();
            Map<TimeSeriesProducer, TimeSeries> timeSeriess = new HashMap<TimeSeriesProducer, TimeSeries>();
            for (TimeSeriesProducer producer : timeSeriesProducer) {
                // An explicit Boolean under the producer's key overrides its default. Disabled
                // producers get no map entry and are skipped for every record.
                boolean isProducer = params.get(producer.getParameter()) != null ? (Boolean) params.get(producer.getParameter()) : producer.isDefaultEnabled();
                if(isProducer){
                    TimeSeries timeSeries = new TimeSeries(producer.getLabel(languageType), Day.class);
                    timeSeriess.put(producer, timeSeries);
                }
            }
            BESUserStatsDBBean[] userStats = besService.getDailyBESUserStats(besUserId, start, end);
            // Records are sorted by insert time in place, because the billing-month reset takes
            // the preceding array element as the new baseline.
            Arrays.sort(userStats, new Comparator<BESUserStatsDBBean>() {
                public int compare(BESUserStatsDBBean o1, BESUserStatsDBBean o2) {
                    return o1.getInsertTime().compareTo(o2.getInsertTime());
                }
            });
            
            BESUserStatsDBBean startStats;
            // Relative mode starts from the last daily record before the window. If there is none,
            // it falls back to the first record inside the window, and then to a fresh bean
            // stamped with the start time. Absolute mode always subtracts a fresh bean stamped
            // with the start.
            if(!isAbsolut) {
            	startStats = besService.getLastDailyBESUserStatsBefore(besUserId, start);
            	if(startStats == null) {
            		if (userStats.length > 0) {
            			startStats = userStats[0];
            		} else {
            			startStats = new BESUserStatsDBBean();
            			startStats.setInsertTime(start.getTime());
            		}
            	}
            } else {
            	startStats = new BESUserStatsDBBean();
            	startStats.setInsertTime(start.getTime());
            }
            
            int lastBillingMonth = getBillingMonth(startStats.getInsertTime(), monthStartingDay);
            for (int i = 0; i < userStats.length; i++) {
            	BESUserStatsDBBean bean = userStats[i];
            	
            	Day day = new Day(bean.getInsertTime());
            	int currentBillingMonth = getBillingMonth(bean.getInsertTime(), monthStartingDay);
            	
            	// When the billing month changes, the previous record becomes the baseline. With
            	// monthStartingDay 15, a February-billing baseline of 90, and values 100 (14 Mar),
            	// 120 (15 Mar) and 150 (16 Mar), the points are 10, then 20 and 50 against 100. A
            	// monthStartingDay of 0 disables the reset.
            	if(!isAbsolut && i > 0 && monthStartingDay != 0 && lastBillingMonth != currentBillingMonth) {
            		startStats = userStats[i-1];
            		lastBillingMonth = currentBillingMonth;
            	}
            	
            	for (Map.Entry<TimeSeriesProducer, TimeSeries> entry : timeSeriess.entrySet()) {
            		entry.getValue().addOrUpdate(day, entry.getKey().getValue(bean) - entry.getKey().getValue(startStats));
                }
			}
            
            // Series are added in the producer array's order rather than the HashMap's iteration
            // order, so the chart's series order stays stable.
            for (TimeSeriesProducer producer : timeSeriesProducer) {
            	TimeSeries timeSeries = timeSeriess.get(producer);
            	if( timeSeries != null ){
            		dataSet.addSeries(timeSeries);
            	}
            }
            
            dataSet.setDomainIsPointsInTime(true);
            
        } catch(Exception e) {
            logger.error("BESUserTrafficChartData can not produce Dataset " + e.getMessage(), e);
        }
        
        return dataSet;

    }
    
    protected abstract TimeSeriesProducer[] getTimeSeriesProducer();
    
    /**
     * Return <code>true</code>, if the whole diagramm should be produce
     * again
     */
    public boolean hasExpired(Map params, Date since) {
		/* simply return true, all controls and populations
		 * should be produced */
        return true;
    }
    
    /**
     * Shifts the date back by monthStartingDay minus one days and returns the 0-based Calendar
     * month, so each billing month begins on that day. With 15, 14 March maps to February and 15
     * March to March. A value of 1 gives the plain calendar month.
     */
    private int getBillingMonth(Date time, int monthStartingDay) {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(time);
    	calendar.add(Calendar.DAY_OF_MONTH, -monthStartingDay + 1);
    	return calendar.get(Calendar.MONTH);
    	
    }
}
