/*
 * Renders the monitoring navigation sidebar. Each request builds a fresh NavigationBean holding a
 * tree of groups (BES, SQL, mail, other, application and miscellaneous checks), stores it as a
 * request attribute and forwards to navigation.jsp. A plain request gets only a placeholder
 * "loading" node per zone, while an AJAX request fills every group by querying the services. In
 * the AJAX tree each host gets a status icon, and each group icon comes from folding its host
 * statuses through HostStatus.min, starting from GOOD. Per-group "show only failed" flags travel
 * in cookies and are cached in the bean for the request, and collapsed node ids come from the
 * session as a space-separated list.
 */
package de.cyranix.web.modules.navigation;

import de.cyranix.db.materials.BESSqlServerUserRightsDBBean;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.Server;
import de.cyranix.materials.ServerPermissions;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.NoTrialException;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.ServerService;
import de.cyranix.services.TrialExpiredException;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.web.Constants;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.services.StatusService;
import de.cyranix.web.utils.CookieUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxanywhere.AAUtils;
import org.apache.log4j.Logger;

/**
 * All per-request state lives in the request, the SessionBean and a NavigationBean created anew in
 * doWork; the only instance field is the logger, and the zone table is static and read-only.
 */
public class NavigationServlet extends WebServlet implements Servlet {
	private static final long serialVersionUID = 3257572823324504627L;
	
	private final Logger logger = Logger.getLogger(NavigationServlet.class);

	
	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		
		// The bean is new on each request, so its show-only-failed map starts empty and is filled
		// either by the toggle below or lazily by isShowOnlyFailed.
		NavigationBean navigationBean = new NavigationBean();
		SessionBean sessionBean = getSessionBean(req);
		// logout
		if (req.getParameter("act") != null) {
			// Logout ends the session user, drops the selectedUsersBean session attribute and
			// forwards to the login page, returning before any tree is built or license data is
			// read.
			if (req.getParameter("act").equals("logout")) {
				sessionBean.logout();
				req.getSession().setAttribute("selectedUsersBean", null);
				getServletContext().getRequestDispatcher("/login.jsp").forward(
						req, resp);
				return;
			}
		}
		
		// Cookie
		if (req.getParameter("changeShowOnlyFailed") != null) {
			// The toggle names a group (for example "sql") and its new value; any "to" other than
			// exactly "true", including a missing one, means false. The cookie showOnlyFailed_sql
			// is written for later requests, and the value is also put straight into the bean
			// because this request still carries the old cookie, which isShowOnlyFailed would
			// otherwise read.
			String group = req.getParameter("changeShowOnlyFailed");
			boolean value = "true".equals(req.getParameter("to"));
			
			Cookie cookie = new Cookie("showOnlyFailed_" + group, Boolean.toString(value));
			cookie.setMaxAge(Constants.MAX_COOKIE_AGE); // expire after 14 days (2weeks)
			resp.addCookie(cookie);
			navigationBean.getShowOnlyFailed().put(group, value);
		} else if (AAUtils.isAjaxRequest(req)) {
			AAUtils.addZonesToRefresh(req, "monitor");
			for (String zone : TREE_ZONES.keySet()) {
				AAUtils.addZonesToRefresh(req, zone);
			}
			AAUtils.addZonesToRefresh(req, "restartrequest");
		}
		
		
		List<NavigationTreeBean> navigationTree = new ArrayList<NavigationTreeBean>();
		NavigationTreeBean treeBean;
		
		logger.trace("setting menu parameters");
		// Stored in the session only when sent, so the collapsed set persists across requests
		// until the client sends a new one; setTreeBeanId reads it for every node built below.
		if (req.getParameter("collapsed") != null) {
			sessionBean.setCollapsedNavigationBlocks(req.getParameter("collapsed"));
		}
		
		logger.trace("starting building navigation tree");
		// AJAX requests build the full tree as six groups in a fixed order, using the same ids as
		// the TREE_ZONES keys; each add...SubTree call attaches the group's children and returns
		// the group status that becomes its icon.
		if (AAUtils.isAjaxRequest(req)) {
			// BES
			treeBean = new NavigationTreeBean();
			setTreeBeanId(sessionBean, treeBean, "bes");
			treeBean.setName(LanguageService.getString(sessionBean.getLanguageType(), "all.besserver"));
			treeBean.setIcon(StatusService.getHostStatusImage(addBESSubTree(req, resp, navigationBean, sessionBean, treeBean)));
			navigationTree.add(treeBean);
			// SQL
			treeBean = new NavigationTreeBean();
			setTreeBeanId(sessionBean, treeBean, "sql");
			treeBean.setName(LanguageService.getString(sessionBean.getLanguageType(), "all.bessqlserver"));
			treeBean.setIcon(StatusService.getHostStatusImage(
					addSQLSubTree(req, resp, navigationBean, sessionBean, treeBean)));
			navigationTree.add(treeBean);
			// Mail
			treeBean = new NavigationTreeBean();
			setTreeBeanId(sessionBean, treeBean, "mail");
			treeBean.setName(LanguageService.getString(
					sessionBean.getLanguageType(), "all.mailserver"));
			treeBean.setIcon(StatusService.getHostStatusImage(
					addMailSubTree(req, resp, navigationBean, sessionBean, treeBean)));
			navigationTree.add(treeBean);
			// Other Server
			treeBean = new NavigationTreeBean();
			setTreeBeanId(sessionBean, treeBean, "other");
			treeBean.setName(LanguageService.getString(sessionBean.getLanguageType(), "all.otherserver"));
			treeBean.setIcon(StatusService.getHostStatusImage(addOtherServerSubTree(req, resp, navigationBean, sessionBean, treeBean)));
			navigationTree.add(treeBean);
			// Application Server
			treeBean = new NavigationTreeBean();
			setTreeBeanId(sessionBean, treeBean, "application");
			treeBean.setName(LanguageService.getString(sessionBean.getLanguageType(), "all.applicationserver"));
			treeBean.setIcon(StatusService.getHostStatusImage(addApplicationSubTree(req, resp, navigationBean, sessionBean, treeBean)));
			navigationTree.add(treeBean);
			// Others
			treeBean = new NavigationTreeBean();
			setTreeBeanId(sessionBean, treeBean, "others");
			treeBean.setName(LanguageService.getString(sessionBean.getLanguageType(), "navigation.others"));
			treeBean.setIcon(StatusService.getHostStatusImage(addOthersSubTree(req, resp, navigationBean, sessionBean, treeBean)));
			navigationTree.add(treeBean);
			
			req.setAttribute("init", false);
		} else {
			// The first, non-AJAX load lists the zones in TREE_ZONES insertion order, each with a
			// transparent icon and a single disabled "loading" child, and marks the request with
			// init true; no server service is queried on this path.
			for (Map.Entry<String, TreeProvider> entry : TREE_ZONES.entrySet()) {
				treeBean = new NavigationTreeBean();
				setTreeBeanId(sessionBean, treeBean, entry.getKey());
				// Titles here use the session Locale through TreeProvider, while the AJAX branch
				// looks up the same keys with the session language type.
				treeBean.setName(entry.getValue().getTitle(sessionBean.getLocale()));
				treeBean.setIcon("status_trans.gif");
				List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
				treeBean.setSubTree(naviTreeBeans);
		
				NavigationTreeBean naviTreeBean = new NavigationTreeBean();
				naviTreeBean.setName(LanguageService.getString(
						sessionBean.getLanguageType(), "navigation.loading"));
				naviTreeBean.setEnabled(false);
				naviTreeBeans.add(naviTreeBean);
				
				navigationTree.add(treeBean);
			}
			
			req.setAttribute("init", true);
		}
		
		logger.trace("finished building navigation tree");
		
		// -1 remains the value when the license service throws TrialExpiredException or
		// NoTrialException, both swallowed here; any other exception propagates out of doWork.
		navigationBean.setRemainingDays(-1);
		try {
			logger.trace("getting remaining days");
			navigationBean.setRemainingDays(LicenseAndUpdateService
					.getInstance().getRemainingDays());
		} catch (TrialExpiredException e) {

		} catch (NoTrialException e) {

		}
		// Read independently of the remaining days, so it is set even when the trial lookup
		// failed.
		navigationBean.setLicenseStatus(LicenseAndUpdateService.getInstance().getLicenseStatus());
		
		navigationBean.setNavigationTree(navigationTree);

		req.setAttribute("navigationBean", navigationBean);
		forwardJSP(req, resp, "/navigation.jsp");
	}
	
	
	
	/**
	 * Adds the four addon groups in the order rovemobileadmin, lcs, paperiq, iqsuite. The subtree
	 * list must be attached to parent before the calls, because addServerGroup appends each group
	 * node through parent.getSubTree(). The result folds the four group statuses with
	 * HostStatus.min, and an unlicensed group contributes GOOD.
	 */
	private HostStatus addApplicationSubTree(HttpServletRequest req,
			HttpServletResponse resp, NavigationBean navigationBean,
			SessionBean sessionBean, NavigationTreeBean parent) throws Exception {
		HostStatus globalStatus;
		
		globalStatus = HostStatus.GOOD;
		List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
		parent.setSubTree(naviTreeBeans);
		
		globalStatus = HostStatus.min(globalStatus, addServerGroup(req, resp, navigationBean, sessionBean, parent, 
				LicenseAndUpdateService.BNatorAddon.ROVEMOBILEADMIN, "rovemobileadmin", LanguageService.getString(sessionBean.getLanguageType(), "navigation.appserver.rovemobileadmin"), IdokorroServerService.class));
		globalStatus = HostStatus.min(globalStatus, addServerGroup(req, resp, navigationBean, sessionBean, parent, 
				LicenseAndUpdateService.BNatorAddon.LCS, "lcs", LanguageService.getString(sessionBean.getLanguageType(), "navigation.appserver.lcs"), LCSServerService.class));
		globalStatus = HostStatus.min(globalStatus, addServerGroup(req, resp, navigationBean, sessionBean, parent, 
				LicenseAndUpdateService.BNatorAddon.PAPERIQ, "paperiq", LanguageService.getString(sessionBean.getLanguageType(), "navigation.appserver.paperiq"), PaperIQServerService.class));
		globalStatus = HostStatus.min(globalStatus, addServerGroup(req, resp, navigationBean, sessionBean, parent, 
				LicenseAndUpdateService.BNatorAddon.IQSUITE, "iqsuite", LanguageService.getString(sessionBean.getLanguageType(), "navigation.appserver.iqsuite"), IQSuiteServerService.class));

		return globalStatus;
	}

	/**
	 * Inactive hosts are skipped entirely and do not affect the group status, while active hosts
	 * hidden by show-only-failed still join the fold. Node ids are "other" plus the host id (host
	 * 12 gives "other12") and link to the host page with that id.
	 */
	private HostStatus addOtherServerSubTree(HttpServletRequest req,
			HttpServletResponse resp, NavigationBean navigationBean,
			SessionBean sessionBean, NavigationTreeBean parent) throws ItemNotFoundException {
		logger.trace("adding Other subtree");
		HostService hostService = getServiceRegistry().getService(HostService.class);
		OtherServerService otherServerService = getServiceRegistry().getService(OtherServerService.class);

		NavigationTreeBean naviTreeBean;
		HostStatus globalStatus, hostStatus;
		
		globalStatus = HostStatus.GOOD;
		List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
	
		List<OtherServer> otherServers = otherServerService.getObjects();
		HostDBBean host;
		HostDBBean hostBean;
		
		boolean showOnlyFailed = isShowOnlyFailed(req, resp, navigationBean, "other");
		for (OtherServer otherServer : otherServers) {
			host = otherServer.getHost();
			if (!host.isActive()) {
				continue;
			}
			
			hostStatus = StatusService.getInstance().getHostStatus(
					host.getId(), StatusService.HOST_TYPE_OTHER);
			if (showOnlyFailed && hostStatus == HostStatus.GOOD) {
				// Do not display anything, but take into account the status of this host for the overall status
			} else {
				naviTreeBean = new NavigationTreeBean();
				setTreeBeanId(sessionBean, naviTreeBean, "other" + host.getId().toString());
				hostBean = hostService.getHost(host.getId());
				naviTreeBean.setName(hostBean.getHost());
				naviTreeBean.setIcon(StatusService.getHostStatusImage(hostStatus));
				naviTreeBean.setEnabled(true);
				naviTreeBean.setLink("BNator/host?id=" + otherServer.getHost().getId());
				naviTreeBeans.add(naviTreeBean);
			}
			globalStatus = HostStatus.min(globalStatus, hostStatus);
		}
		
		// Sort the servers by their hostname
		Collections.sort(naviTreeBeans, new NavigationTreeBeanComparator());
		
		// Attached only after sorting, so the parent receives the name-ordered list.
		parent.setSubTree(naviTreeBeans);
		return globalStatus;
	}

	/**
	 * Mail servers with no host id are skipped, as are inactive hosts, and neither affects the
	 * group status. Node id and link use the mail server id, not the host id: mail server 5 yields
	 * id "mail5" and a link ending in mailServerId=5.
	 */
	private HostStatus addMailSubTree(HttpServletRequest req, HttpServletResponse resp, NavigationBean navigationBean,
			SessionBean sessionBean, NavigationTreeBean parent) throws ItemNotFoundException {
		logger.trace("adding Mail subtree");
		HostService hostService 	= getServiceRegistry().getService(HostService.class);
		MailServerService mailService 	= getServiceRegistry().getService(MailServerService.class);

		NavigationTreeBean naviTreeBean;
		HostStatus globalStatus, hostStatus;
		
		globalStatus = HostStatus.GOOD;
		List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
	
		MailServer[] mailServers = mailService.getMailServers();
		HostDBBean host;
		HostDBBean hostBean;
		
		boolean showOnlyFailed = isShowOnlyFailed(req, resp, navigationBean, "mail");
		for (MailServer mailServer : mailServers) {
			if (mailServer.getHostId() == null) {
				continue;
			}
			host = hostService.getHost(mailServer.getHostId());
			if (!host.isActive()) {
				continue;
			}
			
			hostStatus = StatusService.getInstance().getHostStatus(mailServer.getHostId(), StatusService.HOST_TYPE_MAIL);
			if (showOnlyFailed && hostStatus == HostStatus.GOOD) {
				// Do not display anything, but take into account the status of this host for the overall status
			} else {
				naviTreeBean = new NavigationTreeBean();
				setTreeBeanId(sessionBean, naviTreeBean, "mail" + mailServer.getId().toString());
				hostBean = hostService.getHost(mailServer.getHostId());
				naviTreeBean.setName(hostBean.getHost());
				naviTreeBean.setIcon(StatusService.getHostStatusImage(hostStatus));
				naviTreeBean.setEnabled(true);
				naviTreeBean.setLink("BNator?mod=maildetail&mailServerId=" + mailServer.getId());
				naviTreeBeans.add(naviTreeBean);
			}
			globalStatus = HostStatus.min(globalStatus, hostStatus);
		}
		Collections.sort(naviTreeBeans, new NavigationTreeBeanComparator());
		parent.setSubTree(naviTreeBeans);
		return globalStatus;
	}

	/**
	 * Inactive hosts are skipped and do not count toward the group status. Node ids use the SQL
	 * server id, while the detail link passes the host id.
	 */
	private HostStatus addSQLSubTree(HttpServletRequest req, HttpServletResponse resp, NavigationBean navigationBean,
			SessionBean sessionBean, NavigationTreeBean parent) throws ItemNotFoundException {
		logger.trace("adding SQL subtree");
		UserService userService = getServiceRegistry().getService(UserService.class);
		HostService hostService 	= getServiceRegistry().getService(HostService.class);
		BESService besService 	= getServiceRegistry().getService(BESService.class);

		NavigationTreeBean naviTreeBean;
		HostStatus globalStatus, hostStatus;
		
		globalStatus = HostStatus.GOOD;
		List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
	
		BESSqlServerDBBean[] sqlServers = besService.getBESSqlServers();
		HostDBBean host;
		HostDBBean hostBean;
		
		boolean showOnlyFailed = isShowOnlyFailed(req, resp, navigationBean, "sql");
		for (BESSqlServerDBBean sqlServer : sqlServers) {
			host = hostService.getHost(sqlServer.getHostId());
			if (!host.isActive()) {
				continue;
			}
			
			hostStatus = StatusService.getInstance().getHostStatus(sqlServer.getHostId(), StatusService.HOST_TYPE_SQL);
			if (showOnlyFailed && hostStatus == HostStatus.GOOD) {
				// Do not display anything, but take into account the status of this host for the overall status
			} else {
				
				// Rights are checked only for servers that would be shown, so GOOD servers hidden
				// by show-only-failed skip this lookup. The continue also skips the status fold,
				// so a server the user may not view never influences the group icon.
				if (!sessionBean.isAdmin()) {
					BESSqlServerUserRightsDBBean sqlRights = userService.getSQLServerUserRights(sessionBean.getUserId(), sqlServer.getId());
					if (!sqlRights.isAllowView()) {
						continue;
					}
				}
				
				naviTreeBean = new NavigationTreeBean();
				setTreeBeanId(sessionBean, naviTreeBean, "sql" + sqlServer.getId().toString());
				hostBean = hostService.getHost(sqlServer.getHostId());
				naviTreeBean.setName(hostBean.getHost());
				naviTreeBean.setIcon(StatusService.getHostStatusImage(hostStatus));
				naviTreeBean.setEnabled(true);
				naviTreeBean.setLink("BNator?mod=bessqldetail&id=" + sqlServer.getHostId());
				naviTreeBeans.add(naviTreeBean);
			}
			globalStatus = HostStatus.min(globalStatus, hostStatus);
		}
		Collections.sort(naviTreeBeans, new NavigationTreeBeanComparator());
		parent.setSubTree(naviTreeBeans);
		return globalStatus;
	}

	/**
	 * Takes its list from getActiveBESServers, so no isActive check happens here, and the
	 * configured display mode decides each node's label.
	 */
	private HostStatus addBESSubTree(HttpServletRequest req, HttpServletResponse resp, NavigationBean navigationBean, 
			SessionBean sessionBean, NavigationTreeBean parent) throws ItemNotFoundException {
		logger.trace("adding BES subtree");
		HostService hostService = getServiceRegistry().getService(HostService.class);;
		BESService besService = getServiceRegistry().getService(BESService.class);;
		ConfigService configService = getServiceRegistry().getService(ConfigService.class);

		
		NavigationTreeBean naviTreeBean;
		HostStatus globalStatus, hostStatus;

		globalStatus = HostStatus.GOOD;
		ConfigService.NavigationBESDisplayMode displayMode = (ConfigService.NavigationBESDisplayMode) configService.getValue(ConfigService.ConfigKey.NAVIGATION_BES_DISPLAY_MODE);
		List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
		BESServerDBBean[] besServers = besService.getActiveBESServers();
		
		boolean showOnlyFailed = isShowOnlyFailed(req, resp, navigationBean, "bes");
		HostDBBean hostBean;
		for (BESServerDBBean besServer : besServers) {
			hostStatus = StatusService.getInstance().getHostStatus(besServer.getHostId(), StatusService.HOST_TYPE_BES);
			if (showOnlyFailed && hostStatus == HostStatus.GOOD) {
				// Do not display anything, but take into account the status of this host for the overall status
			} else {
				naviTreeBean = new NavigationTreeBean();
				hostBean = hostService.getHost(besServer.getHostId());
				setTreeBeanId(sessionBean, naviTreeBean, "bes" + besServer.getId().toString());
				String name;
				// SERVICENAME labels nodes with the BES service name; every other mode uses the
				// host name, and whichever label is chosen also drives the sort.
				switch (displayMode) {
					case SERVICENAME: name = besServer.getServiceName(); break;
					default: name = hostBean.getHost(); break;
				}
				naviTreeBean.setName(name);
				naviTreeBean.setIcon(StatusService.getHostStatusImage(hostStatus));
				naviTreeBean.setEnabled(true);
				naviTreeBean.setLink("BNator?mod=besdetail&besid=" + besServer.getId());
				naviTreeBeans.add(naviTreeBean);
			}
			globalStatus = HostStatus.min(globalStatus, hostStatus);
		}
		Collections.sort(naviTreeBeans, new NavigationTreeBeanComparator());
		parent.setSubTree(naviTreeBeans);
		return globalStatus;
	}
	

	/**
	 * Resolves a group's flag once per request. The first lookup reads the showOnlyFailed_ cookie,
	 * re-adds it with a renewed max age so each use extends its lifetime, and caches the parsed
	 * value in the bean's map. Later lookups, and values set by the toggle in doWork, come from
	 * the map. Boolean.valueOf yields true only for "true" ignoring case, so a malformed cookie
	 * reads as false, as does a missing one.
	 */
	private boolean isShowOnlyFailed(HttpServletRequest req, HttpServletResponse resp,
			NavigationBean navigationBean, String group) {
		boolean value;
		if (!navigationBean.getShowOnlyFailed().containsKey(group)) {
			Cookie cookie = CookieUtils.getNamedCookie(req, "showOnlyFailed_" + group);
			if (cookie != null) {
				cookie.setMaxAge(Constants.MAX_COOKIE_AGE); // expire after 14 days (2weeks)
				resp.addCookie(cookie);
				value = Boolean.valueOf(cookie.getValue());
			} else {
				value = false;
			}
			navigationBean.getShowOnlyFailed().put(group, value);
		} else {
			value = navigationBean.getShowOnlyFailed().get(group);
		}
		return value;
	}
	
	

	/**
	 * Collapse matches whole ids only: with collapsed blocks "sql mail", node "mail" is collapsed
	 * but "mail3" is not. The session string is split again on every call, once per node.
	 */
	private void setTreeBeanId(SessionBean sessionBean,
			NavigationTreeBean treeBean, String id) {
		treeBean.setId(id);
		String [] split = sessionBean.getCollapsedNavigationBlocks().split(" ");
		treeBean.setCollapse(Arrays.asList(split).contains(id));
	}


	/**
	 * Supplies a zone's localized title for the initial placeholder tree; the only implementations
	 * are the anonymous classes in TREE_ZONES.
	 */
	private interface TreeProvider {
		public abstract String getTitle(Locale locale);
	}
	private class NavigationTreeBeanComparator implements
			Comparator<NavigationTreeBean> {
		/**
		 * Orders nodes by display name ignoring case, so "alpha" sorts before "Beta".
		 */
		public int compare(NavigationTreeBean o1, NavigationTreeBean o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}
	
	/**
	 * Zone keys double as node ids, AJAX refresh zone names and show-only-failed group names. The
	 * LinkedHashMap keeps the insertion order bes, sql, mail, other, application, others, and the
	 * unmodifiable wrapper keeps this shared static table fixed at runtime.
	 */
	private static final Map<String, TreeProvider> TREE_ZONES;
	static {
		Map<String, TreeProvider> treeZones = new LinkedHashMap<>();
		treeZones.put("bes", new TreeProvider() {
			@Override
			public String getTitle(Locale locale) {
				return LanguageService.getString(locale, "all.besserver");
			}
		});
		treeZones.put("sql", new TreeProvider() {
			@Override
			public String getTitle(Locale locale) {
				return LanguageService.getString(locale, "all.bessqlserver");
			}
		});
		treeZones.put("mail", new TreeProvider() {
			@Override
			public String getTitle(Locale locale) {
				return LanguageService.getString(locale, "all.mailserver");
			}
		});
		treeZones.put("other", new TreeProvider() {
			@Override
			public String getTitle(Locale locale) {
				return LanguageService.getString(locale, "all.otherserver");
			}
		});
		treeZones.put("application", new TreeProvider() {
			@Override
			public String getTitle(Locale locale) {
				return LanguageService.getString(locale, "all.applicationserver");
			}
		});
		treeZones.put("others", new TreeProvider() {
			@Override
			public String getTitle(Locale locale) {
				return LanguageService.getString(locale, "navigation.others");
			}
		});
		
		TREE_ZONES = Collections.unmodifiableMap(treeZones);
	}
	
	/**
	 * Builds one application-server group node under parent and adds it at once, then fills it.
	 * Without the addon license the node gets an info icon and an external link, has no children
	 * and reports GOOD. Otherwise the service class selects the server type, and each active
	 * host's status comes from StatusService.getServerStatus. Every application group shares the
	 * single "application" show-only-failed flag, and children keep the order returned by
	 * getObjects.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Server<I, S>, I extends Serializable, S extends ServerPermissions<T, I>, U extends ServerService<T, I, S>> HostStatus addServerGroup(HttpServletRequest req, HttpServletResponse resp,
			NavigationBean navigationBean, SessionBean sessionBean, NavigationTreeBean parent, LicenseAndUpdateService.BNatorAddon addon, String key, String message, Class<U> serviceIface) 
			throws Exception{
		logger.trace("adding " + key + " subtree");
		NavigationTreeBean treeBean;
		treeBean = new NavigationTreeBean();
		setTreeBeanId(sessionBean, treeBean, key);
		treeBean.setName(message);
		parent.getSubTree().add(treeBean);
		
		if (!LicenseAndUpdateService.getInstance().isAddonAllowed(addon)) {
			treeBean.setIcon("info.gif");
			treeBean.setLink("http://www.vendor.example/english/Application-Modules.html");
			return HostStatus.GOOD;
		}
		
		HostService hostService = getServiceRegistry().getService(HostService.class);
		
		
		List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
		
		NavigationTreeBean naviTreeBean;
		
		U service = getServiceRegistry().getService(serviceIface);
		List<T> servers = service.getObjects();
		HostStatus overallStatus = HostStatus.GOOD;
		HostStatus status;
		HostDBBean host;
		
		boolean showOnlyFailed = isShowOnlyFailed(req, resp, navigationBean, "application");
		for (T server : servers) {
			host = hostService.getHost(server.getHost().getId());
			if (!host.isActive()) {
				continue;
			}
			
			status = StatusService.getInstance().getServerStatus(
					server, service);
			if (showOnlyFailed && status == HostStatus.GOOD) {
				// Do not display anything, but take into account the status of this host for the overall status
			} else {
				naviTreeBean = new NavigationTreeBean();
				// With key "lcs" and server id 7 this yields node id "lcs7" and link
				// "BNator?mod=lcsdetail&id=7".
				setTreeBeanId(sessionBean, naviTreeBean, key + server.getId().toString());
				naviTreeBean.setName(host.getHost());
				naviTreeBean.setIcon(StatusService.getHostStatusImage(status));
				naviTreeBean.setEnabled(true);
				naviTreeBean.setLink("BNator?mod=" + key + "detail&id=" + server.getId());
				naviTreeBeans.add(naviTreeBean);
			}
			overallStatus = HostStatus.min(overallStatus, status);
		}
		
		// The group icon reflects every active server, including those hidden by show-only-failed.
		treeBean.setSubTree(naviTreeBeans);
		treeBean.setIcon(StatusService.getHostStatusImage(overallStatus));
		treeBean.setEnabled(true);
		
		return overallStatus;
	}
	

	/**
	 * Holds check entries rather than hosts. Unlike the host groups, a status here is folded into
	 * globalStatus only when its entry is displayed.
	 */
	private HostStatus addOthersSubTree(HttpServletRequest req, HttpServletResponse resp,
			NavigationBean navigationBean, SessionBean sessionBean,
			NavigationTreeBean parent) throws ItemNotFoundException {
		logger.trace("adding Others subtree");
		BESServerService besService = getServiceRegistry().getService(BESServerService.class);

		NavigationTreeBean naviTreeBean;
		HostStatus globalStatus;
		HostStatus oocStatus;
		
		globalStatus = HostStatus.GOOD;
		List<NavigationTreeBean> naviTreeBeans = new LinkedList<NavigationTreeBean>();
		// Attached before filling; the same list is appended to afterwards, so parent sees the
		// added entries.
		parent.setSubTree(naviTreeBeans);
		
		boolean showOnlyFailed = isShowOnlyFailed(req, resp, navigationBean, "others");
		
		// Out of coverage
		oocStatus = StatusService.getInstance().checkOutOfCoverage();
		if (showOnlyFailed && oocStatus == HostStatus.GOOD) {
			// Do not display anything
		} else {
			naviTreeBean = new NavigationTreeBean();
			naviTreeBean.setIcon("ooc");
			naviTreeBean.setName(LanguageService.getString(sessionBean.getLanguageType(), "navigation.outofcoverage"));
			naviTreeBean.setIcon(StatusService.getHostStatusImage(oocStatus));
			naviTreeBean.setEnabled(true);
			naviTreeBean.setLink("BNator?mod=outofcoverage");
			naviTreeBeans.add(naviTreeBean);
			globalStatus = HostStatus.min(globalStatus, oocStatus);
		}
			
		// The data compliance entry is considered only when at least one BES server is counted as
		// parsing data compliance; otherwise its status is neither checked nor folded.
		if (besService.getBESWithDataComplianceParsingCount() > 0) {
			// Data compliance
			HostStatus complianceStatus = StatusService.getInstance().checkDataCompliance();
			if (showOnlyFailed && complianceStatus == HostStatus.GOOD) {
				// Do not display anything
			} else {
				NavigationTreeBean complianceTreeBean = new NavigationTreeBean();
				complianceTreeBean.setIcon("dc");
				complianceTreeBean.setName(LanguageService.getString(sessionBean.getLanguageType(), "navigation.datacompliance"));
				complianceTreeBean.setIcon(StatusService.getHostStatusImage(complianceStatus));
				complianceTreeBean.setEnabled(true);
				complianceTreeBean.setLink("BNator/datacompliance");
				naviTreeBeans.add(complianceTreeBean);
				globalStatus = HostStatus.min(globalStatus, complianceStatus);
			}
		}
		
		return globalStatus;
	}
	
}
