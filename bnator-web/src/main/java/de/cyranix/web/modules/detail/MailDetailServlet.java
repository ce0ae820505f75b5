/*
 * Resolves a mail server and its host from the request, checks the user's rights, and then renders
 * one of two views. If `type=msgflow`, doMsgFlowChart puts chart producers on the request and
 * forwards to the chart page. Otherwise a MailDetailBean is built from the host details, the
 * linked BES server hosts, services and hard disks. A visitor on the concrete mail server type
 * fills the shared services filter and JSP path, so it must run before the services details are
 * created and the request is forwarded.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.MessageFlowAverage;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerUserRights;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.materials.mail.StorageGroup;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServicesFilter;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.web.beans.AccessDeniedBean;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.datasetproducers.MessageFlowAverageDatasetProducer;
import de.cyranix.web.datasetproducers.MessageFlowAverageProvider;
import de.cyranix.web.datasetproducers.MessageFlowDatasetProducer;
import de.cyranix.web.datasetproducers.MessageFlowProvider;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.charts.MailMessageFlowChartBean;
import de.cyranix.web.modules.charts.MessageFlowAverageChartPostProcessor;
import de.cyranix.web.tags.DominoTasksCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MailDetailServlet extends WebServlet {

    private static final long serialVersionUID = 3978709501765302069L;

    @Override
    protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {

        // Declared final so the anonymous visitors below can read it for the user's language and
        // name.
        final SessionBean sessionBean = (SessionBean) req.getSession().getAttribute("sessionBean");

        ServiceRegistry registry = getServiceRegistry();
        HostService hostService = registry.getService(HostService.class);
        ConfigService configservice = registry.getService(ConfigService.class);
        MailServerService mailService = registry.getService(MailServerService.class);
        BESService besService = registry.getService(BESService.class);
        UserService userService = registry.getService(UserService.class);

        // Either parameter is enough; a request with neither is rejected before any lookup.
        if(req.getParameter("id") == null && req.getParameter("mailServerId") == null){
            throw new ServletException("Missing parameter");
        }
        MailServer mailbean = null;

        Long hostId;
        // When both parameters are present, mailServerId wins and the host id is taken from that
        // mail server.
        if(req.getParameter("mailServerId") != null){
            Long mailServerId = Long.valueOf(req.getParameter("mailServerId"));
            mailbean = mailService.getMailServerById(mailServerId);
            hostId = mailbean.getHostId();
        } else {
            hostId = Long.valueOf(req.getParameter("id"));
            // With only a host id, the first mail server the service lists for that host is shown.
            mailbean = mailService.getMailServersByHostId(hostId).get(0);
        }

        HostDBBean host = hostService.getHost(hostId);

        // Rights are looked up per user and mail server; an admin session passes both checks below
        // whatever these rights say.
        MailServerUserRights mailRights = userService.getMailServerUserRights(sessionBean.getUserId(), mailbean.getId());
        // A user who is neither admin nor allowed to view gets the access-denied page, and the
        // early return stops all further work.
        if(!sessionBean.isAdmin() && !mailRights.isAllowView()){
            AccessDeniedBean accessDeniedBean = new AccessDeniedBean();
            accessDeniedBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "accessdenied.mail"));
            req.setAttribute("accessDeniedBean", accessDeniedBean);
            getServletContext().getRequestDispatcher("/accessdenied.jsp").forward(req, resp);
            return;
        }
        // A service action runs only when `act=service` is sent and the user is admin or holds the
        // mail server admin right; the page is still built after it.
        if(sessionBean.isAdmin() || mailRights.isAllowAdmin()){
            if("service".equals(req.getParameter("act"))){
                executeCommand(new ServiceActionCommand(host.getId()), req, resp);
            }
        }

        // The chart view needs only a localized label for the server kind; the base MailServer
        // visit yields the "unknown" label for types without their own overload.
        if("msgflow".equals(req.getParameter("type"))){
            String type = mailbean.accept(new MailServerVisitor<String>() {
                @Override
                public String visit(MailServer mailServer) {
                    return LanguageService.getString(sessionBean.getLanguageType(), "detail.messageflow.unknown");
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
            });
            
            // Returning here skips all of the detail-page work below.
            doMsgFlowChart(mailbean.getId(), type, hostId, host.getHost(), configservice, req, resp);
            logUserAction(sessionBean.getUsername(), "view mail server message flow chart ("+host.getHost()+")");
            return;
        }

        // The filter and the JSP path are filled in by the type visitor further down.
        HostServicesFilter servicesFilter = new HostServicesFilter();
        MailDetailBean mailDetailBean = new MailDetailBean();
        // A StringBuilder is used so the anonymous visitor, which can only capture effectively
        // final locals, can replace the path; the plain MailServer and GroupWise cases keep this
        // default.
        StringBuilder jsp = new StringBuilder("/detail/maildetail.jsp");

        HostDBBean hostbean = hostService.getHost(hostId);
        mailDetailBean.setHostDBBean(hostbean);

        HostDetailBean hostDetailBean = new HostDetailCreator(registry, host).create();
        hostDetailBean.setDowntimes(hostService.getDowntimes(hostId));
        mailDetailBean.setHostDetails(hostDetailBean);
        mailDetailBean.setMailServerDBBean(mailbean);

        // status of affected besservers


        BESServerDBBean[] besservers = besService.getBESServersForMailServer(mailbean.getId());
        // A BES server whose host lookup throws ItemNotFoundException is skipped, so the array can
        // be shorter than besservers: three BES servers with one missing host give two entries.
        ArrayList<HostDBBean> result = new ArrayList<HostDBBean>();
        for(int i = 0; i < besservers.length; i++){
            BESServerDBBean bean = besservers[i];
            try{
                result.add(hostService.getHost(bean.getHostId()));
            }catch(ItemNotFoundException e){
            }
        }
        HostDBBean[] resultArray = result.toArray(new HostDBBean[result.size()]);
        mailDetailBean.setAffectedBesServers(resultArray);

        // end of status of affected besservers
        
        
        mailbean.accept(new MailServerVisitor<Void>() {
            // The plain MailServer and GroupWise visits add no filter criteria and leave the
            // default page.
            @Override
            public Void visit(MailServer mailServer) {
                return null;
            }
            @Override
            public Void visit(ExchangeServer exchangeBean) {
                // For Exchange, only services whose DN starts with "MS EX" are shown, storage
                // groups are copied into an array for the page, and the Exchange JSP replaces the
                // default.
                mailDetailBean.setExchangeBean(exchangeBean);
                servicesFilter.add(HostServicesFilter.dnStartsWith("MS EX"));
                Set<StorageGroup> storageGroups = exchangeBean.getStorageGroups();
                mailDetailBean.setStoragegroups(storageGroups.toArray(new StorageGroup[storageGroups.size()]));
                // Clearing first makes the builder hold only the new path instead of appending to
                // the default.
                jsp.setLength(0);
                jsp.append("/detail/exchangedetail.jsp");
                logUserAction(sessionBean.getUsername(), "view ExchangeServer " + mailDetailBean.getHostDBBean().getHost());
                return null;
            }
            @Override
            public Void visit(DominoMailServer dominoBean) {
                // The SNMP section follows the host's own SNMP flag only for Domino servers.
                hostDetailBean.setShowSnmp(hostbean.isSnmpActive());
                mailDetailBean.setDominoBean(dominoBean);
                servicesFilter.add(HostServicesFilter.dnStartsWith("Lotus"));
                mailDetailBean.setDominoTasks(new DominoTasksCreator().execute(dominoBean.getDominoServer()));
                jsp.setLength(0);
                jsp.append("/detail/dominodetail.jsp");
                logUserAction(sessionBean.getUsername(), "view DominoServer " + mailDetailBean.getHostDBBean().getHost());
                return null;
            }
            @Override
            public Void visit(GroupWiseServer mailServer) {
                return null;
            }
        });
        // Must come after the visitor, because the filter only has its criteria once the server
        // type has been visited.
        mailDetailBean.setServicesDetails(new ServicesDetailCreator(registry, hostbean, servicesFilter).create());
        mailDetailBean.setHarddiskDetails(new HarddiskDetailCreator(registry, host).create());

        req.setAttribute("mailDetailBean", mailDetailBean);
        // Forwards to whichever page the visitor left in the builder.
        getServletContext().getRequestDispatcher(jsp.toString()).forward(req, resp);

    }

    /**
     * Puts the chart bean, two dataset producers and a post-processor on the request, then
     * forwards to the message-flow chart page. The mail server is loaded again by id so the
     * anonymous providers can capture it as a final local.
     */
    private void doMsgFlowChart(final Long mailServerId, String mailType, final Long hostId, String hostName, final ConfigService configService, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException, ConfigServiceException, MailServerServiceException, ItemNotFoundException {
        SessionBean sessionBean = getSessionBean(req);
        MailServerService mailServerService = getServiceRegistry().getService(MailServerService.class);
        final MessageTrackingService messageTrackingService = getServiceRegistry().getService(MessageTrackingService.class);
        final MailServer mailServer = mailServerService.getMailServerById(mailServerId);

        final MailMessageFlowChartBean bean = new MailMessageFlowChartBean();
        bean.setMailServerId(mailServerId);
        bean.setMailType(mailType);
        bean.setHostId(hostId);
        bean.setHostName(hostName);

        req.setAttribute("chartBean", bean);

        // The window ends now and starts the configured number of hours earlier; with a keep value
        // of 24 at 12:00, start is 12:00 on the previous day.
        Calendar calendar = Calendar.getInstance();
        final Date end = calendar.getTime();
        calendar.add(Calendar.HOUR, -configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_KEEP_HOURS));
        final Date start = calendar.getTime();
        final int fixedRuntime = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_FIXED_RUNTIME);
        final int averagePercent = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_PERCENT);
        // The setting is in seconds and is turned into milliseconds here: 30 becomes 30000.
        final int maxMilliSeconds = configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_MAX_SECONDS) * 1000;

        // The providers only wrap the tracking-service calls; the queries run when the dataset
        // producers ask for data, not here.
        MessageFlowProvider messageFlowProvider = new MessageFlowProvider() {
            @Override
            public Iterable<MessageTrackingDBBean> getMessageFlow() {
                return messageTrackingService.getMessageTrackingDBBeansForMailServer(mailServer, maxMilliSeconds);
            }
        };

        req.setAttribute("MailMessageFlowView", new MessageFlowDatasetProducer(messageFlowProvider, start));

        MessageFlowAverageProvider messageFlowAverageProvider = new MessageFlowAverageProvider() {
            @Override
            public Map<Integer, MessageFlowAverage> getMessageFlowAverage() {
                return messageTrackingService.getMailMessageFlowAverageMapForServer(mailServer.getId());
            }
        };

        // The average producer gets both ends of the window and the configured percent, while the
        // flow producer above gets only the start.
        req.setAttribute("MailMessageFlowAverageView", new MessageFlowAverageDatasetProducer(messageFlowAverageProvider, start, end, averagePercent));

        req.setAttribute("chartPostProcessor", new MessageFlowAverageChartPostProcessor(configService, sessionBean.getLocale(), 0, 1, fixedRuntime));
        getServletContext().getRequestDispatcher("/mailmsgflowchart.jsp").forward(req, resp);
    }
}
