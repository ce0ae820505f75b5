/*
 * Builds the detail page for one BES server and forwards it to a JSP. doWork resolves the server
 * from one of three request parameter forms and checks the session user's view rights. It may then
 * run an admin action: a service command, a complete restart, a stop, or moving all users to a
 * failover target. Next it fills one BESDetailBean with host, service, disk, report, stats, mail
 * server, license and config-driven display data and forwards it. getRunningBESServiceNames
 * supplies the ordered service list for restart and stop and marks those services UNKNOWN on the
 * way. Status pictures come from comparing bean values with thresholds read from ConfigService
 * once per request.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.db.materials.identifier.EmptyIdentifier;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UpdateService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESHostServiceFilter;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.bes.IMServerService;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.bes.RouterService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.host.HostServicesFilter;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.web.beans.AccessDeniedBean;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.escalation.EscalationCommand;
import de.cyranix.web.services.StatusService;
import de.cyranix.web.tags.DominoTasksCreator;
import de.cyranix.web.utils.CookieUtils;
import de.cyranix.web.utils.ServerHostnameComparator;
import de.drarivel.bnator.materials.host.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet behind the BES detail view; all request state lives in locals of doWork, so the only
 * instance state is the serial id and the logger.
 */
public class BESDetailServlet extends WebServlet {

    private static final long serialVersionUID   = 3978709501765302069L;

    /**
     * Used only to record a lookup that threw ItemNotFoundException; the page is still forwarded
     * after that.
     */
    private Logger            logger             = Logger.getLogger(BESDetailServlet.class);

    /**
     * Reads the BES-filtered services of the server's host and keeps each one whose name is
     * non-null and whose state is "Running" or "UNKNOWN". A null state matches neither equals call
     * and is skipped. Each kept service is set to "UNKNOWN" and written back through
     * updateService, so calling this has a side effect even if the caller never uses the list.
     * Example: kept [SyncServer, Foo, Router] comes back as [Router, SyncServer, Foo].
     * HostServiceException and ItemNotFoundException from the host service propagate to doWork.
     */
    private List<String> getRunningBESServiceNames(final BESServerDBBean besServer) throws HostServiceException, ItemNotFoundException{
        HostService hostService= getServiceRegistry().getService(HostService.class);
        Service[] serviceDBBeans = hostService.getServices(besServer.getHostId(), new BESHostServiceFilter());
        List<String> tempServiceList = new ArrayList<String>();
        List<String> restartServiceList = new LinkedList<String>();
        for (Service serviceDBBean : serviceDBBeans) {
            String serviceName = serviceDBBean.getServiceSN();
            String state = serviceDBBean.getState();
            // "UNKNOWN" is accepted as well as "Running", so a service already marked by an
            // earlier call is still listed on a repeated restart or stop.
            if (serviceName != null && ("Running".equals(state) || "UNKNOWN".equals(state))) {
                tempServiceList.add(serviceName);
                // The state is overwritten before any restart or stop is queued, so the stored
                // state no longer reflects the last observed one.
                serviceDBBean.setState("UNKNOWN");
                hostService.updateService(serviceDBBean);
            }
        }
        // these services go first, in this order; the rest follow
        if (tempServiceList.contains("BlackBerry Server Alert")) {
            restartServiceList.add("BlackBerry Server Alert");
            tempServiceList.remove("BlackBerry Server Alert");
        }
        if (tempServiceList.contains("BlackBerry Router")) {
            restartServiceList.add("BlackBerry Router");
            tempServiceList.remove("BlackBerry Router");
        }
        if (tempServiceList.contains("BlackBerry Controller")) {
            restartServiceList.add("BlackBerry Controller");
            tempServiceList.remove("BlackBerry Controller");
        }
        if (tempServiceList.contains("BlackBerry SyncServer")) {
            restartServiceList.add("BlackBerry SyncServer");
            tempServiceList.remove("BlackBerry SyncServer");
        }
        // The remaining names follow in the order the host service returned them.
        for (String element : tempServiceList) {
            restartServiceList.add(element);
        }
        return restartServiceList;
    }
    
    /**
     * Serves every request to the BES detail page. The server is taken from "id" (a host id), else
     * from "besid", else from the pair "besserverid" plus "bessqlserverid". Only one of these is
     * used, in that priority. With none of them present, an empty BESDetailBean is forwarded to
     * the default JSP. A non-numeric id makes Long.parseLong throw NumberFormatException, which is
     * not caught here. An ItemNotFoundException during lookup is logged, and the partly filled
     * bean is still forwarded.
     */
    @Override
    protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        final BESDetailBean besDetailBean = new BESDetailBean();
        // Default view; the showhangingthreads action replaces it later, and whatever value it
        // holds at the end decides the forward target.
        String jsp = "/detail/bes/besdetail.jsp";

        ServiceRegistry registry = getServiceRegistry();
        final HostService hostService = registry.getService(HostService.class);

        final BESService besService = registry.getService(BESService.class);
        final MailServerService mailService = registry.getService(MailServerService.class);
        ConfigService configservice = registry.getService(ConfigService.class);
        LogService logparserservice = registry.getService(LogService.class);
        HangingThreadsService hangingThreadsService = registry
                .getService(HangingThreadsService.class);
        UpdateService updateService = registry.getService(UpdateService.class);
        final UserService userService = registry.getService(UserService.class);
        final MDSService mdsService = registry.getService(MDSService.class);
        final IMServerService imServerService = registry.getService(IMServerService.class);
        final RouterService routerService = registry.getService(RouterService.class);
        BESUserAdminClient besUserAdminClient = registry.getService(BESUserAdminClient.class);

        // Thresholds are read once per request; a value of zero or below disables the matching
        // yellow check further down.
        int userCountThreshold = configservice.getIntegerValue(ConfigKey.USER_COUNT_THRESHOLD);
        int pendingMsgsThreshold = configservice.getIntegerValue(ConfigKey.PENDING_MESSAGES_THRESHOLD);
        int freeLicensesThreshold = configservice.getIntegerValue(ConfigKey.FREE_LICENSES_THRESHOLD);
        int dailyFailedMsgsThreshold = configservice.getIntegerValue(ConfigKey.DAILY_FAILED_MESSAGES_THRESHOLD);
        int hourlyFailedMsgsThreshold = configservice.getIntegerValue(ConfigKey.HOURLY_FAILED_MESSAGES_THRESHOLD);
        

        SessionBean sessionBean = getSessionBean(req);

        // The server-id form needs both parameters; "besserverid" alone does not enter this block.
        if (req.getParameter("id") != null
                || ((req.getParameter("besserverid") != null) && (req.getParameter("bessqlserverid") != null))
                || req.getParameter("besid") != null) {
            req.setAttribute("reload", "false");
            // Placeholder only; every branch below assigns the real host id before it is used for
            // the host lookup.
            Long hostId = new Long(0);
            BESServerDBBean besserver;
            try {
                if (req.getParameter("id") != null) {
                    hostId = new Long(Long.parseLong(req.getParameter("id")));
                    besserver = besService.getBESServerByHostId(hostId);
                } else if (req.getParameter("besid") != null) {
                    BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(req.getParameter("besid"));
                    besserver = besService.getBESServerById(besId);
                    hostId = besserver.getHostId();
                } else {
                    Long besServerId = new Long(Long.parseLong(req.getParameter("besserverid")));
                    Long besSqlServerId = new Long(Long.parseLong(req.getParameter("bessqlserverid")));
                    besserver = besService.getBESServerById(besServerId, besSqlServerId);
                    hostId = besserver.getHostId();
                }

                // Rights are looked up per user, BES id and SQL server id. Global admins pass even
                // when the stored rights deny viewing.
                BESServerUserRightsDBBean besRights = userService.getBESServerUserRights(sessionBean
                        .getUserId(), besserver.getBesId(), besserver.getBesSqlServerId());
                if (!besRights.isAllowView() && !sessionBean.isAdmin()) {
                    AccessDeniedBean accessDeniedBean = new AccessDeniedBean();
                    accessDeniedBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(),
                            "accessdenied.bes"));
                    req.setAttribute("accessDeniedBean", accessDeniedBean);
                    getServletContext().getRequestDispatcher("/accessdenied.jsp").forward(req, resp);
                    return;
                }
                // Escalation is handled entirely by its command and returns early, so none of the
                // detail data below is built for it.
                if ("escalation".equals(req.getParameter("submod"))) {
                    executeCommand(new EscalationCommand(besserver), req, resp);
                    return;
                }

                // Unchecked cast of the configured error number filters. The same list feeds the
                // log filter shown on the page and the unacknowledged log entry count.
                List<String> filters = (List<String>) configservice.getValue(ConfigKey.ERROR_NUMBER_FILTERS);

                // Everything inside needs admin rights on this server or global admin. Plain
                // viewers get neither the cookie handling nor the actions.
                if (besRights.isAllowAdmin() || sessionBean.isAdmin()) {
                    besDetailBean.setAdmin(true);
                    Cookie cookie;
                    // An explicit change request stores the new value in a fresh cookie. Otherwise
                    // the existing cookie, if any, supplies the value, and with no cookie the
                    // filter defaults to false.
                    if ("true".equals(req.getParameter("changeShowOnlyFailedAffectedHosts"))) {
                        boolean value = "true".equals(req.getParameter("showOnlyFailedAffectedHosts"));
                        besDetailBean.setShowOnlyFailedAffectedHosts(value);
                        cookie = new Cookie("showOnlyFailedAffectedHosts", Boolean.toString(value));
                    } else {
                        cookie = CookieUtils.getNamedCookie(req, "showOnlyFailedAffectedHosts");
                        if (cookie != null) {
                            besDetailBean.setShowOnlyFailedAffectedHosts(Boolean.valueOf(cookie.getValue()));
                        } else {
                            besDetailBean.setShowOnlyFailedAffectedHosts(false);
                        }
                    }
                    // The cookie read from the request is sent back too, so each visit renews its
                    // lifetime: 60*60*24*14 = 1209600 seconds, fourteen days.
                    if (cookie != null) {
                        cookie.setMaxAge(60 * 60 * 24 * 14);
                        resp.addCookie(cookie);
                    }

                    // Unlike escalation, the service command does not return; the page is built
                    // afterwards and rendered as well.
                    if ("service".equals(req.getParameter("act"))) {
                        executeCommand(new ServiceActionCommand(besserver.getHostId()), req, resp);
                    }
                    
                    // The running services are listed, and thereby marked UNKNOWN, before the
                    // restart is handed to the admin client with the ordered names.
                    if ("completerestart".equals(req.getParameter("act"))){
                        List<String> restartServiceList = getRunningBESServiceNames(besserver);
                        besUserAdminClient.restartServices(besserver.getHostId(), restartServiceList);
                        logUserAction(sessionBean.getUsername(),"added complete restart BES action to AdminClient on BESServer "+besserver.getName());
                    }
                    
                    // Same collection as the complete restart, but the names go to stopServices.
                    // The order is the same fixed-first order.
                    if ("stopbes".equals(req.getParameter("act"))){
                    	 List<String> stopServiceList = getRunningBESServiceNames(besserver);                         
                         besUserAdminClient.stopServices(besserver.getHostId(), stopServiceList);
                         logUserAction(sessionBean.getUsername(),"added stop BES action to AdminClient on BESServer "+besserver.getName());
                    }
                    
                    
                }

                
                
                besDetailBean.setBesServerId(besserver.getBesId());
                besDetailBean.setBesSqlServerId(besserver.getBesSqlServerId());
                
                // Uses hostId from whichever lookup branch ran. With "id" it comes straight from
                // the request, otherwise from the resolved server.
                HostDBBean bean = hostService.getHost(hostId);                
                besDetailBean.setHostName(bean.getHost());
                besDetailBean.setHostDBBean(bean);
				// Host details, services restricted by the BES filter, and disk details are all
				// built from the same HostDBBean.
				HostDetailBean hostDetails = new HostDetailCreator(registry, bean)
				.create();
                hostDetails.setShowSnmp(bean.isSnmpActive());
                besDetailBean.setHostDetails(hostDetails);

				HostServicesFilter filter = new BESHostServiceFilter();
                besDetailBean.setServicesDetails(new ServicesDetailCreator(registry, bean, filter, true)
                        .create());
                
                besDetailBean.setHarddiskDetails(new HarddiskDetailCreator(registry, bean).create());

				besDetailBean.setLogFilter(filters
                        .toArray(new String[filters.size()]));

                // A server without an IM server is normal, so not-found is swallowed and the IM
                // server stays unset. It does not fall through to the outer catch.
                try {
                    besDetailBean.setImServer(imServerService.getIMServerForBESServer(besserver.getBesId(), besserver.getBesSqlServerId()));
                }
                catch (ItemNotFoundException nfe) {
                    // do nothing
                }
                // Same treatment for the router: a missing router leaves the field unset and the
                // rest of the page still loads.
                try{
                    besDetailBean.setRouter(routerService.getRouterForBESServer(besserver.getBesId(), besserver.getBesSqlServerId())); 
                    
                }catch (ItemNotFoundException e) {
                    // do nothing
                }
                
                besDetailBean.setMdsServers(mdsService.getMDSServers(besserver));
                
                besDetailBean.setReports(new BESReportsCreator(registry, besserver, sessionBean
                        .getTimeZone()).create());

                besDetailBean.setUpdatesAvailable(updateService.updateAvailable(besserver));

                // The hanging threads view lists threads from the last 15 minutes and switches the
                // JSP. The rest of the bean is still filled because the JSP is only chosen here.
                if ("showhangingthreads".equals(req.getParameter("act"))) {
                    Calendar fifteenminutes = Calendar.getInstance();
                    fifteenminutes.add(Calendar.MINUTE, -15);
                    besDetailBean.setHangingThreads(hangingThreadsService.getHangingThreads(besserver
                            .getBesId(), besserver.getBesSqlServerId(), fifteenminutes.getTime()));
                    logUserAction(sessionBean.getUsername(), "view hanging threads on BES "
                            + besserver.getName());
                    jsp = "/detail/bes/hangingthreads.jsp";
                }

                // Asks for the latest service restarts, limited to 5.
                besDetailBean.setRestarts(besService.getLatestServiceRestarts(besserver, 5));

                besDetailBean.setBesUsers(besService.getBESUserCountByServer(besserver.getBesId(),
                        besserver.getBesSqlServerId()));
                besDetailBean.setPendingBesUsers(besService.getPendingBESUserCount(besserver));

                besDetailBean.setPendingMessages(besService.getPendingMessagesForBESServerByUserSum(
                        besserver.getBesId(), besserver.getBesSqlServerId()));

                besDetailBean.setBesUsersWithoutPin(besService.getBESUserWithoutPinCount(besserver));
                
                // The start is a fixed point far in the past, and a lenient GregorianCalendar
                // normalises day 0 to the last day of the previous month. The last element of the
                // result is taken as the current stats, and an empty result leaves the current
                // stats unset.
                BESServerStatsDBBean[] besServerStats = besService.getBESServerStats(besserver
                        .getBesId(), besserver.getBesSqlServerId(),
                        new GregorianCalendar(2004, 0, 0), new GregorianCalendar());
                if (besServerStats.length > 0) {
                    besDetailBean.setCurrentBesServerStatsDBBean(besServerStats[besServerStats.length - 1]);
                }
                besDetailBean.setBesServerStatsDBBean(besServerStats);
                // One hour back from now, for the last-hour stats query.
                GregorianCalendar gc = new GregorianCalendar();
                gc.add(Calendar.HOUR_OF_DAY, -1);
                besServerStats = besService.getBESServerStats(besserver.getBesId(), besserver
                        .getBesSqlServerId(), gc, new GregorianCalendar());
                besDetailBean.setLastHourbesServerStatsDBBean(besServerStats);
                
                // The hour is added back before truncating so the start is today's midnight even
                // shortly after midnight. Example: at 00:30, minus one hour is 23:30 of the
                // previous day; adding it back gives 00:30 today, and truncating gives 00:00 today
                // rather than yesterday. Milliseconds are not reset.
                gc.add(Calendar.HOUR_OF_DAY, 1);
                gc.set(Calendar.HOUR_OF_DAY, 0);
                gc.set(Calendar.MINUTE, 0);
                gc.set(Calendar.SECOND, 0);
                besServerStats = besService.getBESServerStats(besserver.getBesId(), besserver
                        .getBesSqlServerId(), gc, new GregorianCalendar());
                besDetailBean.setTodayBesServerStatsDBBean(besServerStats);

                besDetailBean.setBesServerDBBean(besserver);

                // The SQL host is found through the BES SQL server record's host id, not through
                // the BES host.
                besDetailBean.setSqlHostDBBean(hostService.getHost(besService.getBESSqlServer(
                        besserver.getBesSqlServerId()).getHostId()));

                besDetailBean.setSqlHostStatusPic(StatusService.getInstance().getHostStatusImage(
                        besDetailBean.getSqlHostDBBean().getId(),
                        StatusService.HOST_TYPE_SQL));

                // Mail servers are sorted by hostname so the page lists them in a stable order.
                MailServer[] mailDBBeans = mailService.getMailServersForBESServer(besDetailBean
                        .getBesServerId(), besDetailBean.getBesSqlServerId());

                Arrays.sort(mailDBBeans, new ServerHostnameComparator());

                ArrayList<MailDetailBean> tempList = new ArrayList<MailDetailBean>();
                for (int i = 0; i < mailDBBeans.length; i++) {
                    final MailServer mailbean = mailDBBeans[i];
                    // Entries without a host are skipped. A mail server whose host record is
                    // missing is dropped by the inner catch, and the other servers are kept.
                    if (mailbean.getHost() != null) {
                        try {
                            HostDBBean hostbean = hostService.getHost(mailbean.getHostId());
                            HostStatus hostStatus = StatusService.getInstance().getHostStatus(
                                    hostbean.getId(), StatusService.HOST_TYPE_MAIL);

                            // With the failed-only filter on, hosts with GOOD status are left out.
                            // Any other status, including unknown ones, is still shown.
                            if (!besDetailBean.isShowOnlyFailedAffectedHosts()
                                    || hostStatus != HostStatus.GOOD) {
                                MailDetailBean mailDetail = new MailDetailBean();
                                mailDetail.setHostDBBean(hostbean);
                                mailDetail.setStatePic(StatusService.getHostStatusImage(hostStatus));

                                // The visitor maps the concrete mail server type to a localized
                                // label in the session's language. The base MailServer overload
                                // yields the literal "unknown".
                                mailDetail.setMailServerType(mailbean.accept(new MailServerVisitor<String>() {

                                    @Override
                                    public String visit(MailServer mailServer) {
                                        return "unknown";
                                    }

                                    @Override
                                    public String visit(ExchangeServer mailServer) {
                                        return LanguageService.getString(sessionBean.getLanguageType(), "detail.ex");
                                    }

                                    @Override
                                    public String visit(DominoMailServer mailServer) {
                                        return LanguageService.getString(sessionBean.getLanguageType(), "detail.domino");
                                    }

                                    @Override
                                    public String visit(GroupWiseServer mailServer) {
                                        return LanguageService.getString(sessionBean.getLanguageType(), "detail.groupwise");
                                    }
                                }));

                                tempList.add(mailDetail);
                            }
                        } catch (ItemNotFoundException nfe) {
                            // do nothing
                        }
                    }
                }

                MailDetailBean[] mailDetailBeans = tempList.toArray(new MailDetailBean[tempList.size()]);
                besDetailBean.setMailDetailBeans(mailDetailBeans);

                // Each picture is yellow only if its threshold is enabled (>0) and exceeded.
                // Example: threshold 500 with 620 users gives yellow, while threshold 0 always
                // gives green.
                if ((userCountThreshold > 0) && besDetailBean.getBesUsers() > userCountThreshold) {
                    besDetailBean.setUserCountStatePic("yellow.png");
                } else {
                    besDetailBean.setUserCountStatePic("green.png");
                }

                if ((pendingMsgsThreshold > 0) && besDetailBean.getPendingMessages() > pendingMsgsThreshold) {
                    besDetailBean.setPendingMsgsStatePic("yellow.png");
                } else {
                    besDetailBean.setPendingMsgsStatePic("green.png");
                }

                // Today's failed count is checked before the hourly one. Either can turn the
                // picture yellow, and green needs both to pass. These getters run after the stats
                // arrays were set above.
                if (dailyFailedMsgsThreshold > 0
                        && besDetailBean.getTodayFailedMessages() > dailyFailedMsgsThreshold) {
                    besDetailBean.setFailedMsgsStatePic("yellow.png");
                } else if (hourlyFailedMsgsThreshold > 0
                        && besDetailBean.getHourlyFailedMessages() > hourlyFailedMsgsThreshold) {
                    besDetailBean.setFailedMsgsStatePic("yellow.png");
                } else {
                    besDetailBean.setFailedMsgsStatePic("green.png");
                }

                // Licenses are the reverse case: yellow when free licenses fall below the
                // threshold.
                if (freeLicensesThreshold > 0
                        && besDetailBean.getBesServerDBBean().getLicensesFree() < freeLicensesThreshold) {
                    besDetailBean.setFreeLicensesStatePic("yellow.png");
                } else {
                    besDetailBean.setFreeLicensesStatePic("green.png");
                }
                // These two checks run after the threshold check and overwrite it. Example:
                // threshold 10 with 5 free gives yellow, -2 free gives red, and a host whose SNMP
                // status is false shows deleteicon.gif whatever the license count.
                if (besDetailBean.getBesServerDBBean().getLicensesFree() < 0) {
                    besDetailBean.setFreeLicensesStatePic("red.png");
                }
                if(!besDetailBean.getHostDBBean().isSnmpStatus())
                    besDetailBean.setFreeLicensesStatePic("deleteicon.gif");

                // Counts unacknowledged log entries matching the configured filters. The two
                // trailing nulls are passed through unchanged.
                besDetailBean.setLogFileEntryCount(logparserservice
                        .getUnacknowledgedLogFileEntriesCount(besserver.getBesId(), besserver
                                .getBesSqlServerId(), filters, null, null));

                // The hanging thread count always covers the last 15 minutes, computed separately
                // from the showhangingthreads list above.
                Calendar fifteenMinutes = Calendar.getInstance();
                fifteenMinutes.add(Calendar.MINUTE, -15);
                besDetailBean.setHangingThreadsCount(hangingThreadsService.getHangingThreadsCount(
                        besDetailBean.getBesServerId(), besDetailBean.getBesSqlServerId(),
                        fifteenMinutes.getTime()));

                if (besDetailBean.getLogFileEntryCount() > 0) {
                    besDetailBean.setLogFileEntryCountStatePic("yellow.png");
                } else {
                    besDetailBean.setLogFileEntryCountStatePic("green.png");
                }

                // Failover is offered only to users with admin rights here, or global admins;
                // others get showFailover 0.
                if (besRights.isAllowAdmin() || sessionBean.isAdmin()) {
                    // Runs when "failover" is present and "target" is not the empty string. The
                    // target is a host id, resolved to the BES server on that host.
                    if ((req.getParameter("failover") != null) && !"".equals(req.getParameter("target"))) {
                        long target = Long.valueOf(req.getParameter("target"));
                        BESServerDBBean targetServer = besService.getBESServerByHostId(target);
                        boolean allowed;
                        // Non-admins must also hold admin rights on the target server; without
                        // them the move is silently not queued.
                        if (sessionBean.isAdmin()) {
                            allowed = true;
                        } else {
                            BESServerUserRightsDBBean rights = userService.getBESServerUserRights(sessionBean
                                    .getUserId(), targetServer.getBesId(), targetServer.getBesSqlServerId());
                            allowed = rights.isAllowAdmin();
                        }
                        if (allowed) {
                            List<BESUserDBBean> moveList = new ArrayList<BESUserDBBean>();
                            // Selects every user whose BES_SERVER_ID equals this server's getId(),
                            // and copies them all into the move list.
                            BESUserFilter besUserFilter = besService.createBESUserFilter();
                            besUserFilter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, besserver.getId()));
                            Iterable<BESUserDBBean> besUsers = besService
                                    .getBESUserIterable(besUserFilter);
                            for (BESUserDBBean besUser : besUsers) {
                                moveList.add(besUser);
                            }
                            // The move is queued in the admin client, and the returned action is
                            // stored in the session under an EmptyIdentifier. The log records the
                            // number of users moved.
                            sessionBean.addAction(new EmptyIdentifier(), besUserAdminClient.moveUsers(besserver, targetServer, moveList));
                            logUserAction(sessionBean.getUsername(),
                                    "added move users action to AdminClient (count: " + moveList.size() + ")");
                        }
                    }
                    // Candidate targets are the other BES servers sharing this one's SQL server.
                    BESServerDBBean[] serversInSameDB = besService.getBESServersBySqlServerId(besserver
                            .getBesSqlServerId());
                    List<BESServerDBBean> failoverTargets = new LinkedList<BESServerDBBean>();
                    for (BESServerDBBean targetServer : serversInSameDB) {
                        // Ids are compared through longValue(), because != on two Long objects
                        // compares references, not values.
                        if (targetServer.getBesId().longValue() != besserver.getBesId().longValue()) {
                            // Non-admins see only targets where they hold admin rights. Global
                            // admins see every other server on the SQL server.
                            if (!sessionBean.isAdmin()) {
                                BESServerUserRightsDBBean rights = userService.getBESServerUserRights(
                                        sessionBean.getUserId(), targetServer.getBesId(), targetServer
                                                .getBesSqlServerId());
                                if (!rights.isAllowAdmin()) {
                                    continue;
                                }
                            }
                            failoverTargets.add(targetServer);
                        }
                    }

                    // Failover display follows the config setting only when at least one target
                    // exists; otherwise it is forced to 0.
                    if (failoverTargets.size() > 0) {
                        besDetailBean.setFailoverTargets(failoverTargets.toArray(new BESServerDBBean[failoverTargets
                                .size()]));
                        besDetailBean.setShowFailover(configservice
                                .getIntegerValue(ConfigKey.SHOW_FAILOVER));
                    } else {
                        besDetailBean.setShowFailover(0);
                    }
                } else {
                    besDetailBean.setShowFailover(0);
                }

                // Domino mail store
                if (besserver.getMailStoreType() == BESMailStoreType.TYPE_DOMINO) {
                    // Only servers with a Domino mail store load the Domino server record and fill
                    // the task list, log entry count and replication monitoring flag.
                    DominoServerService dominoServerService = getServiceRegistry()
                            .getService(DominoServerService.class);
                    DominoServer dominoServer = dominoServerService.getObject(besserver
                            .getDominoServerId());
                    
                    besDetailBean.setDominoTasks(new DominoTasksCreator().execute(dominoServer));
                    besDetailBean.setDominoLogEntryCount(dominoServer.getLogs().size());
                    besDetailBean.setDominoReplicationMonitoring(dominoServerService
                            .hasReplicationMonitoring(dominoServer));
                }

                // Each page section's visibility is copied straight from its config value, read on
                // every request.
                besDetailBean.setShowAvgMessagingStats(configservice
                        .getIntegerValue(ConfigKey.SHOW_AVERAGE_MESSAGING_STATS));
                besDetailBean.setShowHostInfo(configservice.getIntegerValue(ConfigKey.SHOW_HOST_INFO));
                besDetailBean.setShowMessagingStats(configservice
                        .getIntegerValue(ConfigKey.SHOW_MESSAGING_STATS));
                besDetailBean.setShowTotalMessagingStats(configservice
                        .getIntegerValue(ConfigKey.SHOW_TOTAL_MESSAGING_STATS));
                besDetailBean.setShowSrpStatus(configservice.getIntegerValue(ConfigKey.SHOW_SRP_STATUS));
                besDetailBean.setShowMdsStats(configservice.getIntegerValue(ConfigKey.SHOW_MDS_STATS));
                besDetailBean.setShowWCalStats(configservice.getIntegerValue(ConfigKey.SHOW_WCAL_STATS));
                besDetailBean.setShowWerStats(configservice.getIntegerValue(ConfigKey.SHOW_WER_STATS));
                besDetailBean.setShowReporting(configservice.getIntegerValue(ConfigKey.SHOW_REPORTING));
                besDetailBean.setShowRouter(configservice.getIntegerValue(ConfigKey.SHOW_ROUTER));
                besDetailBean.setShowMdsServer(configservice.getIntegerValue(ConfigKey.SHOW_MDS_SERVER));
                besDetailBean.setShowIMServer(configservice.getIntegerValue(ConfigKey.SHOW_IM_SERVER));
                besDetailBean.setShowBESInfo(configservice.getIntegerValue(ConfigKey.SHOW_BES_INFO));
                besDetailBean.setShowServiceInfo(configservice.getIntegerValue(ConfigKey.SHOW_SERVICE_INFO));
                besDetailBean.setShowServiceRestarts(configservice.getIntegerValue(ConfigKey.SHOW_SERVICE_RESTARTS));
                besDetailBean.setShowHarddiscInfo(configservice.getIntegerValue(ConfigKey.SHOW_HARDDISK_INFO));

                // The view is logged only after the whole bean was filled without
                // ItemNotFoundException.
                logUserAction(sessionBean.getUsername(), "view BES " + besserver.getName());
            } catch (ItemNotFoundException nfe) {
                logger.error("host not found", nfe);
            }
        }
        // Set even when no server parameter was given or a lookup failed, so the JSP always finds
        // a bean, possibly an empty one.
        req.setAttribute("besDetailBean", besDetailBean);

        // Forwards to the detail JSP, or to the hanging threads JSP if that action set it.
        getServletContext().getRequestDispatcher(jsp).forward(req, resp);
    }

   
    
}
