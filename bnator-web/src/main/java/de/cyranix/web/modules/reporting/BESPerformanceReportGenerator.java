/*
 * Supplies the server data for a performance report limited to one BES server. It fills the hooks
 * of PerformanceReportGenerator with that server, its SQL server, its mail servers and an empty
 * list of other servers. Both constructors pass locale, time string, report period and host
 * service to the superclass; the second also passes a user and user service. The ids and services
 * are kept for the lookups. getHeader reads besServer, which only getBESServers assigns, so
 * getBESServers must run before getHeader or besServer is still null.
 */
package de.cyranix.web.modules.reporting;

import com.lowagie.text.DocumentException;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BESPerformanceReportGenerator extends PerformanceReportGenerator {
    private Long besServerId;
    private Long besSqlServerId;
    private Locale locale;
    private BESService besService;
    private MailServerService mailServerService;
    private BESServerDBBean besServer;

    public BESPerformanceReportGenerator(Long besServerId, Long besSqlServerId, Locale locale, String timeString,
            boolean isMonthReport, HostService hostService, BESService besService,
            MailServerService mailServerService) throws DocumentException, IOException {
        super(locale, timeString, isMonthReport, hostService);
        this.besServerId = besServerId;
        this.besSqlServerId = besSqlServerId;
        // locale is kept here as well because getHeader needs it for its own lookup.
        this.locale = locale;
        this.besService = besService;
        this.mailServerService = mailServerService;
    }

    public BESPerformanceReportGenerator(Long besServerId, Long besSqlServerId, Locale locale, String timeString,
            boolean isMonthReport, HostService hostService, BESService besService,
            MailServerService mailServerService, Long user, UserService userService)
            throws DocumentException, IOException {
        super(locale, timeString, isMonthReport, hostService, user, userService);
        this.besServerId = besServerId;
        this.besSqlServerId = besSqlServerId;
        this.locale = locale;
        this.besService = besService;
        this.mailServerService = mailServerService;
    }

    @Override
    protected String getHeader() {
        // The title comes from the localized reporting.forbes entry filled in with the server
        // name.
        return LanguageService.getString(locale, "reporting.forbes", besServer.getName());
    }

    @Override
    protected BESServerDBBean[] getBESServers() throws Exception {
        // Stores the fetched server in besServer as a side effect so that getHeader can use its
        // name.
        besServer = besService.getBESServerById(besServerId, besSqlServerId);
        return new BESServerDBBean[] { besServer };
    }

    @Override
    protected BESSqlServerDBBean[] getSQLServers() throws Exception {
        return new BESSqlServerDBBean[] { besService.getBESSqlServer(besSqlServerId) };
    }

    @Override
    protected MailServer[] getMailServers() throws Exception {
        // Mail servers are looked up by the same id pair used to fetch the BES server itself.
        return mailServerService.getMailServersForBESServer(besServerId, besSqlServerId);
    }

    @Override
    protected List<OtherServer> getOtherServers() throws Exception {
        // A report for a single BES server has no other servers, so an empty list is returned.
        return Collections.emptyList();
    }
}
