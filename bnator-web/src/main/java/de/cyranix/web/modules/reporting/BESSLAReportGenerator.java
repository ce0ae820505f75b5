/*
 * Supplies the server data for an SLA report limited to one BES server. It fills the hooks of
 * SLAReportGenerator with that server, its SQL server, its mail servers and no other servers. The
 * constructors pass locale, time string, report period and the host, config and maintenance-times
 * services to the superclass; the second also passes a user id and user service. The sqlServerId
 * parameter is stored as besSqlServerId. getHeader reads besServer, which only getBESServers sets,
 * so that call must come first or besServer is still null.
 */
package de.cyranix.web.modules.reporting;

import com.lowagie.text.DocumentException;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.MaintenanceTimesService;
import de.cyranix.services.mail.MailServerService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BESSLAReportGenerator extends SLAReportGenerator {
    private Long besServerId;
    private Long besSqlServerId;
    private Locale locale;
    private BESService besService;
    private MailServerService mailServerService;
    private BESServerDBBean besServer;

    public BESSLAReportGenerator(Long besServerId, Long sqlServerId, Locale locale, String timeString,
            boolean isMonthReport, HostService hostService, ConfigService configService, BESService besService,
            MailServerService mailServerService, MaintenanceTimesService maintenanceTimesService)
            throws DocumentException, IOException {
        super(locale, timeString, isMonthReport, hostService, configService, maintenanceTimesService);
        this.besServerId = besServerId;
        this.besSqlServerId = sqlServerId;
        // locale is kept here as well because getHeader uses it for its own lookup.
        this.locale = locale;
        this.besService = besService;
        this.mailServerService = mailServerService;
    }

    public BESSLAReportGenerator(Long besServerId, Long sqlServerId, Locale locale, String timeString,
            boolean isMonthReport, HostService hostService, ConfigService configService, BESService besService,
            MailServerService mailServerService, MaintenanceTimesService maintenanceTimesService, Long userId,
            UserService userService) throws DocumentException, IOException {
        super(locale, timeString, isMonthReport, hostService, configService, maintenanceTimesService, userId,
                userService);
        this.besServerId = besServerId;
        this.besSqlServerId = sqlServerId;
        this.locale = locale;
        this.besService = besService;
        this.mailServerService = mailServerService;
    }

    @Override
    protected String getHeader() {
        // The title comes from the localized reporting.forbes entry filled in with the BES server
        // name.
        return LanguageService.getString(locale, "reporting.forbes", besServer.getName());
    }

    @Override
    protected BESServerDBBean[] getBESServers() throws Exception {
        // Caches the fetched server in besServer as a side effect, which getHeader depends on.
        besServer = besService.getBESServerById(besServerId, besSqlServerId);
        return new BESServerDBBean[] { besServer };
    }

    @Override
    protected BESSqlServerDBBean[] getSQLServers() throws Exception {
        // Wraps the single SQL server in an array because the superclass hook returns an array.
        return new BESSqlServerDBBean[] { besService.getBESSqlServer(besSqlServerId) };
    }

    @Override
    protected MailServer[] getMailServers() throws Exception {
        // Mail servers are looked up by the same id pair used to fetch the BES server.
        return mailServerService.getMailServersForBESServer(besServerId, besSqlServerId);
    }

    @Override
    protected List<OtherServer> getOtherServers() throws Exception {
        // A report for a single BES server has no other servers, so an empty list is returned.
        return Collections.emptyList();
    }
}
