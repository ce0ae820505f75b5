/*
 * Builds a BESReportsBean for one server. It reads the months that have stats, sorts them and
 * derives the monthly and annual report labels from them. It then adds the date span of the daily
 * snapshots, converted in the time zone given at construction. A failure to read snapshots is
 * logged and only leaves the dates unset.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BESSnapshotDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.utils.TimesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BESReportsCreator {
	private final Log logger = LogFactory.getLog(BESReportsCreator.class);
	
	private final ServiceRegistry serviceRegistry;
	private final BESServerDBBean besServer;
	private final TimeZone timeZone;
	
	public BESReportsCreator(ServiceRegistry serviceRegistry, BESServerDBBean besServer, TimeZone timeZone) {
		this.serviceRegistry = serviceRegistry;
		this.besServer = besServer;
		this.timeZone = timeZone;
	}
	
	
	public BESReportsBean create() {
		BESService besService = serviceRegistry.getService(BESService.class);
        Date[] monthstamps = besService.getAllBESServerStatsMonths(besServer.getBesId(), 
        		besServer.getBesSqlServerId());
		// Sorting ascending is what makes the comparison with the previous month valid, and it
		// makes add(0, …) produce newest-first lists.
		Arrays.sort(monthstamps, new Comparator<Date>() {
			public int compare(Date o1, Date o2) {
				return o1.compareTo(o2);
			}});
        
        List<String> months = new ArrayList<String>();
        List<String> years = new ArrayList<String>();
        // Month and year are taken in the JVM default time zone, not in the timeZone field that is
        // used for the snapshot dates.
        Calendar monthstamp = Calendar.getInstance();
        int lastMonth = -1;
        int lastYear = -1;
        for (int i = 0; i < monthstamps.length; i++) {
			monthstamp.setTime(monthstamps[i]);
			// Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
			int month = monthstamp.get(Calendar.MONTH)+1;
			int year = monthstamp.get(Calendar.YEAR);
			// a monthly report is offered only if the preceding month has stats too
			if (((month-1==lastMonth)&&(lastYear==year))||((month==1)&&(lastMonth==12)&&(lastYear==year-1))) {
				String monthAndYearStr=(month<10?"0":"")+month+"-"+year;
				// Two timestamps in the same month fail the consecutiveness test on the second
				// one. The contains check also guards against duplicates.
				if (!months.contains(monthAndYearStr)) months.add(0, monthAndYearStr);
			}
			String yearStr=Integer.toString(year);
			if (!years.contains(yearStr)) years.add(0, yearStr);
			lastMonth = month;
			lastYear = year;
		}

		BESReportsBean reports = new BESReportsBean();
		reports.setBesServerId(besServer.getId());
		reports.setMonthlyReports(months.toArray(new String[months.size()]));
		reports.setAnnualReports(years.toArray(new String[years.size()]));
		
        try {
        	BESSnapshotDBBean[] snapshots = besService.getDailyBESSnapshots(besServer.getBesSqlServerId(), besServer.getBesId());
        	if (snapshots.length > 0) {
        		// The first array element is used as the first date and the last element as the
        		// last date, in the order the service returns them.
        		reports.setBesSnapshotFirstDate(TimesHelper.getGregorianCalendar(snapshots[0].getDayStamp(), timeZone));
        		reports.setBesSnapshotLastDate(TimesHelper.getGregorianCalendar(snapshots[snapshots.length-1].getDayStamp(), timeZone));
        	}
        } catch (BESServiceException e) {
        	// The month and year lists are still returned; only the snapshot dates stay null.
        	logger.warn("could not get snapshots for BES");
        }
        
        return reports;
	}
}
