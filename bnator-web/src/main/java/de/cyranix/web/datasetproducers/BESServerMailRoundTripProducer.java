/*
 * Builds a single-series dataset of mail round trip times, in seconds, for one BES server.
 * produceDataset looks up the BES, round trip and config services. It then walks the server's
 * round trip mails, skips mails sent before the construction-time start date and plots each
 * remaining mail at its send time. A mail with no receive time is plotted at the configured
 * maximum runtime.
 */
package de.cyranix.web.datasetproducers;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MailRoundTripMail;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MailRoundTripService;
import de.laures.cewolf.DatasetProduceException;
import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class BESServerMailRoundTripProducer implements DatasetProducer, Serializable {

	private static final long serialVersionUID = -8457884150633400284L;
	private final Log logger = LogFactory.getLog(BESServerMailRoundTripProducer.class);
    private final ServiceRegistry serviceRegistry;
    /**
     * Lower bound for send times; earlier mails are skipped, and no upper bound applies.
     */
    private Date start;

    public BESServerMailRoundTripProducer(ServiceRegistry serviceRegistry, Date start) {
        this.serviceRegistry = serviceRegistry;
        this.start = start;
    }

    public String getProducerId() {
        return "BESServerMailRoundTripProducer";
    }

    /**
     * Returning true reports the data as stale on every check.
     */
    public boolean hasExpired(Map params, Date since) {
        return true;
    }

    public Object produceDataset(Map params) throws DatasetProduceException {
        BESService besService = serviceRegistry.getService(BESService.class);
        MailRoundTripService mailRoundTripService = serviceRegistry.getService(MailRoundTripService.class);
        ConfigService configService = serviceRegistry.getService(ConfigService.class);

        TimeSeriesCollection dataSet = new TimeSeriesCollection();

        // The casts and the config lookup run outside the try, so a missing or mistyped parameter,
        // such as a null languageType on unboxing, escapes as a runtime exception instead of being
        // logged.
        BESServerDBBean.Id besServerId = (BESServerDBBean.Id) params.get("besServerId");
        int languageType = (Integer) params.get("languageType");
        int maxRuntime = configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_MAXIMUM_RUNTIME);

        TimeSeries roundTripTime = new TimeSeries(LanguageService.getString(languageType,"bes.charts.mailroundtrip", new Object[0]), Second.class);

        try {
            BESServerDBBean besServer = besService.getBESServerById(besServerId);

            Iterator iterator = mailRoundTripService.getMailRoundTripMails(besServer);
            while (iterator.hasNext()) {
                MailRoundTripMail mail = (MailRoundTripMail) iterator.next();

                // dont show mails which are out of timerange
                if (mail.getSendTime().before(start)) {
                    continue;
                }

                // Second built from a Date alone uses the default time zone.
                Second second = new Second(mail.getSendTime());

                double time;
                if (mail.getReceiveTime() != null) {
                    // The millisecond difference divided by 1000.00 gives fractional seconds: a
                    // 2,500 ms trip plots as 2.5.
                    time = ((mail.getReceiveTime().getTime() - mail.getSendTime().getTime()) / 1000.00);
                } else {
                    // mail has not arrived yet
                    time = maxRuntime;

                }

                // Mails sent within the same second overwrite each other, and the last one
                // iterated wins.
                roundTripTime.addOrUpdate(second, time);
            }

        } catch (Exception e) {
            // A failure while fetching or iterating stops the loop, but the points added so far
            // are kept.
            logger.error("error producting mail round trip chart", e);
        }

        // The series is added even when it is empty or an error occurred, so the dataset returned
        // here always holds exactly one series.
        dataSet.addSeries(roundTripTime);

        return dataSet;
    }
}
