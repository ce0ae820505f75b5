package de.cyranix.web.modules.reporting;

import com.lowagie.text.DocumentException;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.MaintenanceTimesService;
import de.cyranix.services.mail.MailServerService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Concrete SLA report generator implementing getHeader() and the server
 * lookups, covering all active BES servers, SQL servers, mail servers and
 * other servers.
 * 
 * @see de.cyranix.web.modules.reporting.SLAReportGenerator
 * 
 */
public class FullSLAReportGenerator extends SLAReportGenerator {
    /**
     * Locale used to look up the header label.
     */
    private Locale locale;

    private BESService besService;

    private MailServerService mailServerService;

    private OtherServerService otherServerService;

    /**
     * Constructor calling the super constructor and storing the services
     * 
     * @param locale
     *            language to use for the report
     * @param timeString
     * @param isMonthReport
     * @param hostService
     * @param configService
     * @param besService
     * @param mailServerService
     * @param maintenanceTimesService
     * @param otherServerService
     * @throws DocumentException
     * @throws IOException
     */
    public FullSLAReportGenerator(Locale locale, String timeString, boolean isMonthReport, HostService hostService,
            ConfigService configService, BESService besService, MailServerService mailServerService,
            MaintenanceTimesService maintenanceTimesService, OtherServerService otherServerService)
            throws DocumentException, IOException {
        // The superclass also takes the config and maintenance times services; the remaining
        // services are kept here only for the server lookups.
        super(locale, timeString, isMonthReport, hostService, configService, maintenanceTimesService);
        this.locale = locale;
        // store services
        this.besService = besService;
        this.mailServerService = mailServerService;
        this.otherServerService = otherServerService;
    }

    public FullSLAReportGenerator(Locale locale, String timeString, boolean isMonthReport, HostService hostService,
            ConfigService configService, BESService besService, MailServerService mailServerService,
            MaintenanceTimesService maintenanceTimesService, OtherServerService otherServerService, Long userId,
            UserService userService) throws DocumentException, IOException {
        // userId is passed on as a Long without unboxing, unlike the performance generator, so
        // null handling is left to the superclass.
        super(locale, timeString, isMonthReport, hostService, configService, maintenanceTimesService, userId,
                userService);
        this.locale = locale;
        // store services
        this.besService = besService;
        this.mailServerService = mailServerService;
        this.otherServerService = otherServerService;
    }

    @Override
    protected String getHeader() {
        // Shares the "complete" header key with the full performance report, so changing the text
        // affects both.
        return LanguageService.getString(locale, "reporting.complete");
    }

    @Override
    protected BESServerDBBean[] getBESServers() throws Exception {
        // Only active BES servers are reported; the SQL, mail and other server lists are not
        // filtered here.
        return besService.getActiveBESServers();
    }

    @Override
    protected BESSqlServerDBBean[] getSQLServers() throws Exception {
        return besService.getBESSqlServers();
    }

    @Override
    protected MailServer[] getMailServers() throws Exception {
        return mailServerService.getMailServers();
    }

    @Override
    protected List<OtherServer> getOtherServers() throws Exception {
        return otherServerService.getObjects();
    }
}
