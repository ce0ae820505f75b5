/*
 * Serves the administration pages of the web interface through one entry point that reads the mod,
 * submod and act request parameters, applies the requested change through services taken from the
 * service registry, fills request-scoped beans and forwards to a JSP. Only users of type ADMIN
 * pass the entry check, except for the modules overview. Several submodules are handed whole to
 * command objects, while hosts, modules, users, groups, notifications and AdminClient actions are
 * handled by the private methods here. Running modules and the module manager are reached as
 * MBeans through BNatorConnectorClient, so callers treat a null MBean as a module that is not
 * registered. Complete host deletion chains per-role delete helpers, each of which returns a
 * localized message for the page.
 */
package de.cyranix.web.modules.admin;

import com.drarivel.hibernate.materials.MappableEnum;
import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.actions.buac.MoveUsersAction;
import de.cyranix.db.materials.HostType;
import de.cyranix.db.materials.SQLServerRightsDBBean;
import de.cyranix.db.materials.identifier.BESSqlServerIdentifier;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.jmx.BNatorConnectorClient;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.RouterDBBean;
import de.cyranix.materials.Server;
import de.cyranix.materials.ServerPermissions;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.materials.paperiq.PaperIQServer;
import de.cyranix.module.ModuleMBean;
import de.cyranix.module.ModuleState;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModuleMBean;
import de.cyranix.modulemanager.ModuleManagerMBean;
import de.cyranix.notification.NotificationException;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.LicenseAndUpdateService.BNatorAddon;
import de.cyranix.services.ModuleService;
import de.cyranix.services.ModuleServiceException;
import de.cyranix.services.NotificationService;
import de.cyranix.services.NotificationServiceException;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.OtherServerServiceException;
import de.cyranix.services.ServerService;
import de.cyranix.services.UserService;
import de.cyranix.services.UserServiceException;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.bes.IMServerService;
import de.cyranix.services.bes.IMServerServiceException;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.bes.MDSServiceException;
import de.cyranix.services.bes.RouterService;
import de.cyranix.services.bes.RouterServiceException;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.idokorro.IdokorroServerServiceException;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.iqsuite.IQSuiteServiceException;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.lcs.LCSServerServiceException;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.mail.MailServerServiceException;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.services.paperiq.PaperIQServiceException;
import de.cyranix.utils.Logging;
import de.cyranix.utils.MappableEnumUtils;
import de.cyranix.utils.TimesHelper;
import de.cyranix.utils.Utils;
import de.cyranix.web.beans.AccessDeniedBean;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.admin.apprepos.ApplicationRepository;
import de.cyranix.web.modules.admin.favorites.Favorites;
import de.cyranix.web.modules.admin.hosts.EditHostCommand;
import de.cyranix.web.services.StatusService;
import de.cyranix.web.utils.ActionBeanBuilder;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.ajaxanywhere.AAUtils;
import org.apache.log4j.Logger;

/**
 * Keeps no per-request data in fields, only the logger. Every request builds fresh beans and
 * request attributes, so the one servlet instance the container shares between concurrent requests
 * carries nothing from one request to the next.
 */
public class AdminServlet extends WebServlet {

    /** The serialVersionUID */
    private static final long serialVersionUID = 3978709501765302069L;

    private final Logger logger = Logger.getLogger(AdminServlet.class);

    @Override
    protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Created before dispatch so each branch can record its submodule and any message on it.
        // Branches that return early never publish it, except apprepos and favorites, which set it
        // themselves before running their command.
        final AdminBean adminBean = new AdminBean();
        final SessionBean sessionBean = getSessionBean(req);
        String jsp = "/admin/admin.jsp";
        final UserService userService = getServiceRegistry().getService(
                UserService.class);
        // Non-admins may still reach mod=modules, the overview page. Every other combination of
        // mod and submod is refused here with a localized message on accessdenied.jsp, and the
        // method returns before any parameter is acted on.
        if (userService.getUser(sessionBean.getUserId()).getType() != User.Type.ADMIN
                && !"modules".equals(req.getParameter("mod"))) {
            AccessDeniedBean accessDeniedBean = new AccessDeniedBean();
            accessDeniedBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(),
                    "accessdenied"));
            req.setAttribute("accessDeniedBean", accessDeniedBean);
            getServletContext().getRequestDispatcher("/accessdenied.jsp").forward(req, resp);
            return;
        }
        // The modules overview renders through a different JSP than the rest of the admin area.
        // adminBean is still set below, but this branch never sets a submodule on it.
        if ("modules".equals(req.getParameter("mod"))) {
            doModulesView(sessionBean, req);
            jsp = "/moduledetail.jsp";
        } else {
            // A command branch renders the response itself, so it returns at once and skips the
            // final forward to a JSP.
            if ("menu".equals(req.getParameter("submod"))) {
                executeCommand(new MenuCommand(), req, resp);
                return;
            } else if ("modules".equals(req.getParameter("submod"))) {
                adminBean.setSubmod(AdminBean.SUBMOD_MODULES);
                doModules(sessionBean, req);
            } else if ("user".equals(req.getParameter("submod"))) {
                adminBean.setSubmod(AdminBean.SUBMOD_USERS);
                doUsers(sessionBean, req, adminBean);
            } else if ("groups".equals(req.getParameter("submod"))) {
                adminBean.setSubmod(AdminBean.SUBMOD_GROUPS);
                doGroups(sessionBean, req, adminBean);
            } else if ("settings".equals(req.getParameter("submod"))) {
                // Unlike the other command branches this one does not return. The request goes on
                // to the forward at the end of the method, with adminBean marked as the SMTP
                // submodule.
                adminBean.setSubmod(AdminBean.SUBMOD_SMTP);
                executeCommand(new SettingsCommand(), req, resp);
            } else if ("adminclient".equals(req.getParameter("submod"))) {
                adminBean.setSubmod(AdminBean.SUBMOD_ADMINCLIENT);
                doAdminClient(sessionBean, req);
            } else if ("notifications".equals(req.getParameter("submod"))) {
                adminBean.setSubmod(AdminBean.SUBMOD_NOTIFICATIONS);
                doNotifications(req);
            } else if ("besdetailpage".equals(req.getParameter("submod"))) {
                executeCommand(new BesDetailPageConfigCommand(), req, resp);
                return;
            } else if ("agentinstaller".equals(req.getParameter("submod"))) {
                executeCommand(new AgentInstallerCommand(), req, resp);
                return;
            } else if ("apprepos".equals(req.getParameter("submod"))) {
            	// ApplicationRepository and Favorites read adminBean from the request, so it is
            	// published before the command runs rather than at the end of the method.
            	req.setAttribute("adminBean", adminBean);
            	executeCommand(new ApplicationRepository(), req, resp);
                return;
            } else if("favorites".equals(req.getParameter("submod"))) {
            	req.setAttribute("adminBean", adminBean);
            	executeCommand(new Favorites(), req, resp);
                return;
            } else if ("edithost".equals(req.getParameter("submod"))) {
                executeCommand(new EditHostCommand(), req, resp);
                return;
            } else if ("compliance".equals(req.getParameter("submod"))) {
                executeCommand(new ComplianceBlacklistCommand(), req, resp);
                return;
            } else {
                // Any unknown or absent submod falls back to the host list. doHosts may replace
                // the JSP, for example with the delete page for a single host.
                adminBean.setSubmod(AdminBean.SUBMOD_HOSTS);
                jsp = doHosts(jsp, sessionBean, req, false);
            }
        }
        // Only branches that did not return reach this point. The JSP they chose is rendered with
        // adminBean attached.
        req.setAttribute("adminBean", adminBean);
        getServletContext().getRequestDispatcher(jsp).forward(req, resp);
    }

    /**
     * Builds the notification list for a time window and an optional search text. The window comes
     * either from the submitted form or from the current day in the session's time zone.
     */
    private void doNotifications(HttpServletRequest req) throws NotificationServiceException {
        SessionBean session = this.getSessionBean(req);
        AdminNotificationsBean adminNotificationsBean = new AdminNotificationsBean();
        String searchString = "";
        Date start;
        Date end;
        // With act=show the window is built from four form fields. Each day and time pair is
        // joined by a space and parsed by TimesHelper in the user's time zone. Without act=show
        // the search text stays empty.
        if ("show".equals(req.getParameter("act"))) {
            searchString = req.getParameter("search");
            String startString = req.getParameter("startday") + " "
                    + req.getParameter("starttime");
            String endString = req.getParameter("endday") + " " + req.getParameter("endtime");

            start = TimesHelper.getGregorianCalendar2(startString, session.getTimeZone()).getTime();
            end = TimesHelper.getGregorianCalendar2(endString, session.getTimeZone()).getTime();
        } else {
            // Default window: the current day from 00:00:00 up to 00:00:00 of the next day, both
            // computed in the session time zone. Milliseconds are not cleared, so they keep the
            // current value of the clock.
            Calendar calendar = Calendar.getInstance(session.getTimeZone());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            start = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            end = calendar.getTime();
        }

        adminNotificationsBean.setStart(start);
        adminNotificationsBean.setEnd(end);
        adminNotificationsBean.setSearch(searchString);

        NotificationService notificationService = getServiceRegistry().getService(NotificationService.class);

        // The bean keeps the chosen start, end and search text, so the form shows the same filter
        // again next to the result.
        adminNotificationsBean.setNotifications(notificationService.getNotifications(start,end,searchString));
        req.setAttribute("adminNotificationsBean", adminNotificationsBean);

    }

    /**
     * Shows the pending and finished AdminClient actions. It can first clear the finished list, or
     * undo one finished user move found by its numeric id.
     */
    private void doAdminClient(SessionBean sessionBean, HttpServletRequest req)
            throws BESServiceException {
        AdminClientBean adminClientBean = new AdminClientBean();

        BESUserAdminClient besUserAdminClient = getServiceRegistry().getService(
                BESUserAdminClient.class);
        // Clearing runs before the lists are read, so the page rendered afterwards already shows
        // the empty finished list.
        if ("clearadminclientlist".equals(req.getParameter("act"))) {
            besUserAdminClient.clearFinished();
            logger.debug("cleared finished actions list");
            logUserAction(sessionBean.getUsername(),
                    "cleared finished AdminClient actions");
        }

        // A missing or non-numeric id parameter throws NumberFormatException out of this method.
        // An id with no matching finished action leaves everything unchanged.
        if ("undo".equals(req.getParameter("act"))) {
            long id = Long.valueOf(req.getParameter("id"));
            final BESUserAdminClient.ActionHolder[] finishedActions = besUserAdminClient.getFinishedActions();
            for (BESUserAdminClient.ActionHolder actionHolder : finishedActions) {
                if (id == actionHolder.getId()) {
                    // The cast assumes that an undoable finished action is a MoveUsersAction. Any
                    // other action type with the matching id ends in ClassCastException.
                    MoveUsersAction action = (MoveUsersAction) actionHolder.getAction();
                    besUserAdminClient.undoMoveUsers(actionHolder.getBesDatabaseId(), action);
                    break;
                }
            }
        }

        // Both lists are read after any clear or undo, so the page shows the state after the
        // action. ActionBeanBuilder localizes the entries for the session's language.
        adminClientBean.setPending(new ActionBeanBuilder(besUserAdminClient.getPendingActions(),
                sessionBean.getLanguageType()).getBeans());
        adminClientBean.setFinished(new ActionBeanBuilder(besUserAdminClient.getFinishedActions(),
                sessionBean.getLanguageType()).getBeans());
        req.setAttribute("adminClientBean", adminClientBean);

        logUserAction(sessionBean.getUsername(), "view AdminClient actions");
    }

    /**
     * Turns every ModuleConfig that has a type into an AdminModuleBean. The bean carries its
     * interval in minutes, its health, its live state taken from the module MBean and, for admins,
     * its task list. It also builds the localized names of the default tasks for every module
     * type.
     */
    private void setModuleInfos(SessionBean sessionBean, AdminModulesBean modulesBean)
            throws ModuleServiceException, BESServiceException {
        ModuleService moduleService = getServiceRegistry().getService(
                ModuleService.class);
        BESService besService = getServiceRegistry().getService(BESService.class);


        ModuleConfig[] modules = moduleService.getModules();
        ArrayList<AdminModuleBean> result = new ArrayList<AdminModuleBean>();
		for (int i = 0; i < modules.length; i++) {
            ModuleConfig bean = modules[i];
            // Configs without a type are skipped entirely and so never appear on the page.
            if (bean.getType() != null) {
                AdminModuleBean adminModuleBean = new AdminModuleBean();
                adminModuleBean.setId(bean.getId());
                adminModuleBean.setAutostart(bean.isAutostart());
                adminModuleBean.setType(bean.getType());
                // The stored interval is in milliseconds and is shown in minutes through integer
                // division. For example 300000 / 1000 / 60 = 5, and 90000 ms becomes 1 because the
                // remainder is dropped.
                adminModuleBean.setUpdateInterval(bean.getUpdateInterval() / 1000 / 60);
                adminModuleBean.setHealth(StatusService.getInstance().checkModuleStatus(bean));

                // A non-null MBean means the module is registered with the connector. Its state
                // and last activity are then read live from it.
                ModuleMBean mbean = getModule(bean.getId(), ModuleMBean.class);
                if (mbean != null) {
                    try {
                        adminModuleBean.setLastActivity(mbean.getLastActivity());
                        ModuleState state = mbean.getState();
                        // Only the WORKING state adds a progress figure. For example a
                        // getWorkProgressPercent of 42.35 formatted with "##0.0" gives "(42.4%)",
                        // while 0.5 gives "(0.5%)".
                        if (state != ModuleState.WORKING) {
                            adminModuleBean.setStatus(LanguageService.getString(sessionBean
                                    .getLanguageType(), state));
                        } else {
                            NumberFormat nf = new DecimalFormat("##0.0");
                            adminModuleBean.setStatus(LanguageService.getString(sessionBean
                                    .getLanguageType(), state)
                                    + " (" + nf.format(mbean.getWorkProgressPercent()) + "%)");
                        }
                    } catch (Exception e) {
                        // Any failure while querying the MBean, such as a dropped connection,
                        // shows "---" and forces the health to UNKNOWN instead of failing the
                        // whole page.
                        adminModuleBean.setStatus("---");
                        adminModuleBean.setHealth(HostStatus.UNKNOWN);
                    }
                } else if (bean.isAutostart()) {
                    adminModuleBean.setLastActivity(null);
                    adminModuleBean.setStatus(LanguageService.getString(sessionBean
                            .getLanguageType(), ModuleState.STOPPED));
                } else {
                    adminModuleBean.setLastActivity(null);
                    adminModuleBean.setStatus("");
                }

                // Only BES40DBPARSER modules get a description: the host name that BESService
                // links to this module id.
                if (bean.getType() == ModuleType.BES40DBPARSER) {
                    String hostname = besService.getHostnameByModuleId(bean.getId());
                    adminModuleBean.setDescription(hostname);
                }

                // Tasks are attached only for admin sessions and only for module types that define
                // default tasks.
                if (sessionBean.isAdmin() && bean.getType().getDefaultTaskConfigs() != null) {
                    Set<ModuleTaskConfig> moduleTaskConfigs = new TreeSet<ModuleTaskConfig>(new Comparator<ModuleTaskConfig>() {

                        public int compare(ModuleTaskConfig o1, ModuleTaskConfig o2) {
                            // Orders tasks by ascending type. Because the comparator never returns
                            // 0, two tasks with the same type are both kept and never merged as
                            // duplicates.
                            return o1.getType() < o2.getType() ? -1 : 1;
                        }

                    });
                    moduleTaskConfigs.addAll(bean.getTaskConfigs());
                    adminModuleBean.setTasks(moduleTaskConfigs);
                }

                result.add(adminModuleBean);
            }
        }
        // Map from module type to task type to localized task name, built from each type's default
        // task configs. It is filled for all ModuleType values, not only for the modules shown on
        // the page.
        Map<ModuleType, Map<Integer, String>> moduleTaskNames = new HashMap<ModuleType, Map<Integer, String>>();
        for (ModuleType moduleType : ModuleType.values()) {
            if (moduleType.getDefaultTaskConfigs() != null) {
                Map<Integer, String> taskNames = new HashMap<Integer, String>();
                for (ModuleTaskConfig moduleTaskConfig : moduleType.getDefaultTaskConfigs()) {
                    taskNames.put(moduleTaskConfig.getType(), LanguageService.getString(sessionBean
                            .getLanguageType(), moduleType, moduleTaskConfig.getType()));
                }
                moduleTaskNames.put(moduleType, taskNames);
            }
        }
        modulesBean.setModuleTaskNames(moduleTaskNames);
        // The array order follows the order of moduleService.getModules(), minus the configs
        // skipped for having no type.
        modulesBean.setModules(result.toArray(new AdminModuleBean[result.size()]));
    }

    /**
     * Fills the overview page: module states, device licence use with a traffic-light picture,
     * licence details, heap use of both processes and, for AJAX requests, the page zones to
     * redraw.
     */
    private void doModulesView(SessionBean sessionBean, HttpServletRequest req) throws IOException {
        AdminModulesBean modulesBean = new AdminModulesBean();
        // The bean is published before it is filled. The JSP only reads it after forwarding, so
        // every value set later in this method is still visible there.
        req.setAttribute("modulesBean", modulesBean);

        setModuleInfos(sessionBean, modulesBean);

        final BESService besService = getServiceRegistry().getService(BESService.class);
        modulesBean.setUsedDeviceLicenses(besService.getBESUserCount());
        modulesBean.setMaxDeviceLicenses(LicenseAndUpdateService.getInstance().getBBCount());

        // deviceDiff is the count of free licences. Zero or fewer is red; up to 10% of the
        // maximum, rounded up, is yellow; more is green. With a maximum of 100: 100 used leaves 0
        // → red, 92 used leaves 8 ≤ 10 → yellow, 80 used leaves 20 → green.
        int deviceDiff = modulesBean.getMaxDeviceLicenses() - modulesBean.getUsedDeviceLicenses();
        if (deviceDiff <= 0) {
            modulesBean.setDeviceLicensePic("red.png");
        } else if (deviceDiff <= Math.ceil(modulesBean.getMaxDeviceLicenses() * 0.1)) {
            modulesBean.setDeviceLicensePic("yellow.png");
        } else {
            modulesBean.setDeviceLicensePic("green.png");
        }
        modulesBean.setLicensor(LicenseAndUpdateService.getInstance().getLicensor());
        modulesBean.setLicensee(LicenseAndUpdateService.getInstance().getLicensee());
        modulesBean.setLicenseeNr(LicenseAndUpdateService.getInstance().getLicenseeNr());
        modulesBean.setType(LicenseAndUpdateService.getInstance().getType());
        modulesBean.setVersion(LicenseAndUpdateService.getInstance().getVersion());

        // The monitor's memory is read through a platform MemoryMXBean proxy over the connector
        // connection. When there is no connection the monitor figure is simply left unset.
        final MBeanServerConnection mBeanServerConnection = BNatorConnectorClient
                .getMBeanServerConnection();
        if (mBeanServerConnection != null) {
            final MemoryMXBean memoryMXBean = ManagementFactory.newPlatformMXBeanProxy(
                    mBeanServerConnection, ManagementFactory.MEMORY_MXBEAN_NAME,
                    MemoryMXBean.class);
            modulesBean.setMonitorMemory(memoryMXBean);
        }
        // The web application's own heap comes from the local platform MXBean, so this figure is
        // always present.
        final MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        modulesBean.setWebMemory(memoryMXBean);

        // For AJAX polling requests only the module table, the two memory zones and the reload
        // zone are redrawn, not the whole page.
        if (AAUtils.isAjaxRequest(req)) {
            AAUtils.addZonesToRefresh(req, "module");
            AAUtils.addZonesToRefresh(req, "mem1");
            AAUtils.addZonesToRefresh(req, "mem2");
            AAUtils.addZonesToRefresh(req, "reload");
        }

        logUserAction(sessionBean.getUsername(), "view modules view");
    }

    /**
     * Stores the new interval in milliseconds on the config. A running periodic module is asked to
     * reload its config only once the surrounding transaction has committed, so it reads the
     * persisted value.
     */
    private void setModuleUpdateInterval(final ModuleConfig moduleConfig, long updateInterval) {
        moduleConfig.setUpdateInterval(updateInterval);
        PersistenceService persistenceService = getServiceRegistry()
                .getService(PersistenceService.class);
        // The Synchronization runs after the current transaction of the PersistenceService
        // completes. beforeCompletion deliberately does nothing.
        persistenceService.registerSynchronization(new Synchronization() {

            public void beforeCompletion() {
            }

            public void afterCompletion(int status) {
                // On rollback or any status other than committed, the running module is not told
                // to reload, which keeps it in line with the unchanged stored config.
                if (status != Status.STATUS_COMMITTED) {
                    return;
                }
                PeriodicModuleMBean moduleMBean = getModule(moduleConfig.getId(), PeriodicModuleMBean.class);
                if (moduleMBean != null) {
                    moduleMBean.updateModuleConfig();
                }
            }
        });
    }

    /**
     * Derives the module's own interval from its active tasks by folding their intervals together
     * with Utils.ggt. Inactive tasks are ignored.
     */
    private void updateTaskModuleUpdateInterval(ModuleConfig moduleConfig) {
        long ggt = 0;
        for (ModuleTaskConfig taskConfig : moduleConfig.getTaskConfigs()) {
            if (!taskConfig.isActive()) {
                continue;
            }
            // The first active task seeds the value, because 0 marks "no interval yet". For
            // example with intervals 600000 and 900000 ms the result is Utils.ggt(600000, 900000).
            // If no task is active, 0 is passed on as the module interval.
            if (ggt == 0) {
                ggt = taskConfig.getUpdateInterval();
            } else {
                ggt = Utils.ggt(ggt, taskConfig.getUpdateInterval());
            }
        }
        setModuleUpdateInterval(moduleConfig, ggt);
    }

    /**
     * Applies at most the actions named by act (log level, restart, module and task activation,
     * intervals, forced runs) to the module configs and MBeans, then refills the module table.
     * Parse failures and unknown ids are silently ignored, so the page still renders.
     */
    private void doModules(SessionBean sessionBean, HttpServletRequest req)
            throws ModuleServiceException, BESServiceException, ConfigServiceException, NullPointerException {
        AdminModulesBean moduleBean = new AdminModulesBean();
        req.setAttribute("modulesBean", moduleBean);

        ModuleService moduleService = getServiceRegistry().getService(
                ModuleService.class);
        ConfigService configService = getServiceRegistry().getService(
                ConfigService.class);

        // The new log level is applied in three places: to this web process through Logging,
        // stored in ConfigService so it survives restarts, and pushed to the module manager when
        // it is reachable.
        if ("changeloglevel".equals(req.getParameter("act"))) {
            logUserAction(sessionBean.getUsername(), "change loglevel");
            String newLevelString = req.getParameter("level");

            Logging.changeLogLevel(newLevelString);

            configService.setValue(ConfigService.ConfigKey.LOGGING_LEVEL, newLevelString);

            ModuleManagerMBean moduleManager = getModuleManager();
            if (moduleManager != null) {
                moduleManager.changeLogLevel(newLevelString);
            }
        }

        // Read back after any change, so the select box shows the level just stored.
        String logLevel = (String) configService.getValue(ConfigService.ConfigKey.LOGGING_LEVEL);
        moduleBean.setLogLevel(logLevel);

        // The restart is a JMX invocation of reload on the daemon controller MBean over the
        // connector. Without a connection nothing happens, and an I/O or JMX failure is only
        // logged.
        if ("restartbnator".equals(req.getParameter("act"))) {
            logUserAction(sessionBean.getUsername(), "restart b*nator");
            try {
                MBeanServerConnection mbsc = BNatorConnectorClient.getMBeanServerConnection();
                if (mbsc != null) {
                    ObjectName on = new ObjectName(
                            "org.apache.commons.daemon:type=DaemonController,service=BNator");
                    mbsc.invoke(on, "reload", new Object[0], new String[0]);
                }
            } catch (IOException e) {
                logger.error("could not initiate B*Nator restart", e);
            } catch (JMException e) {
                logger.error("could not initiate B*Nator restart", e);
            }

        }

        // Activation sets autostart on the loaded config and starts the module through the module
        // manager only when no module MBean is registered yet. No explicit update call is made
        // here.
        if ("activate".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("id"));
                logUserAction(sessionBean.getUsername(),
                        "activate module with id " + moduleId);
                ModuleConfig module = moduleService.getModule(moduleId);

                module.setAutostart(true);

                // An MBean that is already registered means the module is running, so it is not
                // started a second time.
                ModuleMBean moduleMBean = getModule(moduleId, ModuleMBean.class);
                if (moduleMBean == null) {
                    ModuleManagerMBean moduleManager = getModuleManager();
                    if (moduleManager != null) {
                        moduleManager.startModule(moduleId);
                    }
                }
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }
        }
        // Deactivation clears autostart and stops the module if its MBean is registered. A missing
        // id is caught and ignored, like an unparsable one.
        if ("deactivate".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("id"));
                logUserAction(sessionBean.getUsername(),
                        "deactivate module with id " + moduleId);
                ModuleConfig module = moduleService.getModule(moduleId);

                module.setAutostart(false);

                ModuleMBean moduleMBean = getModule(moduleId, ModuleMBean.class);
                if (moduleMBean != null) {
                    moduleMBean.stopModule();
                }
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }
        }

        if ("setupdateinterval".equals(req.getParameter("act"))) {
            try {
                // The form sends minutes and they are stored in milliseconds. For example 15
                // becomes 15 * 1000 * 60 = 900000.
                long updateInterval = Long.parseLong(req.getParameter("updateinterval")) * 1000 * 60;
                Long moduleId = Long.valueOf(req.getParameter("id"));

                logUserAction(sessionBean.getUsername(),
                        "set update interval to " + updateInterval
                                + " for module with id " + moduleId);

                ModuleConfig module = moduleService.getModule(moduleId);

                setModuleUpdateInterval(module, updateInterval);
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }
        }

        // A forced run needs a PeriodicModuleMBean. If none is registered with that id, nothing
        // happens and nothing is logged.
        if ("forcerun".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("id"));
                PeriodicModuleMBean module = getModule(moduleId,
                        PeriodicModuleMBean.class);
                if (module != null) {
                    logUserAction(sessionBean.getUsername(),
                            "forced run of module with id " + moduleId);
                    module.forceRun();
                }
            } catch (NumberFormatException e) {
            }
        }

        // Starts the module directly through the module manager. The stored autostart flag is left
        // as it is.
        if ("startmodule".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("id"));
                ModuleManagerMBean moduleManager = getModuleManager();
                if (moduleManager != null) {
                    moduleManager.startModule(moduleId);
                }
            } catch (NumberFormatException e) {
            }
        }

        // Stops a running module without touching autostart, so an autostart module shows as
        // STOPPED on the next overview.
        if ("stopmodule".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("id"));
                ModuleMBean module = getModule(moduleId, ModuleMBean.class);
                if (module != null) {
                    logUserAction(sessionBean.getUsername(), "stopping module with id " + moduleId);
                    module.stopModule();
                }
            } catch (NumberFormatException e) {
            }
        }

        // Task actions take the module id from "module" and the task id from "task". The interval
        // is in minutes; for example 5 becomes 5 * 60 * 1000 = 300000 ms.
        if ("settaskupdateinterval".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("module"));
                int taskId = Integer.parseInt(req.getParameter("task"));
                long updateInterval = Long.parseLong(req.getParameter("updateinterval"));

                logUserAction(sessionBean.getUsername(),
                        "set task update interval to " + updateInterval
                                + " for task with id " + taskId);

                ModuleConfig moduleConfig = moduleService.getModule(moduleId);
                for (ModuleTaskConfig taskConfig : moduleConfig.getTaskConfigs()) {
                    if (taskConfig.getId() == taskId) {
                        taskConfig.setUpdateInterval(updateInterval * 60 * 1000);
                    }
                }

                // Each task change recomputes the module interval from all active tasks, so the
                // module wakes often enough for every task it runs.
                updateTaskModuleUpdateInterval(moduleConfig);
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }
        }

        // Sets the matching task active, then recomputes the module interval so that the task's
        // own interval is taken into account.
        if ("activatetask".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("module"));
                int taskId = Integer.parseInt(req.getParameter("task"));

                logUserAction(sessionBean.getUsername(), "activate task with id " + taskId);

                ModuleConfig moduleConfig = moduleService.getModule(moduleId);
                for (ModuleTaskConfig taskConfig : moduleConfig.getTaskConfigs()) {
                    if (taskConfig.getId() == taskId) {
                        taskConfig.setActive(true);
                    }
                }

                updateTaskModuleUpdateInterval(moduleConfig);
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }
        }

        // Clears the active flag on the matching task. The recomputed module interval then leaves
        // that task's interval out.
        if ("deactivatetask".equals(req.getParameter("act"))) {
            try {
                Long moduleId = Long.valueOf(req.getParameter("module"));
                int taskId = Integer.parseInt(req.getParameter("task"));

                logUserAction(sessionBean.getUsername(), "activate task with id " + taskId);

                ModuleConfig moduleConfig = moduleService.getModule(moduleId);
                for (ModuleTaskConfig taskConfig : moduleConfig.getTaskConfigs()) {
                    if (taskConfig.getId() == taskId) {
                        taskConfig.setActive(false);
                    }
                }

                updateTaskModuleUpdateInterval(moduleConfig);
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }
        }


        // Runs after all actions, so the table reflects their effects, including MBeans that were
        // just started or stopped.
        setModuleInfos(sessionBean, moduleBean);
        logUserAction(sessionBean.getUsername(), "view admin modules view");
    }

    /**
     * Copies only the display fields of a host row. Role flags and status are added later in
     * doHosts.
     */
    private AdminHostBean createAdminHostBean(HostDBBean bean) {
        AdminHostBean adminHostBean = new AdminHostBean();
        adminHostBean.setActive(bean.isActive());
        adminHostBean.setAveragePingTime(bean.getAveragePingTime());
        adminHostBean.setHost(bean.getHost());
        adminHostBean.setId(bean.getId());
        adminHostBean.setIp(bean.getIp());
        adminHostBean.setSnmpStatus(bean.isSnmpStatus());
        adminHostBean.setUnreachable(bean.isUnreachable());
        return adminHostBean;
    }

    /**
     * Persists a new active host with the given name and ip through HostService and returns it.
     */
    private HostDBBean createNewHost(String hostname, String ip) {
        ServiceRegistry registry = getServiceRegistry();
        HostService hostService = registry.getService(HostService.class);

        HostDBBean host = new HostDBBean();
        host.setActive(true);
        host.setHost(hostname);
        host.setIp(ip);
        hostService.addHost(host);
        return host;
    }

    /**
     * Handles the host actions, then builds the sorted host list with role flags and combined
     * status. It returns the JSP to render: the given one, or deletehost.jsp when the delete
     * options are shown. nodelete stops a second deletion during the recursive call made after a
     * complete delete.
     */
    private String doHosts(String jsp, final SessionBean sessionBean, final HttpServletRequest req,
            boolean nodelete) throws Exception {
        String tempjsp = jsp;
        AdminHostsBean adminHostsBean = new AdminHostsBean();
        adminHostsBean.setHostTypes(HostType.getHostTypes());
        ServiceRegistry registry = getServiceRegistry();
        BESService besService = registry.getService(BESService.class);
        MailServerService mailService = registry.getService(MailServerService.class);
        OtherServerService otherServerService = registry.getService(OtherServerService.class);
        HostService hostService = registry.getService(HostService.class);
        RouterService routerService = registry.getService(RouterService.class);
        IMServerService imServerService = registry.getService(IMServerService.class);
        MDSService mdsService = registry.getService(MDSService.class);
        DominoServerService dominoServerService = registry.getService(DominoServerService.class);


        // addhost reuses the first existing host with the same ip. It creates a new host only when
        // the ip is empty or unknown, and then attaches a server record for the chosen type.
        if ("addhost".equals(req.getParameter("act"))) {
            final String name = req.getParameter("name");
            final String ip = req.getParameter("ip");
            final String type = req.getParameter("type");
            HostDBBean host;
            if (!Utils.isEmpty(ip)) {
                HostDBBean[] hosts = hostService.getHostByIp(ip);
                if (hosts.length > 0) {
                    host = hosts[0];
                } else {
                    host = createNewHost(name, ip);
                }
            } else {
                host = createNewHost(name, ip);
            }
            // The type "other" is followed by a numeric HostType value. For example "other3" gives
            // substring(5) = "3", so HostType 3. A non-numeric suffix throws out of doHosts. Only
            // this branch sets a success message and logs the action.
            if (type.startsWith("other")) {
                int typeid = Integer.parseInt(type.substring(5));

                OtherServer otherbean = new OtherServer();
                otherbean.setHost(host);
                otherbean.setHostType(HostType.fromIntValue(typeid));
                otherServerService.addObject(otherbean);

                adminHostsBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.host.hostadded"));
                logUserAction(sessionBean.getUsername(),
                        "added host with id " + otherbean.getHost().getId()
                                + "(Name: " + name + " IP: " + ip);
            } else if ("rovemobileadmin".equals(type)) {
                IdokorroServer idokorroServer = new IdokorroServer();
                idokorroServer.setHost(host);
                registry.getService(IdokorroServerService.class).addServer(idokorroServer);
            } else if ("lcs".equals(type)) {
                LCSServer lcsServer = new LCSServer();
                lcsServer.setHost(host);
                registry.getService(LCSServerService.class).addServer(lcsServer);
            }else if ("paperiq".equals(type)) {
                PaperIQServer paperIQServer = new PaperIQServer();
                paperIQServer.setHost(host);
                registry.getService(PaperIQServerService.class).addObject(paperIQServer);
            }else if ("iqsuite".equals(type)) {
                IQSuiteServer iqSuiteServer = new IQSuiteServer();
                iqSuiteServer.setHost(host);
                registry.getService(IQSuiteServerService.class).addObject(iqSuiteServer);
            }else if ("ex".equals(type)) {
                ExchangeServer exServer = new ExchangeServer();
                exServer.setHost(host);
                mailService.addMailServer(exServer);
            }else if ("domino".equals(type)) {
                DominoMailServer dominoMailServer = new DominoMailServer();
                List<DominoServer> dominoServers = dominoServerService.getServers(host);
                DominoServer dominoServer;
                if (dominoServers.size() > 0) {
                    dominoServer = dominoServers.get(0);
                } else {
                    dominoServer = new DominoServer();
                    dominoServer.setHost(host);
                    dominoServerService.addObject(dominoServer);
                }
                dominoMailServer.setDominoServer(dominoServer);
                dominoMailServer.setHost(host);
                mailService.addMailServer(dominoMailServer);
            }
        }

        // Registers a BES SQL database together with a parser module. The host is resolved first
        // by name, then by ip, and created only if neither matches.
        if ("addbessql".equals(req.getParameter("act"))) {
            try {
                final String name = req.getParameter("addbessql.name");
                final String ip = req.getParameter("addbessql.ip");
                final String community = req.getParameter("addbessql.community");
                final String dbname = req.getParameter("addbessql.dbname");
                // The port is parsed before anything is written. A non-numeric port therefore only
                // logs an error and creates no host, module or database record.
                final int port = Integer.parseInt(req.getParameter("addbessql.port"));
                final String user = req.getParameter("addbessql.user");
                final String pass = req.getParameter("addbessql.pass");
                final String domain = req.getParameter("addbessql.domain");
                ModuleService moduleService = registry.getService(ModuleService.class);
                HostDBBean hostbean = new HostDBBean();

                ModuleConfig moduleBean = new ModuleConfig();
                BESSqlServerDBBean bessqlbean = new BESSqlServerDBBean();

                hostbean.setActive(true);
                hostbean.setHost(name);
                hostbean.setIp(ip);
                hostbean.setSnmpCommunity(community);

                Long hostId;
                try {
                    hostId = hostService.getHost(name).getId();
                } catch (ItemNotFoundException e) {
                    // A host with no ip cannot be matched by address, so a new host is stored
                    // directly.
                    if (ip == null || "".equals(ip)) {
                        hostService.addHost(hostbean);
                        hostId = hostbean.getId();
                    } else {
                        HostDBBean[] oldHosts = hostService.getHostByIp(ip);
                        if (oldHosts.length > 0) {
                            hostId = oldHosts[0].getId();
                        } else {
                            hostService.addHost(hostbean);
                            hostId = hostbean.getId();
                        }
                    }
                }

                // A database with the same name on the same host is not added again; only the
                // "already there" message is shown.
                if (besService.getBESSqlDB(hostId, dbname).length == 0) {
                    // The parser module is created stopped, with autostart off. Its id is
                    // generated by addModule and then links the SQL server record to it.
                    moduleBean.setAutostart(false);
                    moduleBean.setType(ModuleType.BES40DBPARSER);
                    moduleService.addModule(moduleBean);

                    bessqlbean.setDbName(dbname);
                    bessqlbean.setPort(port);
                    bessqlbean.setUsername(user);
                    bessqlbean.setPassword(pass);
                    bessqlbean.setDomain(domain);
                    bessqlbean.setHostId(hostId);
                    bessqlbean.setModuleId(moduleBean.getId());
                    besService.addBESSqlServer(bessqlbean);

                    logUserAction(sessionBean.getUsername(), "added bessqlserver (Name: " + name
                            + " IP: " + ip + ")");

                    adminHostsBean.setMessage(LanguageService.getString(sessionBean
                            .getLanguageType(), "admin.host.bessqladded"));
                } else {
                    adminHostsBean.setMessage(LanguageService.getString(sessionBean
                            .getLanguageType(), "admin.host.dbalreadythere"));
                }
            } catch (NumberFormatException e) {
                logger.error("NumberFormatException while adding other host ", e);
            }
        }

        // Sets defaults for the WMI and SNMP settings. "*****" and the empty string count as
        // unchanged, and a value is used only when its repeat field matches. A mismatch sets a red
        // message and suppresses the "empty" message below.
        if ("setdefaultpw".equals(req.getParameter("act"))) {
            String wmiuser = req.getParameter("wmiuser");
            String wmipass = req.getParameter("wmipass");
            String wmipassRepeat = req.getParameter("wmipassrepeat");
            String snmpcommunity = req.getParameter("snmpcommunity");
            String snmpcommunityRepeat = req.getParameter("snmpcommunityrepeat");
            boolean setwmidefaults = false;
            boolean setsnmpdefaults = false;
            boolean wmierror = false;
            boolean snmperror = false;
            if (wmiuser != null && wmipass != null && wmipassRepeat != null) {
                if (!wmipass.equals("") && !wmipass.equals("*****")) {
                    if (wmipassRepeat.equals(wmipass)) {
                        setwmidefaults = true;
                    } else {
                        wmierror = true;
                        req.setAttribute("messageString", "<div style=\"font-weight:bold;color:red\">"
                                + LanguageService.getString(sessionBean.getLanguageType(),
                                        "admin.wmipasswordmismatch") + "</div>");
                    }
                }
            }
            if (snmpcommunity != null && snmpcommunityRepeat != null) {
                if (!snmpcommunity.equals("") && !snmpcommunity.equals("*****")) {
                    if (snmpcommunityRepeat.equals(snmpcommunity)) {
                        setsnmpdefaults = true;
                    } else {
                        snmperror = true;
                        req.setAttribute("messageString",
                                "<div style=\"font-weight:bold;color:red\">"
                                        + LanguageService.getString(sessionBean.getLanguageType(),
                                                "admin.snmppasswordmismatch") + "</div>");
                    }
                }
            }

            // The hosts come from the BES, mail and BES SQL host lists plus the Idokorro and LCS
            // servers. A host present in several lists is updated once per list.
            if (setsnmpdefaults || setwmidefaults) {
                ArrayList<HostDBBean> hostList = new ArrayList<HostDBBean>();
                HostDBBean[] hostBeans;


                hostBeans = hostService.getBesServers();
                for (int i = 0; i < hostBeans.length; i++) {
                    hostList.add(hostBeans[i]);
                }

                hostBeans = hostService.getMailServers();
                for (int i = 0; i < hostBeans.length; i++) {
                    hostList.add(hostBeans[i]);
                }

                hostBeans = hostService.getBesSqlServers();
                for (int i = 0; i < hostBeans.length; i++) {
                    hostList.add(hostBeans[i]);
                }

                IdokorroServer[] idokorroServers = registry.getService(IdokorroServerService.class).getServers();
                for (IdokorroServer server : idokorroServers) {
                    hostList.add(server.getHost());
                }
                LCSServer[] lcsServers = registry.getService(LCSServerService.class).getServers();
                for (LCSServer server : lcsServers) {
                    hostList.add(server.getHost());
                }

                // Only the SNMP community is written to the hosts. setwmidefaults does no more
                // than let this block run.
                Iterator<HostDBBean> iter = hostList.iterator();
                while (iter.hasNext()) {
                    HostDBBean bean = iter.next();
                    if (setsnmpdefaults) {
                        bean.setSnmpCommunity(snmpcommunity);
                    }
                    hostService.updateHost(bean);
                }

                logUserAction(sessionBean.getUsername(), "set default passwords");
                req.setAttribute("messageString",
                        "<div style=\"font-weight:bold;color:green\">"
                                + LanguageService.getString(sessionBean.getLanguageType(),
                                        "admin.defaultpwset") + "</div>");
            } else if (!snmperror && !wmierror) {
                req.setAttribute("messageString",
                        "<div style=\"font-weight:bold;color:red\">"
                                + LanguageService.getString(sessionBean.getLanguageType(),
                                        "admin.pwempty") + "</div>");
            }
        }

        // Links a mail server with no host to a host found by ip, or to a new one. The ip must be
        // at least 7 characters long, otherwise a "specify ip" message is shown.
        if ("addmailhost".equals(req.getParameter("act"))) {
            final String id = req.getParameter("id");
            final String ip = req.getParameter("ip");
            if (id != null && ip != null && ip.length() > 6) {
                try {
                    final Long mailServerId = Long.valueOf(id);
                    final MailServer mailServer = mailService.getMailServerById(mailServerId);
                    final HostDBBean host;

                    final HostDBBean[] oldHosts = hostService.getHostByIp(ip);
                    if (oldHosts.length > 0) {
                        host = oldHosts[0];
                    } else {
                        host = new HostDBBean();
                        host.setIp(ip);
                        host.setActive(true);

                        // A new host is named after the mail server's DN: the text before the
                        // first "/", then the text after the first "=". For example
                        // "CN=Mail01/O=Org" becomes "CN=Mail01" and then "Mail01". An empty result
                        // keeps the full DN, and a missing DN gives "UNKNOWN".
                        String serverDN = "UNKNOWN";
                        if (mailServer.getServerDN() != null && mailServer.getServerDN().length() > 0) {
                            serverDN = mailServer.getServerDN();

                            String newServerDN = serverDN;
                            if (newServerDN.indexOf("/") > -1) {
                                newServerDN = newServerDN.substring(0, newServerDN.indexOf("/"));
                            }
                            if (newServerDN.indexOf("=") > -1) {
                                newServerDN = newServerDN.substring(newServerDN.indexOf("=") + 1);
                            }

                            if (newServerDN.length() > 0) {
                                serverDN = newServerDN;
                            }
                        }
                        host.setHost(serverDN);
                        hostService.addHost(host);
                    }

                    // The visitor only acts on a DominoMailServer that has no DominoServer yet,
                    // and gives it one for the host. Every other mail server type is left as it
                    // is.
                    mailServer.accept(new MailServerVisitor<Void>() {
                        @Override
                        public Void visit(MailServer mailServer) {
                            return null;
                        }

                        @Override
                        public Void visit(ExchangeServer mailServer) {
                            return null;
                        }

                        @Override
                        public Void visit(DominoMailServer mailServer) {
                            if (mailServer.getDominoServer() != null) {
                                return null;
                            }
                            DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
                            DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(host);

                            mailServer.setDominoServer(dominoServer);
                            return null;
                        }

                        @Override
                        public Void visit(GroupWiseServer mailServer) {
                            return null;
                        }
                    });

                    // The host is set after the visitor, and the mail server is saved once with
                    // both changes.
                    mailServer.setHost(host);
                    mailService.updateMailServer(mailServer);

                    logUserAction(sessionBean.getUsername(),
                            "changed mailserver with id " + mailServer.getId() + " (Name: "
                                    + mailServer.getServerDN());
                } catch (NumberFormatException e) {
                }
            } else {
                adminHostsBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.host.specifyip"));
            }
        }

        // Deletes part or all of a host, then shows the remaining delete options. The type
        // parameter picks what to delete, and several type checks follow one another, although a
        // request carries only one type value.
        if ("deletehost".equals(req.getParameter("act")) && !nodelete) {
            AdminDeleteHostBean adminDeleteHostBean = new AdminDeleteHostBean();
            Long hostId = Long.valueOf(req.getParameter("id"));
            HostDBBean host;
            try {
                host = hostService.getHost(hostId);

                // A complete delete that succeeds rebuilds the page through a recursive call with
                // nodelete=true. That call returns the plain host list JSP. If the complete delete
                // fails, the method goes on to show the delete options with the failure message.
                if ("complete".equals(req.getParameter("type"))
                        && deleteHost(req, adminDeleteHostBean, hostId, sessionBean
                                .getLanguageType())) {
                    logUserAction(sessionBean.getUsername(), "deleted host with id " + hostId);
                    return doHosts(jsp, sessionBean, req, true);
                }

                if ("sql".equals(req.getParameter("type"))) {
                    adminDeleteHostBean.setMessage(deleteBESSqlServer(hostId, host.getHost(),
                            sessionBean.getLanguageType()));
                    logUserAction(sessionBean.getUsername(),
                            "deleted BESSqlServer for host with id " + hostId);
                }

                if ("bes".equals(req.getParameter("type"))) {
                    adminDeleteHostBean.setMessage(deleteBESServer(hostId, host.getHost(),
                            sessionBean.getLanguageType()));
                    logUserAction(sessionBean.getUsername(), "deleted BESServer for host with id "
                            + hostId);
                }

                if ("mds".equals(req.getParameter("type"))) {
                    try {
                        int mdsServerId = Integer.valueOf(req.getParameter("mdsid"));
                        Long besSqlServerId = Long.valueOf(req.getParameter("sqlid"));
                        BESSqlServerDBBean besSqlServer = besService
                                .getBESSqlServer(besSqlServerId);
                        adminDeleteHostBean.setMessage(deleteMDSServer(mdsServerId, besSqlServer,
                                host.getHost(), mdsService, sessionBean.getLanguageType()));
                        logUserAction(sessionBean.getUsername(),
                                "deleted MDSServer with id " + mdsServerId +
                                " sqlid " + besSqlServerId);
                    } catch (NumberFormatException e) {
                    }
                }

                if ("router".equals(req.getParameter("type"))) {
                    try {
                        Long routerId = Long.valueOf(req.getParameter("routerid"));
                        Long besSqlServerId = Long.valueOf(req.getParameter("sqlid"));
                        adminDeleteHostBean.setMessage(deleteRouter(routerId, besSqlServerId,
                                host.getHost(), routerService, sessionBean.getLanguageType()));
                        logUserAction(sessionBean.getUsername(),
                                "deleted Router with id " + routerId +
                                " sqlid " + besSqlServerId);
                    } catch (NumberFormatException e) {
                    }
                }
                if ("im".equals(req.getParameter("type"))) {
                    try {
                        Long imId = Long.valueOf(req.getParameter("imid"));
                        Long besSqlServerId = Long.valueOf(req.getParameter("sqlid"));
                        adminDeleteHostBean.setMessage(deleteIMServer(imId, besSqlServerId,
                                host.getHost(), imServerService, sessionBean.getLanguageType()));
                        logUserAction(sessionBean.getUsername(), 
                                "deleted Router with id " + imId +
                                " sqlid " + besSqlServerId);
                    } catch (NumberFormatException e) {
                    }
                }

                if ("mail".equals(req.getParameter("type"))) {
                    try {
                        Long mailServerId = Long.valueOf(req.getParameter("mailServerId"));
                        deleteMailServer(adminDeleteHostBean, mailServerId, host.getHost(),
                                mailService, sessionBean.getLanguageType());
                        logUserAction(sessionBean.getUsername(), "deleted MailServer for host with id "
                                + hostId);
                    } catch (NumberFormatException e) {
                    }
                }
                if ("rovemobileadmin".equals(req.getParameter("type"))) {
                    adminDeleteHostBean.setMessage(deleteIdokorroServer(host, host.getHost(), sessionBean.getLanguageType()));
                    logUserAction(sessionBean.getUsername(), "deleted Rove Mobile Admin Server for host with id "
                            + hostId);
                }
                if ("lcs".equals(req.getParameter("type"))) {
                    adminDeleteHostBean.setMessage(deleteLCSServer(host, host.getHost(), sessionBean.getLanguageType()));
                    logUserAction(sessionBean.getUsername(), "deleted LCSServer for host with id "
                            + hostId);
                }
                if ("paperiq".equals(req.getParameter("type"))) {
                    adminDeleteHostBean.setMessage(deletePaperIQServer(host, host.getHost(), sessionBean.getLanguageType()));
                    logUserAction(sessionBean.getUsername(), "deleted PaperIQServer for host with id "
                            + hostId);
                }
                if ("iqsuite".equals(req.getParameter("type"))) {
                    adminDeleteHostBean.setMessage(deleteIQSuiteServer(host, host.getHost(), sessionBean.getLanguageType()));
                    logUserAction(sessionBean.getUsername(), "deleted IQSuiteServer for host with id "
                            + hostId);
                }
                if ("other".equals(req.getParameter("type"))) {
                    adminDeleteHostBean.setMessage(deleteOtherServer(host, sessionBean.getLanguageType()));
                    logUserAction(sessionBean.getUsername(), "deleted OtherServer for host with id "
                            + hostId);
                }

                // Reloaded after any partial delete, so the options below list only the roles the
                // host still has.
                adminDeleteHostBean.setHostBean(hostService.getHost(hostId));


                // A host without a BES server makes the lookup throw ItemNotFoundException. That
                // is expected, so the BES fields are simply left empty.
                try {
                    BESServerDBBean besServer = besService.getBESServerByHostId(hostId);
                    adminDeleteHostBean.setBesServer(besServer);
                    adminDeleteHostBean.setBesUserCount(besService.getBESUserCountByServer(
                            besServer.getId().getId(), besServer.getId().getBesSqlServerId()));
                } catch (ItemNotFoundException e) {
                }

                BESSqlServerDBBean[] sqlServers = besService.getBESSqlServersByHostId(hostId);
                adminDeleteHostBean.setBesSqlServers(sqlServers);

                MDSServerDBBean[] mdsServers = mdsService.getMDSServers(hostId);
                adminDeleteHostBean.setMdsServers(mdsServers);

                RouterDBBean[] routers = routerService.getRoutersByHostId(hostId);
                adminDeleteHostBean.setRouters(routers);

                IMServerDBBean[] imServers = imServerService.getIMServersByHostId(hostId);
                adminDeleteHostBean.setImServers(imServers);

                adminDeleteHostBean.setMailServers(mailService.getMailServersByHostId(hostId));

                // For the Idokorro, LCS, PaperIQ, IQSuite and other-server roles, only the first
                // server on the host is offered for deletion.
                List<IdokorroServer> idokorroServers = registry.getService(IdokorroServerService.class).getServers(host);
                if (idokorroServers.size() > 0) {
                    adminDeleteHostBean.setIdokorroServer(idokorroServers.get(0));
                }
                List<LCSServer> lcsServers = registry.getService(LCSServerService.class).getServers(host);
                if (lcsServers.size() > 0) {
                    adminDeleteHostBean.setLcsServer(lcsServers.get(0));
                }
                List<PaperIQServer> paperIQServers = registry.getService(PaperIQServerService.class).getServers(host);
                if (paperIQServers.size() > 0) {
                    adminDeleteHostBean.setPaperIQServer(paperIQServers.get(0));
                }
                List<IQSuiteServer> iQSuiteServers = registry.getService(IQSuiteServerService.class).getServers(host);
                if (iQSuiteServers.size() > 0) {
                    adminDeleteHostBean.setIQSuiteServer(iQSuiteServers.get(0));
                }
                List<OtherServer> otherServers = otherServerService.getServers(host);
                if (otherServers.size() > 0) {
                    OtherServer otherServer = otherServers.get(0);
                    HostType hostType = otherServer.getHostType();
                    adminDeleteHostBean.setHostType(hostType);
                }

                logUserAction(sessionBean.getUsername(), "view delete options for host with id "
                        + hostId);

                req.setAttribute("adminDeleteHostBean", adminDeleteHostBean);
                tempjsp = "/admin/deletehost.jsp";
            } catch (ItemNotFoundException e) {
                logger.warn("host for id " + hostId + " not found. unable to delete");
                tempjsp = "/admin/deletehost.jsp";
                req.setAttribute("adminDeleteHostBean", adminDeleteHostBean);
            }
        }

        // Keyed by host id, so a host with several roles appears once, with one flag per role.
        HashMap<Long, AdminHostBean> result = new HashMap<Long, AdminHostBean>();

        HostDBBean[] allhosts = hostService.getHosts();
        for (HostDBBean host : allhosts) {
            AdminHostBean adminHostBean = createAdminHostBean(host);
            result.put(host.getId(), adminHostBean);
        }

        // The role lists are looked up in the map built from getHosts. Each role sets its flag and
        // folds its status in with HostStatus.min, so a host with several roles ends up with the
        // minimum, as HostStatus defines it, over all of them.
        HostDBBean[] besServers = hostService.getBesServers();
        for (HostDBBean host : besServers) {
            AdminHostBean adminHostBean = result.get(host.getId());
            adminHostBean.setBesServer(true);
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), StatusService.getInstance().getHostStatus(host.getId(), StatusService.HOST_TYPE_BES)));
        }

        HostDBBean[] besSqlServers = hostService.getBesSqlServers();
        for (HostDBBean host : besSqlServers) {
            AdminHostBean adminHostBean = result.get(host.getId());
            adminHostBean.setBesSqlServer(true);
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), StatusService.getInstance().getHostStatus(host.getId(), StatusService.HOST_TYPE_SQL)));
        }
        HostDBBean[] mailServers = hostService.getMailServers();
        for (HostDBBean host : mailServers) {
            AdminHostBean adminHostBean = result.get(host.getId());
            adminHostBean.setMailServer(true);
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), StatusService.getInstance().getHostStatus(host.getId(), StatusService.HOST_TYPE_MAIL)));
        }

        // Other servers also record their HostType, so the list can name the kind of server.
        List<OtherServer> otherServers = otherServerService.getObjects();
        for (OtherServer otherServer : otherServers) {
            AdminHostBean adminHostBean = result.get(otherServer.getHost().getId());
            adminHostBean.setOtherServer(true);
            HostType hostType = otherServer.getHostType();
            adminHostBean.setOtherHostType(hostType);
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), StatusService.getInstance().getHostStatus(otherServer.getHost().getId(), StatusService.HOST_TYPE_OTHER)));

        }
        List<MDSServerDBBean> mdsServers = getServiceRegistry().getService(MDSService.class).getObjects();
        for (MDSServerDBBean mdsServer : mdsServers) {
            HostDBBean host = mdsServer.getHost();
            AdminHostBean adminHostBean = result.get(host.getId());
            adminHostBean.setMdsServer(true);
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), StatusService.getInstance().getHostStatus(host.getId(), StatusService.HOST_TYPE_OTHER)));
        }
        HostDBBean[] routers = hostService.getRouters();
        for (HostDBBean host : routers) {
            AdminHostBean adminHostBean = result.get(host.getId());
            adminHostBean.setRouter(true);
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), StatusService.getInstance().getHostStatus(host.getId(), StatusService.HOST_TYPE_OTHER)));
        }

        HostDBBean[] imServers = hostService.getIMServers();
        for (HostDBBean host : imServers) {
            AdminHostBean adminHostBean = result.get(host.getId());
            adminHostBean.setImServer(true);
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(),
                    StatusService.getInstance().getHostStatus(host.getId(), StatusService.HOST_TYPE_OTHER)));
        }

        // Idokorro and LCS servers take their status from their own services rather than from
        // StatusService, and they set no role flag.
        IdokorroServer[] idokorroServers = registry.getService(IdokorroServerService.class).getServers();
        for (IdokorroServer server : idokorroServers) {
            AdminHostBean adminHostBean = result.get(server.getHost().getId());
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), registry.getService(IdokorroServerService.class).getServerStatus(server)));
        }
        LCSServer[] lcsServers = registry.getService(LCSServerService.class).getServers();
        for (LCSServer server : lcsServers) {
            AdminHostBean adminHostBean = result.get(server.getHost().getId());
            adminHostBean.setStatus(HostStatus.min(adminHostBean.getStatus(), registry.getService(LCSServerService.class).getServerStatus(server)));
        }

        // Sorted by AdminHostBean's natural ordering. The status image is set only after the
        // status of every role has been folded in.
        AdminHostBean[] hosts = result.values().toArray(new AdminHostBean[result.values().size()]);
        Arrays.sort(hosts);
        for (AdminHostBean host : hosts) {
            host.setStatusImage(StatusService.getHostStatusImage(host.getStatus()));
        }

        adminHostsBean.setHostBeans(hosts);
        try {
            // Mail servers without a host are listed separately so that they can be linked through
            // addmailhost. A failure here only loses that list.
            adminHostsBean.setMailServerWhithoutHost(mailService.getMailServersWithoutHost());
        } catch (MailServerServiceException e) {
            logger.error(e);
        }
        logUserAction(sessionBean.getUsername(), "view admin host view");
        req.setAttribute("hostsBean", adminHostsBean);
        return tempjsp;
    }

    /**
     * Runs any group action, then shows either the edit page for one group or the sorted list of
     * groups. The group to edit is whichever id the last matching action set in groupId.
     */
    private void doGroups(SessionBean sessionBean, HttpServletRequest req, AdminBean adminBean)
            throws Exception {
        ServiceRegistry registry = getServiceRegistry();
        UserService userService = registry.getService(UserService.class);
        BESService besService = registry.getService(BESService.class);

        Long groupId = null;

        // A newly created group opens straight in the edit page, because its generated id becomes
        // groupId.
        if ("addgroup".equals(req.getParameter("act"))) {
            final String name = req.getParameter("groupName");
            final UserGroup newGroup = new UserGroup();
            newGroup.setName(name);

            userService.addGroup(newGroup);
            groupId = newGroup.getId();
            logUserAction(sessionBean.getUsername(), "created group with id " + groupId);
        }

        final AdminGroupEditBean editBean = new AdminGroupEditBean();


        if ("editgroup".equals(req.getParameter("act"))) {
            try {
                groupId = Long.valueOf(req.getParameter("groupid"));
            } catch (NumberFormatException e) {
            }
        }

        // deletegroup uses its own local id and leaves groupId null, so after deleting a group the
        // list is shown.
        if ("deletegroup".equals(req.getParameter("act"))) {
            try {
                final Long tempGroupId = Long.valueOf(req.getParameter("groupid"));

                userService.deleteGroup(tempGroupId);
                logUserAction(sessionBean.getUsername(), "deleted group with id " + tempGroupId);

            } catch (NumberFormatException e) {
            }
        }

        if ("changegroupname".equals(req.getParameter("act"))) {
            try {
                groupId = Long.valueOf(req.getParameter("groupid"));
                final String newName = req.getParameter("groupname");

                final UserGroup group = userService.getGroupById(groupId);
                group.setName(newName);
                userService.updateGroup(group);

                logUserAction(sessionBean.getUsername(), "changed name for group with id "
                        + groupId);
                editBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.groupnamechanged"));
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }

        }
        // availableusers and selectedusers are multi-select fields. Each id is added to or removed
        // from the group on its own, and a non-numeric id stops the loop at that point.
        if ("adduser2group".equals(req.getParameter("act"))) {
            try {
                groupId = Long.valueOf(req.getParameter("groupid"));
                final String[] userIds = req.getParameterValues("availableusers");
                if (userIds != null) {
                    for (int i = 0; i < userIds.length; i++) {
                        Long userId = Long.valueOf(userIds[i]);
                        userService.addUser2Group(userId, groupId);
                        logUserAction(sessionBean.getUsername(), "added user with Id " + userId
                                + " to group with id " + groupId);
                    }
                }
            } catch (NumberFormatException e) {
            }
        }

        if ("removeuserfromgroup".equals(req.getParameter("act"))) {
            try {
                groupId = Long.valueOf(req.getParameter("groupid"));
                final String[] userIds = req.getParameterValues("selectedusers");
                if (userIds != null) {
                    for (int i = 0; i < userIds.length; i++) {
                        Long userId = Long.valueOf(userIds[i]);
                        userService.deleteUserFromGroup(userId, groupId);
                        logUserAction(sessionBean.getUsername(), "removed user with Id " + userId
                                + " from group with id " + groupId);

                    }
                }
            } catch (NumberFormatException e) {
            }
        }

        // Rights are rebuilt from the checkboxes for every server kind. BES SQL rights are kept in
        // their own table; all other kinds go through updateGroupPermissions.
        if ("updaterights".equals(req.getParameter("act"))) {
            try {
                groupId = Long.valueOf(req.getParameter("groupid"));
                final UserGroup group = userService.getGroupById(groupId);
                BESSqlServerIdentifier[] sqlServer = besService.getBESSqlServerIdentifier();

                updateGroupPermissions(req, null, group, "bes", BESServerService.class);

                for (int i = 0; i < sqlServer.length; i++) {
                    BESSqlServerIdentifier identifier = sqlServer[i];
                    // A checked box submits "on". For example for BES SQL server 4 the fields are
                    // viewsql_4, adminsql_4 and notifysql_4, and an unchecked box is absent.
                    boolean allowView = "on".equals(req.getParameter("viewsql_"
                            + identifier.getBesSqlServerId()));
                    boolean allowAdmin = "on".equals(req.getParameter("adminsql_"
                            + identifier.getBesSqlServerId()));
                    boolean allowNotify = "on".equals(req.getParameter("notifysql_"
                            + identifier.getBesSqlServerId()));
                    try {
                        SQLServerRightsDBBean sqlRights = userService.getSQLServerRights(groupId,
                                identifier.getBesSqlServerId());
                        // An existing rights row is updated while at least one box is checked, and
                        // deleted when all three are cleared.
                        if (allowView || allowAdmin || allowNotify) {
                            sqlRights.setAllowView(allowView);
                            sqlRights.setAllowAdmin(allowAdmin);
                            sqlRights.setAllowNotify(allowNotify);
                            userService.updateSQLServerRights(sqlRights);
                        } else {
                            userService.deleteSQLServerRights(sqlRights.getId());
                        }
                    } catch (ItemNotFoundException e) {
                        // A missing rights row is created only if at least one box is checked.
                        // With no box checked, nothing is stored.
                        if (allowView || allowAdmin || allowNotify) {
                            SQLServerRightsDBBean sqlRights = new SQLServerRightsDBBean();
                            sqlRights.setSqlServerId(identifier.getBesSqlServerId());
                            sqlRights.setGroupId(groupId);
                            sqlRights.setAllowView(allowView);
                            sqlRights.setAllowAdmin(allowAdmin);
                            sqlRights.setAllowNotify(allowNotify);
                            userService.addSQLServerRights(sqlRights);
                        }
                    }
                }

                updateGroupPermissions(req, null, group, "mail", MailServerService.class);

                updateGroupPermissions(req, null, group, "other", OtherServerService.class);

                // Addon server kinds are passed with their addon, so unlicensed addons are neither
                // updated nor shown.
                updateGroupPermissions(req, BNatorAddon.ROVEMOBILEADMIN, group, "rovemobileadmin", IdokorroServerService.class);

                updateGroupPermissions(req, BNatorAddon.LCS, group, "lcs", LCSServerService.class);

                updateGroupPermissions(req, BNatorAddon.PAPERIQ, group, "paperiq", PaperIQServerService.class);
                
                updateGroupPermissions(req, BNatorAddon.IQSUITE, group, "iqsuite", IQSuiteServerService.class);

                logUserAction(sessionBean.getUsername(), "updated rights for group with id "
                        + groupId);

            } catch (NumberFormatException e) {
            }
        }

        // Errors while loading the edit page fall back to the group list with a "not found"
        // message, by setting groupId to null again.
        if (groupId != null) {
            try {
                adminBean.setSubmod(AdminBean.SUBMOD_GROUPS_EDIT);
                editBean.setGroup(userService.getGroupById(groupId));


                addGroupPermissions(editBean, null, "bes", LanguageService.getString(sessionBean.getLanguageType(), "admin.group.bes"), BESServerService.class);

                editBean.setSqlServer(besService.getBESSqlServerIdentifier());

                addGroupPermissions(editBean, null, "mail", LanguageService.getString(sessionBean.getLanguageType(), "admin.group.mail"), MailServerService.class);

                addGroupPermissions(editBean, null, "other", LanguageService.getString(sessionBean.getLanguageType(), "admin.group.other"), OtherServerService.class);

                addGroupPermissions(editBean, BNatorAddon.ROVEMOBILEADMIN, "rovemobileadmin",
                        LanguageService.getString(sessionBean.getLanguageType(), "admin.group.rovemobileadmin"), IdokorroServerService.class);

                addGroupPermissions(editBean, BNatorAddon.LCS, "lcs",
                        LanguageService.getString(sessionBean.getLanguageType(), "admin.group.lcs"), LCSServerService.class);
                
                addGroupPermissions(editBean, BNatorAddon.PAPERIQ, "paperiq",
                        LanguageService.getString(sessionBean.getLanguageType(), "admin.group.paperiq"), PaperIQServerService.class);
                
                addGroupPermissions(editBean, BNatorAddon.IQSUITE, "iqsuite",
                        LanguageService.getString(sessionBean.getLanguageType(), "admin.group.iqsuite"), IQSuiteServerService.class);

                editBean.setSqlRights(userService.getSQLServerRightsMap(groupId));

                // Both user lists are sorted by name, ignoring case.
                Comparator<User> comparator = new Comparator<User>() {

                    public int compare(User o1, User o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }

                };

                User[] users = userService.getAvailableUsersForGroup(groupId);
                Arrays.sort(users, comparator);
                editBean.setAvailableUsers(users);

                users = userService.getUsersForGroup(groupId);
                Arrays.sort(users, comparator);
                editBean.setUsers(users);


                req.setAttribute("adminGroupEditBean", editBean);
                logUserAction(sessionBean.getUsername(), "view group with id " + groupId);
            } catch (ItemNotFoundException e) {
                adminBean.setSubmod(AdminBean.SUBMOD_GROUPS);
                adminBean.setMessage("group for id " + groupId + " not found");
                groupId = null;
            }

        }
        if (groupId == null) {
            final AdminGroupsBean adminGroupsBean = new AdminGroupsBean();

            UserGroup[] groups = userService.getGroups();
            Arrays.sort(groups, new Comparator<UserGroup>() {

                public int compare(UserGroup o1, UserGroup o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }

            });

            adminGroupsBean.setGroups(groups);
            req.setAttribute("adminGroupsBean", adminGroupsBean);
        }
    }

    /**
     * Adds one server section to the group edit page. It is skipped when its addon is not
     * licensed. Servers are sorted by host name ignoring case, with hostless servers after those
     * that have a host, and an empty permission object describes which checkboxes to show.
     */
    private <S extends ServerService<? extends Server<?, ?>, ?, ? extends ServerPermissions<?, ?>>>
                   void addGroupPermissions(AdminGroupEditBean editBean, BNatorAddon addon, String prefix, String title, Class<S> serviceInterface) throws Exception {
        if ((addon != null) && !LicenseAndUpdateService.getInstance().isAddonAllowed(addon)) {
            return;
        }

        final ServiceRegistry registry = getServiceRegistry();
        final S serverService = registry.getService(serviceInterface);
        final List<? extends Server<?, ?>> servers = serverService.getObjects();

        // Sorts the list returned by getObjects in place before handing it to the bean.
        Collections.sort(servers, new Comparator<Server<?, ?>>() {

            public int compare(Server<?, ?> o1, Server<?, ?> o2) {
                if (o1.getHost() == null) {
                    return 1;
                }
                if (o2.getHost() == null) {
                    return -1;
                }
                return o1.getHost().getHost().compareToIgnoreCase(o2.getHost().getHost());
            }
        });

        editBean.addServerGroup(prefix, title, serverService.newPermissions(), servers);
    }

    /**
     * Applies the submitted checkboxes to each server's permission entry for the group. An entry
     * is removed when nothing is checked, added when new and something is checked, and changed in
     * place otherwise.
     */
    private <S extends ServerService<T, ?, ? extends P>, T extends Server<?, P>, P extends ServerPermissions<T, ?>>
                  void updateGroupPermissions(HttpServletRequest req, BNatorAddon addon, UserGroup userGroup, String prefix, Class<S> serviceInterface) throws Exception {
        if ((addon != null) && !LicenseAndUpdateService.getInstance().isAddonAllowed(addon)) {
            return;
        }

        final ServiceRegistry registry = getServiceRegistry();
        final S service = registry.getService(serviceInterface);
        final List<T> servers = service.getObjects();

        for (T server : servers) {
            // Without an entry for this group, a fresh permission object from the service is used,
            // so the same checkbox loop works for servers that have no rights yet.
            P permissions = server.getPermissions().get(userGroup);
            if (permissions == null) {
                permissions = (P) service.newPermissions();
            }
            boolean oneAllowed = false;
            for (String permission : permissions.getPermissions()) {
                // The field name is permission + prefix + "_" + server id. For example permission
                // p, prefix "mail" and server 7 give p + "mail_7".
                final boolean allowed = "on".equals(req.getParameter(permission + prefix + "_" + server.getId()));
                permissions.setPermission(permission, allowed);
                oneAllowed |= allowed;
            }

            // An id marks a stored entry. A stored entry with every box cleared is removed from
            // the server's map, while one with some boxes checked was already changed in place by
            // the loop.
            if (permissions.getId() != null && !oneAllowed) {
                server.getPermissions().remove(userGroup);
            } else if (permissions.getId() == null && oneAllowed) {
                permissions.setTarget(server);
                permissions.setUserGroup(userGroup);
                server.getPermissions().put(userGroup, permissions);
            }
        }
    }

    /**
     * Handles user actions and then the sorted user list. editUser alone returns early and shows
     * the edit form instead of the list.
     */
    private void doUsers(final SessionBean sessionBean, final HttpServletRequest req,
            AdminBean adminBean) throws UserServiceException {
        final AdminUserBean adminUserBean = new AdminUserBean();
        final UserService userService = getServiceRegistry().getService(UserService.class);
        if ("editUser".equals(req.getParameter("act"))) {
            final Long userId = Long.valueOf(req.getParameter("userId"));
            User user;
            try {
                user = userService.getUser(userId);

                adminUserBean.setUser(user);
                adminBean.setSubmod(AdminBean.SUBMOD_USERS_EDIT);
                req.setAttribute("adminUserBean", adminUserBean);
                // The edit form receives a masked form of the stored password from
                // Utils.makeHidden. The update below compares against it to tell an untouched
                // field from a new password.
                req.setAttribute("password", Utils.makeHidden(PasswordService.getInstance()
                        .decrypt(user.getPassword())));
                logUserAction(sessionBean.getUsername(), "view edit user with id "
                        + user.getId());
                return;
            } catch (ItemNotFoundException e) {
            }
        }

        // Sends a test email to the user's address through Notificator. A NotificationException
        // only sets a message; the user list is still shown.
        if ("testEmail".equals(req.getParameter("act"))) {

            Long userId = Long.valueOf(req.getParameter("userId"));
            User user;
            try {
                user = userService.getUser(userId);
                try {
                    Notificator.getInstance().addEmail(user.getEmail(), "B*Nator Testemail",
                            "B*Nator Testemail");
                    adminBean.setMessage("testemail sent");
                } catch (NotificationException e) {
                    logger.error("email could not be sent. smtp not configured correctly");
                    adminBean.setMessage("testemail could not be sent");
                }
                logger.debug("added email to notificator");
                logUserAction(sessionBean.getUsername(), "send test email to user with id "
                        + user.getId());
            } catch (ItemNotFoundException e1) {
                adminBean.setMessage("user for id " + userId + " not found");
            }
        }

        if ("editUserDoIt".equals(req.getParameter("act"))) {
            try {
                Long userId = Long.valueOf(req.getParameter("userId"));
                final String userName = req.getParameter("userName");
                final String userEmail = req.getParameter("userEmail");
                final String password = req.getParameter("password");
                final String password2 = req.getParameter("password2");

                final String userTypeString = req.getParameter("usertype");
                // usertype is the enum's integer value. A non-numeric value throws
                // NumberFormatException, which is caught below, so the whole edit is skipped.
                final User.Type userType = MappableEnumUtils.getEnum(User.Type.values(), Integer.parseInt(userTypeString));

                // The checkbox means "disabled", so login is allowed exactly when the parameter is
                // absent.
                final boolean loginAllowed = req.getParameter("loginDisabled") == null;

                boolean changed = false;

                final User user = userService.getUser(userId);
                // Name and email change only when they are non-empty and differ from the stored
                // value. The type changes whenever it differs.
                if (userName != null && !userName.equals("") && !user.getName().equals(userName)) {
                    user.setName(userName);
                    changed = true;
                }
                if (userType != user.getType()) {
                    user.setType(userType);
                    changed = true;
                }
                if (userEmail != null && !userEmail.equals("")
                        && !user.getEmail().equals(userEmail)) {
                    user.setEmail(userEmail);
                    changed = true;
                }

                final String hiddenPassword = Utils.makeHidden(PasswordService.getInstance()
                        .decrypt(user.getPassword()));
                // The password is replaced only when both fields hold something other than the
                // masked placeholder, the two are equal, and the encrypted result differs from the
                // stored one. Submitting the form unchanged therefore keeps the password.
                if (password != null && !password.equals(hiddenPassword) && password2 != null
                        && !password2.equals(hiddenPassword) && password.equals(password2)
                        && !PasswordService.getInstance().encrypt(password).equals(user.getPassword())) {
                    user.setPassword(PasswordService.getInstance().encrypt(password));
                    changed = true;
                }
                if (loginAllowed != user.isLoginAllowed()) {
                    user.setLoginAllowed(loginAllowed);
                    changed = true;
                }

                // The user is saved and a change is logged only when at least one field actually
                // changed.
                if (changed) {
                    userService.updateUser(user);
                    adminUserBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.user.changed"));
                    logUserAction(sessionBean.getUsername(), "changed user with id " + user.getId());
                } else {
                    adminUserBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.user.notchanged"));
                }
            } catch (NumberFormatException e) {
            } catch (ItemNotFoundException e) {
            }
        }

        // Each failed check overwrites the message, so the last failure wins. The user is stored
        // only when no check set a message; otherwise the partly filled user goes back to the
        // form.
        if ("addUser".equals(req.getParameter("act"))) {
            final User newUser = new User();
            // The name is taken only if no user with that name exists; the lookup throwing
            // ItemNotFoundException is what confirms it is free.
            if (req.getParameter("userName") != null && !req.getParameter("userName").equals("")) {
                try {
                    userService.getUser(req.getParameter("userName"));
                    adminUserBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.user.nameexists"));
                } catch (ItemNotFoundException e) {
                    // user was not found, so its really not there
                    newUser.setName(req.getParameter("userName"));
                }
            } else {
                adminUserBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.user.nameempty"));
            }
            if (req.getParameter("userEmail") != null && !req.getParameter("userEmail").equals("")) {
                newUser.setEmail(req.getParameter("userEmail"));
            } else {
                adminUserBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.user.emailempty"));
            }
            if (req.getParameter("password") != null && req.getParameter("password2") != null
                    && req.getParameter("password").equals(req.getParameter("password2"))) {
                newUser.setPassword(PasswordService.getInstance().encrypt(req.getParameter("password")));
            } else {
                adminUserBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "admin.user.wrongpass"));
            }

            final String userTypeString = req.getParameter("usertype");
            newUser.setType(MappableEnumUtils.getEnum(User.Type.values(), Integer.parseInt(userTypeString)));

            if (adminUserBean.getMessage() == null) {
                userService.addUser(newUser);
                logUserAction(sessionBean.getUsername(), "created user with id " + newUser.getId());
            } else {
                adminUserBean.setUser(newUser);
            }
        }

        // The last remaining admin cannot be deleted: an ADMIN user is removed only while
        // getAdmins returns more than one.
        if ("delUser".equals(req.getParameter("act")) && req.getParameter("userId") != null) {

            Long userId = Long.valueOf(req.getParameter("userId"));
            try {
                final User user = userService.getUser(Long.valueOf(userId));
                if (user.getType() == User.Type.ADMIN) {
                    if (userService.getAdmins().length > 1) {
                        userService.deleteUser(userId);
                        logUserAction(sessionBean.getUsername(), "deleted user with id " + userId);
                    } else {
                        adminBean.setMessage("last admin may not be deleted");
                        logger.warn("last admin may not be deleted");
                    }
                } else {
                    userService.deleteUser(userId);
                }
            } catch (NumberFormatException e) {
                adminBean.setMessage("user not found");
                logger.error("user not found");
            } catch (ItemNotFoundException e) {
                adminBean.setMessage("user not found");
                logger.error("user not found");
            }
        }
        // The list is loaded after every action, so it reflects any add, edit or delete, sorted by
        // name ignoring case.
        User[] users = userService.getUserList();
        Arrays.sort(users, new Comparator<User>() {

            public int compare(User o1, User o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }

        });
        adminUserBean.setUsers(users);
        req.setAttribute("adminUserBean", adminUserBean);
    }


    /**
     * Removes every MDS server on the host and returns the localized message with %hostname%
     * replaced.
     */
    private String deleteMDSServers(Long hostId, String hostname, MDSService mdsService, int languageType) throws MDSServiceException {
        MDSServerDBBean[] mdsServers = mdsService.getMDSServers(hostId);
        for (int i = 0; i < mdsServers.length; i++) {
            MDSServerDBBean mdsServer = mdsServers[i];
            mdsService.deleteObject(mdsServer);
        }
        logger.debug("MDS servers " + hostname + " deleted");
        return LanguageService.getString(languageType, "delete.host.message.deleted.mds").replaceAll("%hostname%", hostname);
    }
    /**
     * Removes every router on the host, each by its router id and BES SQL server id, and returns
     * the localized router message.
     */
    private String deleteRouters(Long hostId, String hostname, RouterService routerService, int languageType) throws RouterServiceException {
        RouterDBBean[] routers = routerService.getRoutersByHostId(hostId);
        for (int i = 0; i < routers.length; i++) {
            RouterDBBean router = routers[i];
            routerService.deleteRouter(router.getId().getId(), router.getBesSqlServerId());
        }
        logger.debug("MDS servers " + hostname + " deleted");
        return LanguageService.getString(languageType, "delete.host.message.deleted.router").replaceAll("%hostname%", hostname);
    }
    private String deleteIMServers(Long hostId, String hostname, IMServerService imServerService, int languageType) throws IMServerServiceException {
        IMServerDBBean[] imServers = imServerService.getIMServersByHostId(hostId);
        for (int i = 0; i < imServers.length; i++) {
            IMServerDBBean imServer = imServers[i];
            imServerService.deleteIMServer(imServer.getId(), imServer.getBesSqlServerId());
        }
        logger.debug("MDS servers " + hostname + " deleted");
        return LanguageService.getString(languageType, "delete.host.message.deleted.im").replaceAll("%hostname%", hostname);
    }

    /**
     * The MDS server is looked up by its composite id of server number and BES SQL server. A null
     * result returns the "not found" message instead of deleting anything.
     */
    private String deleteMDSServer(int mdsServerId, BESSqlServerDBBean besSqlServer, String hostname, MDSService mdsService, int languageType) throws MDSServiceException {
        MDSServerDBBean mdsServer = mdsService.getObject(new MDSServerDBBean.Id(mdsServerId, besSqlServer));
        if (mdsServer != null) {
            mdsService.deleteObject(mdsServer);
            logger.debug("MDS server " + hostname + " deleted");
            return LanguageService.getString(languageType, "delete.host.message.deleted.mds").replaceAll("%hostname%", hostname);
        }
        return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
    }

    /**
     * Deletes one IM server chosen by its id and BES SQL server id. An unknown pair returns the
     * "not found" message.
     */
    private String deleteIMServer(Long imServerId, Long besSqlServerId, String hostname, IMServerService imServerService, int languageType) throws IMServerServiceException {
        try {
            IMServerDBBean imServer = imServerService.getIMServer(imServerId, besSqlServerId);
            imServerService.deleteIMServer(imServer.getId(), imServer.getBesSqlServerId());
            logger.debug("IM server " + hostname + " deleted");
            return LanguageService.getString(languageType, "delete.host.message.deleted.im").replaceAll("%hostname%", hostname);
        } catch (ItemNotFoundException e) {
            return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
        }
    }

    private String deleteRouter(Long routerId, Long besSqlServerId, String hostname, RouterService routerService, int languageType) throws RouterServiceException {
        try {
            RouterDBBean router = routerService.getRouter(routerId, besSqlServerId);
            routerService.deleteRouter(router.getId().getId(), router.getBesSqlServerId());
            logger.debug("Router " + hostname + " deleted");
            return LanguageService.getString(languageType, "delete.host.message.deleted.router").replaceAll("%hostname%", hostname);
        } catch (ItemNotFoundException e) {
            return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
        }
    }
    /**
     * Deletes a mail server only when no BES user refers to it. The result is written to the bean.
     * It returns false only when the server is still in use, so deleteHost stops there.
     */
    private boolean deleteMailServer(AdminDeleteHostBean adminDeleteHostBean,
            Long mailServerId, String hostname,
            MailServerService mailService, int languageType) throws MailServerServiceException, BESServiceException {
        BESService besService = getServiceRegistry().getService(BESService.class);
        try {
            MailServer mailServer = mailService.getMailServerById(mailServerId);
            BESUserFilter filter = besService.createBESUserFilter();
            filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.MAIL_SERVER, mailServer));
            // Counts BES users whose mail server field equals this mail server. For example 3
            // users fill %users% with "3" and block the delete.
            int users = besService.getBESUserCount(filter);
            if (users > 0) {
                logger.info("Mail server " + hostname + " is used by " + users + " BES users. Unable to delete Mail server");
                adminDeleteHostBean.setMessage(LanguageService.getString(languageType, "delete.host.message.mailused")
                        .replaceAll("%hostname%", hostname).replaceAll("%users%", users + ""));
                return false;
            }
            mailService.deleteMailServer(mailServer.getId());
            logger.info("Mail server " + hostname + " deleted");
            adminDeleteHostBean.setMessage(LanguageService.getString(languageType, "delete.host.message.deleted.mail")
                    .replaceAll("%hostname%", hostname));
            return true;
        } catch (ItemNotFoundException e) {
            adminDeleteHostBean.setMessage(hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound"));
            // An unknown mail server counts as done, so a complete host delete goes on.
            return true;
        }
    }

    /**
     * Only the first Idokorro server on the host is removed. An empty list returns the "not found"
     * message.
     */
    private String deleteIdokorroServer(HostDBBean host, String hostname, int languageType) throws IdokorroServerServiceException {
        final IdokorroServerService serverService = getServiceRegistry().getService(IdokorroServerService.class);

        List<IdokorroServer> servers = serverService.getServers(host);
        if (servers.size() == 0) {
            return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
        }
        IdokorroServer idokorroServer = servers.get(0);
        serverService.deleteServer(idokorroServer);
        return LanguageService.getString(languageType, "delete.host.message.deleted.idokorro").replaceAll("%hostname%", hostname);
    }
    private String deleteLCSServer(HostDBBean host, String hostname, int languageType) throws LCSServerServiceException {
        final LCSServerService serverService = getServiceRegistry().getService(LCSServerService.class);

        List<LCSServer> servers = serverService.getServers(host);
        if (servers.size() == 0) {
            return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
        }
        LCSServer lcsServer = servers.get(0);
        serverService.deleteServer(lcsServer);
        return LanguageService.getString(languageType, "delete.host.message.deleted.lcs").replaceAll("%hostname%", hostname);
    }
    
    private String deletePaperIQServer(HostDBBean host, String hostname, int languageType) throws PaperIQServiceException {
    	final PaperIQServerService paperIQService = getServiceRegistry().getService(PaperIQServerService.class);
    	
    	List<PaperIQServer> paperIQServers = paperIQService.getServers(host);
    	
    	if(paperIQServers.size() == 0) {
    		return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
    	}
    	paperIQService.deleteObject(paperIQServers.get(0));
    	// Here the host name is passed as a message argument instead of replacing %hostname% in
    	// the text.
    	return LanguageService.getString(languageType, "delete.host.message.deleted.paperiq", new Object[] {hostname});
    }
    
    private String deleteIQSuiteServer(HostDBBean host, String hostname, int languageType) throws IQSuiteServiceException {
    	final IQSuiteServerService iQSuiteService = getServiceRegistry().getService(IQSuiteServerService.class);
    	
    	List<IQSuiteServer> iQSuiteServers = iQSuiteService.getServers(host);
    	
    	if(iQSuiteServers.size() == 0) {
    		return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
    	}
    	iQSuiteService.deleteObject(iQSuiteServers.get(0));
    	return LanguageService.getString(languageType, "delete.host.message.deleted.iqsuite", new Object[] {hostname});
    }

    /**
     * Deletes every other-server record on the host, logging each one, and returns one message for
     * all of them. With none, it returns the "not found" message.
     */
    private String deleteOtherServer(HostDBBean host, int languageType) throws OtherServerServiceException {
        OtherServerService otherServerService = getServiceRegistry()
                .getService(OtherServerService.class);

        List<OtherServer> otherServers = otherServerService.getServers(host);

        if (otherServers.size() > 0) {
            for (OtherServer otherServer : otherServers) {
                otherServerService.deleteObject(otherServer);
                logger.info("Other server " + host.getHost() + " deleted");
            }
            return LanguageService.getString(languageType, "delete.host.message.deleted.other").replaceAll("%hostname%", host.getHost());
        }
        return host.getHost() + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
    }

    /**
     * A host has at most the one BES server returned by getBESServerByHostId. It is deleted by its
     * BES id and BES SQL server id.
     */
    private String deleteBESServer(Long hostId, String hostname, int languageType) throws BESServiceException {
        BESService besService = getServiceRegistry().getService(BESService.class);
        try {
            BESServerDBBean besServer = besService.getBESServerByHostId(hostId);
            besService.deleteBESServer(besServer.getBesId(), besServer.getBesSqlServerId());
            logger.info("BES server for hostId " + hostId + " deleted");
            return LanguageService.getString(languageType, "delete.host.message.deleted.bes").replaceAll("%hostname%", hostname);
        } catch (ItemNotFoundException e) {
            return hostname + " " + LanguageService.getString(languageType, "delete.host.message.notfound");
        }
    }

    /**
     * Deletes every BES SQL server on the host. It returns the "deleted" message even when there
     * were none.
     */
    private String deleteBESSqlServer(Long hostId, String hostname, int languageType) throws BESServiceException {
        BESService besService = getServiceRegistry().getService(BESService.class);
        BESSqlServerDBBean[] besSqlServer = besService.getBESSqlServersByHostId(hostId);
        for (int i = 0; i < besSqlServer.length; i++) {
            BESSqlServerDBBean bean = besSqlServer[i];
            besService.deleteBESSqlServer(bean.getId());
        }
        logger.info("SQL server " + hostname + " deleted");
        return LanguageService.getString(languageType, "delete.host.message.deleted.sql").replaceAll("%hostname%", hostname);
    }

    /**
     * Deletes every role record and then the host row. It returns true and sets a page message on
     * success. It returns false if the host is unknown or a mail server is still in use, and the
     * host row is not deleted in either case.
     */
    private boolean deleteHost(final HttpServletRequest req,
            AdminDeleteHostBean adminDeleteHostBean, Long hostId, int languageType)
            throws OtherServerServiceException, BESServiceException, MDSServiceException, MailServerServiceException, HostServiceException, IMServerServiceException, RouterServiceException, IdokorroServerServiceException, LCSServerServiceException, ServiceException {

        final ServiceRegistry serviceRegistry = getServiceRegistry();
        HostService hostService = serviceRegistry.getService(HostService.class);
        MDSService mdsService = serviceRegistry.getService(MDSService.class);
        RouterService routerService = serviceRegistry.getService(RouterService.class);
        IMServerService imServerService = serviceRegistry.getService(IMServerService.class);
        MailServerService mailService = serviceRegistry.getService(MailServerService.class);
        
        try {
            HostDBBean host = hostService.getHost(hostId);

            // Role records are deleted before the host row so that none is left pointing at a
            // deleted host. The per-role messages are discarded here.
            deleteOtherServer(host, languageType);
            deleteMDSServers(hostId, host.getHost(), mdsService, languageType);
            deleteRouters(hostId, host.getHost(), routerService, languageType);
            deleteIMServers(hostId, host.getHost(), imServerService, languageType);
            deleteBESServer(hostId, host.getHost(), languageType);
            deleteBESSqlServer(hostId, host.getHost(), languageType);
            // The first mail server still in use stops the sequence, with its message already on
            // the bean, before the addon servers and the host are touched.
            List<MailServer> mailServers = mailService.getMailServersByHostId(hostId);
            for (MailServer mailServer : mailServers) {
                if (!deleteMailServer(adminDeleteHostBean, mailServer.getId(), host.getHost(), mailService, languageType)) {
                    return false;
                }
            }
            deleteIdokorroServer(host, host.getHost(), languageType);
            deleteLCSServer(host, host.getHost(), languageType);
            deletePaperIQServer(host, host.getHost(), languageType);
            deleteIQSuiteServer(host, host.getHost(), languageType);
            // Reached only after every role delete has run. The success message goes to the
            // messageString request attribute, not to the delete bean.
            hostService.deleteHost(hostId);
            logger.info("Host " + host.getHost() + " deleted");

            req.setAttribute("messageString", LanguageService.getString(languageType,
                    "delete.host.message.deleted.complete").replaceAll("%hostname%", host.getHost()));
            return true;
        } catch (ItemNotFoundException e) {
            adminDeleteHostBean.setMessage(hostId + " " + LanguageService.getString(languageType, "delete.host.message.notfound"));
            return false;
        }
    }

    /**
     * Queries the connector by an object name pattern with type=Module and the given id, leaving
     * any other key properties free. Callers treat null as a module that is not registered.
     */
    private <T> T getModule(long id, Class<T> iface) {
        return BNatorConnectorClient.getMBean("com.drarivel.bnator:type=Module,*,id=" + id, iface);
    }

    /**
     * Looks up the single module manager MBean. Callers skip manager operations when it returns
     * null.
     */
    private ModuleManagerMBean getModuleManager() {
        return BNatorConnectorClient.getMBean("com.drarivel.bnator:type=ModuleManager", ModuleManagerMBean.class);
    }
}
