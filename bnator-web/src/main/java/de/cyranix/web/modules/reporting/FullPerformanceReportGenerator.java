/*
 * Supplies the report-wide variant of the performance report: the constructors pass locale, period
 * string, month flag and host service (plus a user id and user service in the second form) to
 * PerformanceReportGenerator and keep the services this class needs. The overridden hooks then
 * answer with the "reporting.complete" header label and with server lists taken straight from
 * those services, with no further filtering here.
 */
package de.cyranix.web.modules.reporting;

import com.lowagie.text.DocumentException;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.LanguageService;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Concrete performance report generator implementing getHeader() and the
 * server lookups, covering all active BES servers, SQL servers, mail servers
 * and other servers.
 * 
 * @see de.cyranix.web.modules.reporting.PerformanceReportGenerator
 * 
 */
public class FullPerformanceReportGenerator extends PerformanceReportGenerator {
    /**
     * Kept here as well as passed to super, since getHeader looks up its label with it.
     */
    private Locale locale;

    private BESService besService;

    private MailServerService mailServerService;

    private OtherServerService otherServerService;

    public FullPerformanceReportGenerator(Locale locale, String timeString, boolean isMonthReport,
            HostService hostService, BESService besService, MailServerService mailServerService,
            OtherServerService otherServerService) throws DocumentException, IOException {
        super(locale, timeString, isMonthReport, hostService);
        this.locale = locale;
        this.besService = besService;
        this.mailServerService = mailServerService;
        this.otherServerService = otherServerService;
    }

    public FullPerformanceReportGenerator(Locale locale, String timeString, boolean isMonthReport,
            HostService hostService, BESService besService, MailServerService mailServerService,
            OtherServerService otherServerService, Long user, UserService userService) throws DocumentException,
            IOException {
        // The Long user is unboxed with longValue before super runs, so a null user throws
        // NullPointerException.
        super(locale, timeString, isMonthReport, hostService, user.longValue(), userService);
        this.locale = locale;
        this.besService = besService;
        this.mailServerService = mailServerService;
        this.otherServerService = otherServerService;
    }

    @Override
    protected String getHeader() {
        return LanguageService.getString(locale, "reporting.complete");
    }

    @Override
    protected BESServerDBBean[] getBESServers() throws Exception {
        // Only the BES servers the service reports as active, while the other lookups apply no
        // such filter here.
        return besService.getActiveBESServers();
    }

    @Override
    protected BESSqlServerDBBean[] getSQLServers() throws Exception {
        // SQL servers come from the BES service, not from a service of their own.
        return besService.getBESSqlServers();
    }

    @Override
    protected MailServer[] getMailServers() throws Exception {
        return mailServerService.getMailServers();
    }

    @Override
    protected List<OtherServer> getOtherServers() throws Exception {
        // Returned as a List, unlike the array-returning lookups above.
        return otherServerService.getObjects();
    }
}
