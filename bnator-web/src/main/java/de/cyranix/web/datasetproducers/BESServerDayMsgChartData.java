/*
 * Builds a one-day dataset of BES server message counters for cewolf charts, with series for
 * forwarded, sent, filtered, expired and failed messages. produceDataset reads ids, day, language
 * type and optional flags from the parameter map. It then fetches stats samples from midnight to
 * the next midnight, turns the counter totals into points and adds only the flagged series. Each
 * check reports the data as expired, and the tooltip shows the item index.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;
import de.laures.cewolf.tooltips.XYToolTipGenerator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class BESServerDayMsgChartData implements DatasetProducer, Serializable, XYToolTipGenerator {

	private static final long serialVersionUID = 3906081269732685623L;
	private final Logger logger = Logger.getLogger(BESServerDayMsgChartData.class);

    private final ServiceRegistry serviceRegistry;
    
    public BESServerDayMsgChartData(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    public Object produceDataset(Map params) throws DatasetProduceException {

        BESService besService = serviceRegistry.getService(BESService.class);

        try {
            Long besServerId = (Long) params.get("BESServerId");
            Long besSqlServerId= (Long) params.get("BESSqlServerId");
            GregorianCalendar day = (GregorianCalendar) params.get("Day");
            // Casts assume these exact types under these keys; a missing LanguageType fails on
            // unboxing and a missing Day fails on clone, and both reach the catch below.
            int languageType = (Integer) params.get("LanguageType");

            TimeSeriesCollection dataSet = new TimeSeriesCollection();

            // Forwarded and sent are shown unless switched off; absolute, filtered, expired,
            // failed and cumulative are off unless set. The cumulative flag is read from the key
            // Cummulative.
            boolean isAbsolut = params.get("Absolut") != null ? ((Boolean) params.get("Absolut")).booleanValue() : false;
            boolean isForwarded = params.get("Forwarded") != null ? ((Boolean) params.get("Forwarded")).booleanValue() : true;
            boolean isSent = params.get("Sent") != null ? ((Boolean) params.get("Sent")).booleanValue() : true;
            boolean isFiltered = params.get("Filtered") != null ? ((Boolean) params.get("Filtered")).booleanValue() : false;
            boolean isExpired = params.get("Expired") != null ? ((Boolean) params.get("Expired")).booleanValue() : false;
            boolean isFailed = params.get("Failed") != null ? ((Boolean) params.get("Failed")).booleanValue() : false;
            boolean isCumulative = params.get("Cummulative") != null ? ((Boolean) params.get("Cummulative")).booleanValue() : false;

            // Cloned so the caller's calendar in the parameter map stays unchanged.
            GregorianCalendar start = (GregorianCalendar) day.clone();
            start.set(Calendar.HOUR_OF_DAY, 00);
            start.set(Calendar.MINUTE, 00);
            start.set(Calendar.SECOND, 00);
            // Milliseconds are set to 1, so the window opens one millisecond after midnight, and
            // end inherits that offset.
            start.set(Calendar.MILLISECOND, 1);

            GregorianCalendar end = (GregorianCalendar) start.clone();
            // Adding one DATE keeps the wall-clock time, so across a daylight-saving change the
            // window is 23 or 25 hours long.
            end.add(Calendar.DATE, 1);

            TimeSeries forwarded = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.forwarded", new Object[0]), Second.class);
            TimeSeries sent = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.sent", new Object[0]), Second.class);
            TimeSeries filtered = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.filtered", new Object[0]), Second.class);
            TimeSeries expired = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.expired", new Object[0]), Second.class);
            TimeSeries failed = new TimeSeries(LanguageService.getString(languageType, "bes.charts.msg.failed", new Object[0]), Second.class);

            // insert* hold the running sum of deltas, last* hold that sum as of the previous
            // point, and start* hold the first sample's totals in absolute mode and zero
            // otherwise.
            long lastForwardValue = 0;
            long lastSentValue = 0;
            long lastFilteredValue = 0;
            long lastExpiredValue = 0;
            long lastFailedValue = 0;
            long insertForwardValue = 0;
            long insertSentValue = 0;
            long insertFilteredValue = 0;
            long insertExpiredValue = 0;
            long insertFailedValue = 0;
            long startForwardValue = 0;
            long startSentValue = 0;
            long startFilteredValue = 0;
            long startExpiredValue = 0;
            long startFailedValue = 0;

            BESServerStatsDBBean[] stats = besService.getBESServerStats(besServerId, besSqlServerId, start, end);
            // Samples hold running counter totals. A point at sample i reflects the change up to
            // sample i. Sample 0 gets no point. Example with totals 100, 130, 150, 190: plain gives
            // 30, 20, 40 at samples 1 to 3; cumulative gives 30, 50, 90; cumulative absolute gives
            // 130, 150, 190.
            // A counter that drops between samples yields a negative value.
            for (int i = 0; i < stats.length ; i++)  {
                BESServerStatsDBBean bean = stats[i];
                // Each point sits at the sample's insert time, read in the day calendar's time
                // zone.
                Second second = new Second(bean.getInsertTime(), day.getTimeZone());

                if (i == 0) {
                    if (isAbsolut) {
                        startForwardValue = bean.getMsgsForwarded();
                        startSentValue = bean.getMsgsSent();
                        startFilteredValue = bean.getMsgsFiltered();
                        startExpiredValue = bean.getMsgsExpired();
                        startFailedValue = bean.getMsgsFailed();
                    }
                }

                if (i > 0) {
                    // Summing consecutive differences makes insert equal the latest total minus
                    // the first one: for totals 100, 130, 150 it is 30, then 50.
                    insertForwardValue += bean.getMsgsForwarded() - stats[i - 1].getMsgsForwarded();
                    insertSentValue += bean.getMsgsSent() - stats[i - 1].getMsgsSent();
                    insertFilteredValue += bean.getMsgsFiltered() - stats[i - 1].getMsgsFiltered();
                    insertExpiredValue += bean.getMsgsExpired() - stats[i - 1].getMsgsExpired();
                    insertFailedValue += bean.getMsgsFailed() - stats[i - 1].getMsgsFailed();

                    // addOrUpdate replaces a value at an existing second, so two samples within
                    // one second leave only the later point.
                    forwarded.addOrUpdate(second, insertForwardValue - lastForwardValue + startForwardValue);
                    sent.addOrUpdate(second, insertSentValue - lastSentValue + startSentValue);
                    filtered.addOrUpdate(second, insertFilteredValue - lastFilteredValue + startFilteredValue);
                    expired.addOrUpdate(second, insertExpiredValue - lastExpiredValue + startExpiredValue);
                    failed.addOrUpdate(second, insertFailedValue - lastFailedValue + startFailedValue);

                    // In cumulative mode last* stays zero, so each point carries the whole sum so
                    // far instead of the step since the previous sample.
                    if (!isCumulative) {
                        lastForwardValue = insertForwardValue;
                        lastSentValue = insertSentValue;
                        lastFilteredValue = insertFilteredValue;
                        lastExpiredValue = insertExpiredValue;
                        lastFailedValue = insertFailedValue;
                    }
                }
            }

            if (isForwarded) dataSet.addSeries(forwarded);
            if (isSent) dataSet.addSeries(sent);
            if (isFiltered) dataSet.addSeries(filtered);
            if (isExpired) dataSet.addSeries(expired);
            if (isFailed) dataSet.addSeries(failed);
            dataSet.setDomainIsPointsInTime(true);

            return dataSet;
        } catch (Exception e) {
            logger.error("BESServerDayMsgChartData can not produce Dataset " + e.getMessage(), e);
            throw new DatasetProduceException(e.getMessage());
        }
    }

    /**
     * Returning true reports the data as stale on every check.
     */
    public boolean hasExpired(Map params, Date time) {
        return true;
    }

    public String getProducerId() {
        return "BESServerDayMsgChartData DatasetProducer";
    }

    /**
     * The tooltip text is the item's index within its series, not its value.
     */
    public String generateToolTip(XYDataset data, int series, int item) {
        return new Integer(item).toString();
    }
}
