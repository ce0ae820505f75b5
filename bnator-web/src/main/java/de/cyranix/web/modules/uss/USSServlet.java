/*
 * Routes every request to a handheld-user self-service portal and forwards to JSPs under /uss, or
 * under /ussmobile when the URI ends with "/uss-mobile". The trafficinfo command runs without
 * touching the session. All other requests get a session-scoped USSSessionBean, language handling
 * and a fresh USSSettingsBean read from configuration. They then go through LDAP or Domino login,
 * an enterprise-activation wizard when the user's PIN is invalid, and finally the
 * installed-software pages, one of the command pages or the user detail view. init fills two
 * lookup sets from /userguides/ that the user-guide page later reads, and the session bean carries
 * the user id, selected page, filter flags and queued admin actions between requests.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BBInstalledModule;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LDAPService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.main.SettingsCommand;
import de.cyranix.web.services.DominoLoginService;
import de.cyranix.web.services.LDAPLoginService;
import de.cyranix.web.utils.ActionBeanBuilder;
import de.cyranix.web.utils.I18NUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class USSServlet extends WebServlet {
	private static final long serialVersionUID = 1833919789485485089L;

	private final Logger logger = Logger.getLogger(USSServlet.class);

	/**
	 * Device models that have a ".jpg" picture under /userguides/; filled once in init and only
	 * read afterwards by the user-guide page.
	 */
	private Set<String> availableDevicePictures = new HashSet<String>();
	/**
	 * Maps the first underscore-separated field of each user-guide PDF name to the set of device
	 * models (third field) it covers; doBESUserView treats the key as a language.
	 */
	private Map<String, Set<String>> availableUserGuides = new HashMap<String, Set<String>>();
		
	/**
	 * Scans the resource directory once at startup, so guides or pictures added later are only
	 * seen after a restart. Entries ending in "/" reduce to an empty name and match neither
	 * branch.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ServletContext servletContext = config.getServletContext();
		
		Set<String> files = servletContext.getResourcePaths("/userguides/");
		for (String file : files) {
			// Strips the directory part of the resource path, keeping only the file name.
			file = file.substring(file.lastIndexOf("/") + 1);
			
			if (file.endsWith(".pdf")) {
				// For a name such as "de_guide_8800_x.pdf", parts is ["de", "guide", "8800",
				// "x.pdf"], so "8800" is recorded for key "de". A PDF name with fewer than three
				// fields throws ArrayIndexOutOfBoundsException and aborts init.
				String[] parts = file.split("_");
				
				Set<String> devices = availableUserGuides.get(parts[0]); 
				if (devices == null) {
					devices = new HashSet<String>();
					availableUserGuides.put(parts[0], devices);
				}
				devices.add(parts[2]);
			} else if (file.endsWith(".jpg")) {
				// Splits on dots and hyphens, so "device-8800.jpg" gives ["device", "8800", "jpg"]
				// and "8800" is stored as a model with a picture.
				String[] parts = file.split("[.-]");
				availableDevicePictures.add(parts[1]);				
			}
		}
	}

	/**
	 * Dispatch order matters: sessionless commands first, then session setup and login, then the
	 * wizard routes, and only then the page parameter. Each branch that writes the response
	 * returns immediately so that no second forward happens.
	 */
	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String uri = req.getRequestURI();
		
		List<String> path = getPathInfo(req);
		if (path != null && path.size() > 0) {
			String first = path.get(0);

			ServletCommand command = null;
			
			// special commands, that don't require saving stuff to the session
			if ("trafficinfo".equals(first)) {
				command = new TrafficInfo();
			}
			
			if (command != null) {
				// The command receives the path segments after the first one.
				executeCommand(command, path.subList(1, path.size()), req, resp);
				return;
			}
		}
		
		// The session bean is created lazily on the first request and reused afterwards; language,
		// user id, filters and actions all live in it.
		USSSessionBean ussSessionBean = (USSSessionBean) req.getSession().getAttribute("ussSessionBean");
		if (ussSessionBean == null) {
			ussSessionBean = new USSSessionBean();
			req.getSession().setAttribute("ussSessionBean", ussSessionBean);
		}
		I18NUtils.doLanguage(req, resp, ussSessionBean, getServiceRegistry().getService(ConfigService.class));
		
		// Logout keeps the session bean, including language, filters and actions, but clears the
		// user id. The same request therefore falls through to the login page below.
		if ("logout".equals(req.getParameter("act"))) {
			ussSessionBean.setBesUserId(null);
			ussSessionBean.setSelectedPage(null);
		}
		
		// Settings are rebuilt on every request, so configuration changes apply to existing
		// sessions on their next request.
		ConfigService configService = getServiceRegistry().getService(ConfigService.class);
		USSSettingsBean settingsBean = new USSSettingsBean();
		for (ConfigService.ConfigKey key: USSSettingsBean.BOOLEAN_CONFIGS) {
			settingsBean.setEnabled(key, configService.getBooleanValue(key));
		}
		req.setAttribute("settingsBean", settingsBean);
		
		
		// This block runs only while no user is logged in. The PIN check below therefore happens
		// once, on the request that completes the login, not on later requests.
		if (ussSessionBean.getBesUserId() == null) {
			// doLoginPage returns true when it has already forwarded to the login page. It returns
			// false only after doLogin stored a user id, so the lookup below has an id to work
			// with.
			if (doLoginPage(uri, ussSessionBean, settingsBean, req, resp)) {
				return;
			}
			
			BESService besService = getServiceRegistry().getService(BESService.class);
			BESUserDBBean besUser = besService.getBESUser(ussSessionBean.getBesUserId());
			
			// A user with an invalid PIN is forced into the activation wizard, but only when
			// changing the activation password is enabled. Otherwise they continue to the normal
			// pages.
			if (!besUser.isPinValid() && settingsBean.isChangeEAPwd()) {
				executeCommand(new EAWizardCommand(ussSessionBean), new ArrayList<String>(), req, resp);
				return;
			}
		}
		
		
		if (path != null && path.size() > 0) {
			String first = path.get(0);

			// The eawizard route builds a command of a different ServletCommand type than
			// trafficinfo, and it is only reachable after login.
			com.drarivel.bnator.web.ServletCommand command = null;
			
			if ("eawizard".equals(first)) {
				command = new EAWizardCommand(ussSessionBean);
			}
			
			if (command != null) {
				executeCommand(command, path.subList(1, path.size()), req, resp);
				return;
			}
		}
		
		
		// The selected page is reset on every request. Each handler below must therefore set it
		// again, and doBESUserView's fallback to the device page always applies when no known page
		// is requested.
		ussSessionBean.setSelectedPage(null);
		// Any page value starting with "installed" goes to the installed-software view, even
		// values not matched there; those leave the selected page null.
		if (req.getParameter("page") != null && req.getParameter("page").startsWith("installed")) {
			doInstalledModules(uri, ussSessionBean, req, resp);
			return;
		} 

		// The link creator is reachable only when its setting is enabled; otherwise "linkcreator"
		// is handled like an unknown page.
		if (settingsBean.isLinkCreator() && "linkcreator".equals(req.getParameter("page"))) {
			executeCommand(new LinkCreator(ussSessionBean), req, resp);
		} else if ("software".equals(req.getParameter("page"))) {
			executeCommand(new AppRepos(ussSessionBean), req, resp);
		} else if ("iconpreview".equals(req.getParameter("page"))) {
			// Icon preview writes its own response and returns, so the user view is not rendered
			// after it.
			executeCommand(new IconPreview(), req, resp);
			return;
		} 
		
		doBESUserView(uri, ussSessionBean, settingsBean, req, resp);
	}

	/**
	 * Builds a UserBean with the user's applications, modules and service books for the
	 * installed-software pages. The RIM filter flags are sticky because they are kept in the
	 * session.
	 */
	private void doInstalledModules(String uri, USSSessionBean ussSessionBean, HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		UserBean userBean = new UserBean();
		ServiceRegistry registry = getServiceRegistry();
		BESUserService besUserService = registry.getService(BESUserService.class);
		BESService besService = registry.getService(BESService.class);
		MailServerService mailService = registry.getService(MailServerService.class);
		
		// Throws ItemNotFoundException to the caller if the logged-in user no longer exists;
		// unlike doBESUserView, nothing here catches it.
		userBean.setBesUser(besService.getBESUser(ussSessionBean.getBesUserId()));
		
		// A user counts as Domino when a Domino server exists for their mail server id; a missing
		// one simply leaves the flag false.
		try {
			mailService.getDominoServerByMailServerId(userBean.getBesUser().getMailServerId());
			userBean.setDomino(true);
		} catch (ItemNotFoundException ex) {
			// ignore this
		}
		
		if ("installedservicebooks".equals(req.getParameter("page"))) {
			ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_INSTALLED_SERVICEOOKS);
		}
		if ("installedsoftware".equals(req.getParameter("page"))) {
			ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_INSTALLED_SOFTWARE);
		}
		if ("installedmodules".equals(req.getParameter("page"))) {
			ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_INSTALLED_MODULES);
		}
		
		// Only the exact strings "true" and "false" change a filter flag; any other value, or
		// none, keeps the previous session setting.
		if ("true".equals(req.getParameter("filterrimapps"))) {
			ussSessionBean.setFilterRimApps(true);
		}
		if ("false".equals(req.getParameter("filterrimapps"))) {
			ussSessionBean.setFilterRimApps(false);
		}
		if ("true".equals(req.getParameter("filterrimmods"))) {
			ussSessionBean.setFilterRimMods(true);
		}
		if ("false".equals(req.getParameter("filterrimmods"))) {
			ussSessionBean.setFilterRimMods(false);
		}
		
		// BB Apps
		BBApplication[] userApps;
		// When filtering, every application is fetched and those matched by filterRimApp are
		// dropped. The result keeps the server's order.
		if (ussSessionBean.isFilterRimApps()) {
			BBApplication[] tempApps = besUserService.getBBApplications(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId());
			ArrayList<BBApplication> result = new ArrayList<BBApplication>();
			for (int i=0; i < tempApps.length; i++) {
				BBApplication application = tempApps[i];
				if (!filterRimApp(application)) {
					result.add(application);
				}
			}
			userApps = result.toArray(new BBApplication[result.size()]);
		} else {
			userApps = besUserService.getBBApplications(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId());
		}
		userBean.setInstalledApplications(userApps);
		
		// BB Mods
		BBInstalledModule[] userMods;
		if (ussSessionBean.isFilterRimMods()) {
			BBInstalledModule[] tempMods = besUserService.getBBModules(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId());
			ArrayList<BBInstalledModule> result = new ArrayList<BBInstalledModule>();
			for (int i=0; i < tempMods.length; i++) {
				BBInstalledModule module = tempMods[i];
				// Modules are compared against the handheld's apps version, so a module whose
				// version equals it counts as built-in and is hidden.
				if (!filterRimMod(userBean.getBesUser().getAppsVer(), module)) {
					result.add(module);
				}
			}
			userMods = result.toArray(new BBInstalledModule[result.size()]);
		} else {
			userMods = besUserService.getBBModules(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId());
		}
		userBean.setInstalledModules(userMods);
		
		// Service Books
		userBean.setInstalledServiceBooks(besUserService.getServiceBooks(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId()));
		
		req.setAttribute("userBean", userBean);
		
		// The mobile view pages lists in fixed blocks of 20 starting at the "start" parameter.
		if (uri.endsWith("/uss-mobile")) { 
			int start = 0;
			int max = 20;
			
			try {
				// A missing parameter also lands in the catch, because Integer.parseInt(null)
				// throws NumberFormatException, so start stays 0.
				start = Integer.parseInt(req.getParameter("start"));
			} catch (NumberFormatException e) {
				// ignore this exception
			}
			userBean.setStart(start);
			userBean.setMax(max);
			
			// act2 chooses which installed list the mobile page shows; any other value shows the
			// software overview.
			if ("showservicebooks".equals(req.getParameter("act2"))) {
				getServletContext().getRequestDispatcher("/ussmobile/servicebooks.jsp").forward(req, resp);
			}else if ("showapps".equals(req.getParameter("act2"))) {
				getServletContext().getRequestDispatcher("/ussmobile/apps.jsp").forward(req, resp);
			} else if ("showmodules".equals(req.getParameter("act2"))) {
				getServletContext().getRequestDispatcher("/ussmobile/modules.jsp").forward(req, resp);
			} else {
				getServletContext().getRequestDispatcher("/ussmobile/software.jsp").forward(req, resp);
			}
		} else {
			getServletContext().getRequestDispatcher("/uss/template.jsp").forward(req, resp);
		}
	}

	/**
	 * Mobile application catalogue. The act parameter picks a single application, a single version
	 * of one, or the full list. A non-numeric appid or appverid throws NumberFormatException out
	 * of this method.
	 */
	private void doMobileAppRepos(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		ServiceRegistry registry = getServiceRegistry();
		ApplicationsService applicationsService = registry.getService(ApplicationsService.class);

		if ("appdetail".equals(req.getParameter("act"))) {
			int appId = Integer.parseInt(req.getParameter("appid"));
			Application app = applicationsService.getApplicationById(appId);
			
			req.setAttribute("app", app);

			getServletContext().getRequestDispatcher("/ussmobile/appdetail.jsp").forward(req, resp);
		} else if ("appversion".equals(req.getParameter("act"))) {
			int appId = Integer.parseInt(req.getParameter("appid"));
			int appVerId = Integer.parseInt(req.getParameter("appverid"));
			Application app = applicationsService.getApplicationById(appId);
			// The version is looked up in the context of the already loaded application.
			ApplicationVersion ver = applicationsService.getApplicationVersion(app, appVerId);
			
			req.setAttribute("app", app);
			req.setAttribute("ver", ver);

			getServletContext().getRequestDispatcher("/ussmobile/appversion.jsp").forward(req, resp);
		} else {
			Application[] applications = applicationsService.getApplications();
			
			req.setAttribute("apps", applications);
			
			getServletContext().getRequestDispatcher("/ussmobile/apprepos.jsp").forward(req, resp);
		}
	}

	/**
	 * Handles the queued admin actions, picks the page to show, fills the UserBean with device
	 * data, counts and twelve months of statistics, then forwards. If the user record cannot be
	 * found, only a message is set and the page is still rendered.
	 */
	private void doBESUserView(String uri, USSSessionBean ussSessionBean,
			USSSettingsBean settingsBean, HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		ServiceRegistry registry = getServiceRegistry();
		BESService besService = registry.getService(BESService.class);
		BESUserService besUserService = registry.getService(BESUserService.class);
		MailServerService mailService = registry.getService(MailServerService.class);
		ConfigService configService = registry.getService(ConfigService.class);
		BESUserAdminClient besUserAdminClient = registry.getService(BESUserAdminClient.class);
		
		UserBean userBean = new UserBean();
		try {
			userBean.setBesUser(besService.getBESUser(ussSessionBean.getBesUserId()));
			

			// Add new Actions
			if (settingsBean.isChangeEAPwd() && "setactpwd".equals(req.getParameter("act"))) {
				String pwd = req.getParameter("actpwd");
				ussSessionBean.addAction(besUserAdminClient.setEAPassword(userBean.getBesUser(), pwd));
				userBean.setMessage("added action for user " + userBean.getBesUser().getDisplayName() + ": " + LanguageService.getString(ussSessionBean.getLanguageType(), "detail.user.actpwd"));
				logUserAction(userBean.getBesUser().getDisplayName() + " (USS)", " added set activation password action to AdminClient for BESUser");
			}
			
			if (settingsBean.isKillHandheld() && "killhandheld".equals(req.getParameter("act"))) {
				ussSessionBean.addAction(besUserAdminClient.killHandheld(userBean.getBesUser()));
				userBean.setMessage("added action for user " + userBean.getBesUser().getDisplayName() + ": " + LanguageService.getString(ussSessionBean.getLanguageType(), "detail.user.killhandheld"));
				logUserAction(userBean.getBesUser().getDisplayName() + " (USS)", "added kill handheld action to AdminClient for BESUser");
			}

			if (settingsBean.isChangeHandheldPwd() && "sethandheldpwd".equals(req.getParameter("act"))) {
				String pwd = req.getParameter("handheldpwd");
				ussSessionBean.addAction(besUserAdminClient.setHandheldPassword(userBean.getBesUser(), pwd));
				userBean.setMessage("added action for user " + userBean.getBesUser().getDisplayName() + ": " + LanguageService.getString(ussSessionBean.getLanguageType(), "detail.user.actpwd"));
				logUserAction(userBean.getBesUser().getDisplayName() + " (USS)", "added set handheld password action to AdminClient for BESUser");
			}
			
			if (settingsBean.isSetInfo() && "setinfo".equals(req.getParameter("act"))) {
				String name = req.getParameter("name");
				String info = req.getParameter("info");
				ussSessionBean.addAction(besUserAdminClient.setUserInfo(userBean.getBesUser(), name, info));
				userBean.setMessage("added action for user " + userBean.getBesUser().getDisplayName() + ": " + LanguageService.getString(ussSessionBean.getLanguageType(), "detail.user.setinfo"));
				logUserAction(userBean.getBesUser().getDisplayName() + " (USS)", "added set info action to AdminClient for BESUser");								
			}
			
			if (settingsBean.isChangeTrafficPush() && "setpushtraffic".equals(req.getParameter("act"))) {
				// Only "on", in any case, enables push; any other value or a missing parameter
				// disables it.
				boolean pushTraffic = "on".equalsIgnoreCase(req.getParameter("value"));
				TrafficPushService trafficPushService = getServiceRegistry().getService(TrafficPushService.class);
				trafficPushService.setPushEnabled(userBean.getBesUser(), pushTraffic);
				logUserAction(userBean.getBesUser().getDisplayName(), "set push traffic (" + pushTraffic + ") for BESUser " + userBean.getBesUser().getDisplayName());
			}
			
			// Clearing replaces the session's action list with a new empty one; this is allowed
			// regardless of settings.
			if ("clearadminclientlist".equals(req.getParameter("act"))) {
				ussSessionBean.setActions(new ArrayList<>());
			}

			// select page
			if ("myusage".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_USAGE);
			} else if ("mystats".equals(req.getParameter("page")) && settingsBean.isViewTrafficDetails()) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_STATS);
			} else if ("userguide".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_USER_GUIDE);
				
				// Collects every guide key whose model set contains the device's model name. A
				// device without a model name gets an empty set and keeps the default picture
				// flag.
				Set<String> guides = new HashSet<String>();
				if (userBean.getBesUser().getModelName() != null) {
					String model = userBean.getBesUser().getModelName();
					for (String language : availableUserGuides.keySet()) {
						if (availableUserGuides.get(language).contains(model)) {
							guides.add(language);
						}
					}
					
					userBean.setShowDevicePicture(availableDevicePictures.contains(model));
				}
				
				userBean.setAvailableUserGuides(guides);
			} else if ("faq".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_FAQ);
			} else if ("companysupport".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_COMPANY_SUPPORT);
			} else if ("lostdevice".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_LOST_DEVICE);
				// Action beans are built from the session's action list in the current language,
				// only for pages that display pending actions.
				userBean.setActions(new ActionBeanBuilder(ussSessionBean.getActions(), ussSessionBean.getLanguageType()).getBeans());
			} else if ("ea".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_ENTERPRISE_ACTIVATION);
				userBean.setActions(new ActionBeanBuilder(ussSessionBean.getActions(), ussSessionBean.getLanguageType()).getBeans());
			} else if ("settings".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_SETTINGS);
				userBean.setActions(new ActionBeanBuilder(ussSessionBean.getActions(), ussSessionBean.getLanguageType()).getBeans());
			} else if ("mydevice".equals(req.getParameter("page"))) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_DEVICE);
			} else if (ussSessionBean.getSelectedPage() == null) {
				ussSessionBean.setSelectedPage(USSSessionBean.Page.PAGE_MY_DEVICE);
			} 
			
			
			// general stuff
			try {
				mailService.getDominoServerByMailServerId(userBean.getBesUser().getMailServerId());
				userBean.setDomino(true);
			} catch (ItemNotFoundException ex) {
				// ignore this
			}
			userBean.setDefaultTrafficLimit(configService.getIntegerValue(ConfigService.ConfigKey.TRAFFIC_LIMIT));

			// The counts feed overview pages; the full lists are loaded only by
			// doInstalledModules.
			userBean.setNumInstalledApplications(besUserService.getBBApplicationCount(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId()));
			userBean.setNumInstalledModules(besUserService.getBBModuleCount(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId()));
			userBean.setNumInstalledServiceBooks(besUserService.getServiceBookCount(ussSessionBean.getBesUserId().getBesSqlServerId(), ussSessionBean.getBesUserId().getItemId()));
			
			
			// Date stuff
			GregorianCalendar calendar = new GregorianCalendar();
			// The calendar starts twelve months back so the loop covers the last twelve months,
			// ending with the one before the current month. If the current month is March, index 0
			// is March of last year and index 11 is February of this year.
			calendar.add(GregorianCalendar.MONTH, -12);
			DateFormat monthFormat = new SimpleDateFormat("MMMM",
					LanguageService.getInstance().getLocale(ussSessionBean.getLanguageType()));
			for (int i=0; i < 12; i++) {
				int month = calendar.get(GregorianCalendar.MONTH);
				userBean.setMonthName(i, TimesHelper.getMonthName(monthFormat, month+1));
				// GregorianCalendar months are 0-based, so month 2 becomes the key suffix "-03".
				// The padding test month < 9 adds a leading zero only for months 1 to 9.
				userBean.setAllMonthStats(i, besService.getBESUserStatsForMonthAndYear(userBean.getBesUser().getId().getItemId(), userBean.getBesUser().getId().getBesSqlServerId() , calendar.get(GregorianCalendar.YEAR) + "-" + (month < 9 ? "0" : "") + (month+1)));
				calendar.add(GregorianCalendar.MONTH, 1);
			}
			
			// The current month's figures come from a separate call keyed on today's date rather
			// than from the monthly loop.
			userBean.setMonthStats(besService.getAbsolutBESUserStatsForMonth(userBean.getBesUser(), new Date()));
			
		} catch (ItemNotFoundException e) {
			// Any ItemNotFoundException in the block above lands here, leaving the UserBean partly
			// filled with only this message added.
			userBean.setMessage(LanguageService.getString(ussSessionBean.getLanguageType(), "uss.usernotfound"));
		}
		req.setAttribute("userBean", userBean);
		
		
		// forwards
		if (uri.endsWith("/uss-mobile")) {
			// Mobile sub-modules are shown only when their view setting allows it; a blocked or
			// unknown submod falls back to the user menu.
			if ("common".equals(req.getParameter("submod")) && settingsBean.isViewCommonDetails()) {
				getServletContext().getRequestDispatcher("/ussmobile/common.jsp").forward(req, resp);
			} else if ("hardware".equals(req.getParameter("submod"))) {
				getServletContext().getRequestDispatcher("/ussmobile/hardware.jsp").forward(req, resp);
			} else if ("software".equals(req.getParameter("submod")) && settingsBean.isViewSoftwareDetails()) {
				getServletContext().getRequestDispatcher("/ussmobile/software.jsp").forward(req, resp);
			} else if ("message".equals(req.getParameter("submod")) && settingsBean.isViewMessageDetails()) {
				getServletContext().getRequestDispatcher("/ussmobile/message.jsp").forward(req, resp);
			} else if ("traffic".equals(req.getParameter("submod")) && settingsBean.isViewTrafficDetails()) {
				getServletContext().getRequestDispatcher("/ussmobile/traffic.jsp").forward(req, resp);
			} else if ("administration".equals(req.getParameter("submod")) && 
					(settingsBean.isChangeEAPwd() ||
					 settingsBean.isChangeHandheldPwd() ||
					 settingsBean.isKillHandheld() ||
					 settingsBean.isSetInfo())) {
				userBean.setActions(new ActionBeanBuilder(ussSessionBean.getActions(), ussSessionBean.getLanguageType()).getBeans());
				getServletContext().getRequestDispatcher("/ussmobile/admin.jsp").forward(req, resp);
			} else if ("apprepos".equals(req.getParameter("submod"))) {
				doMobileAppRepos(req, resp);
			} else {
				getServletContext().getRequestDispatcher("/ussmobile/usermenu.jsp").forward(req, resp);
			}
		} else {
			getServletContext().getRequestDispatcher("/uss/template.jsp").forward(req, resp);
		}
	}

	/**
	 * Returns false only when doLogin succeeded, so the caller can continue with the now logged-in
	 * user. Otherwise it renders the login page, filled with the Active Directory hosts and Domino
	 * mail servers to choose from, and returns true.
	 */
	private boolean doLoginPage(String uri, USSSessionBean ussSessionBean,
			USSSettingsBean settingsBean, HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		ServiceRegistry serviceRegistry = getServiceRegistry();
		LDAPService ldapService = serviceRegistry.getService(LDAPService.class);
		MailServerService mailService = serviceRegistry.getService(MailServerService.class);
		DominoServerService dominoServerService = serviceRegistry.getService(DominoServerService.class);
		

		// show login page
		LoginBean loginBean = new LoginBean();
		
		// On success nothing is forwarded; the caller writes the response.
		if (doLogin(req, ussSessionBean, settingsBean, loginBean)) {
			return false;
		}
		
		loginBean.setLdaps(ldapService.getLDAPHostsWithDomain(LDAPHostDBBean.Type.ACTIVE_DIRECTORY));
		List<DominoMailServer> dominoMailServers = new ArrayList<DominoMailServer>();
		// Only DIIOP-enabled Domino servers are offered, and those without a matching mail server
		// are skipped silently.
		for (DominoServer dominoServer: dominoServerService.getDominoServersDIIOPEnabled()) {
			try {
				DominoMailServer dominoMailServer = mailService.getDominoMailServerByDominoServer(dominoServer);
				dominoMailServers.add(dominoMailServer);
			} catch (ItemNotFoundException e) {
				// ignore this...
			}
		}
		loginBean.setDominos(dominoMailServers.toArray(new DominoMailServer[dominoMailServers.size()]));
		
		req.setAttribute("loginBean", loginBean);
		
		if (uri.endsWith("/uss-mobile")) {
			// Only the mobile login page receives the language list.
			req.setAttribute("availableLanguages", SettingsCommand.AVAILABLE_LANGUAGES);
			getServletContext().getRequestDispatcher("/ussmobile/login.jsp").forward(req, resp);
		} else {
			getServletContext().getRequestDispatcher("/uss/login.jsp").forward(req, resp);
		}
		return true;
	}

	/**
	 * Returns true only after an external login succeeded and a matching user was found; in that
	 * case the user id is stored in the session bean. Missing fields, a disabled login, an unknown
	 * domain prefix or a non-numeric id return false without a message. Authentication or lookup
	 * failures set "login.failed" on the LoginBean.
	 */
	private boolean doLogin(HttpServletRequest req,
			USSSessionBean ussSessionBean, USSSettingsBean settingsBean,
			LoginBean loginBean) throws ItemNotFoundException {
		ServiceRegistry serviceRegistry = getServiceRegistry();
		LDAPService ldapService = serviceRegistry.getService(LDAPService.class);
		BESService besService = serviceRegistry.getService(BESService.class);
		HostService hostService = serviceRegistry.getService(HostService.class);
		MailServerService mailService = serviceRegistry.getService(MailServerService.class);
		
		if (!settingsBean.isLoginEnabled()) {
			return false;
		}

		if (!"login".equals(req.getParameter("act"))) {
			return false;
		}

		
		// do login...
		String user = req.getParameter("username");
		if (user == null || user.length() == 0) {
			return false;
		}
		
		String pwd = req.getParameter("pass");
		if (pwd == null || pwd.length() == 0) {
			return false;
		}
		
		// The domain value is a prefix plus id: "L_5" selects LDAP host 5 and "D_7" selects the
		// Domino login for mail server 7. ItemNotFoundException from either lookup propagates to
		// the caller.
		String domain = req.getParameter("domain");
		if (domain == null || domain.length() == 0) {
			return false;
		}
		
		try {
			if (domain.startsWith("L_")) {
				// LDAP login
				Long ldapHostId = Long.valueOf(domain.substring(2));
				LDAPHostDBBean ldapHost = ldapService.getLDAPHost(ldapHostId);
				// The LDAP login yields the user's "mail" attribute, or null on failure, and the
				// user is then matched by mailbox SMTP address.
				String mail = LDAPLoginService.doLDAPLogin(ldapHost.getHost(), ldapHost.getPort(), 
						user, pwd, ldapHost.getNamespace(), ldapHost.getDomainName(), "mail");
				if (mail != null) {
					try {
						BESUserDBBean besUser = besService.getBESUserByMailboxSMTPAddr(mail);
						ussSessionBean.setBesUserId(besUser.getId());
						return true;
					} catch (ItemNotFoundException ex) {
						logger.debug("BESUser not found for mail: " + mail);
						loginBean.setMessage(LanguageService.getString(ussSessionBean.getLanguageType(), "login.failed"));
					}
				} else {
					logger.debug("Login failed");
					loginBean.setMessage(LanguageService.getString(ussSessionBean.getLanguageType(), "login.failed"));
				}
			} else if (domain.startsWith("D_")) {
				// Domino login
				Long mailServerId = Long.valueOf(domain.substring(2));
				DominoMailServer dominoServer = mailService.getDominoServerByMailServerId(mailServerId);
				HostDBBean hostBean = hostService.getHost(dominoServer.getHostId());
				
				String host = hostBean.getHost();
				// A non-empty IP address takes precedence over the host name when connecting to
				// the Domino server.
				if (hostBean.getIp() != null && hostBean.getIp().length() > 0) {
					host = hostBean.getIp();
				}
				
				String username = null;
				try {
					// A missing Domino client library surfaces as NoClassDefFoundError. It is
					// logged here and leaves username null, so the user sees a normal login
					// failure.
					username = DominoLoginService.doDominoLogin(host, dominoServer.getDominoServer().getDiiopPort(), user, pwd);
				} catch (NoClassDefFoundError e) {
					logger.error("NCSO.jar not installed!!!");
				}
				if (username != null) {
					try {
						// Domino users are matched by the user name returned from the Domino
						// login, not by mail address.
						BESUserDBBean besUser = besService.getBESUserByUserName(username);
						ussSessionBean.setBesUserId(besUser.getId());
						return true;
					} catch (ItemNotFoundException e) {
						logger.debug("BESUser not found for username: " + username);
						loginBean.setMessage(LanguageService.getString(ussSessionBean.getLanguageType(), "login.failed"));
					}
				} else {
					logger.debug("Login failed");
					loginBean.setMessage(LanguageService.getString(ussSessionBean.getLanguageType(), "login.failed"));
				}
			}
		} catch (NumberFormatException ex) {
			// ignore this, it's an invalid LDAP host or mail server ID
		}
		return false;
	}
	
	/**
	 * Returns true when a module should be hidden as built in. A null version or module always
	 * keeps the module shown.
	 */
	private boolean filterRimMod(String hhVersion, BBInstalledModule module) {
		if (hhVersion == null || module == null) {
			return false;
		}
		
		if (hhVersion.equals(module.getVersion()))
			return true;
		// A module named "net_rim_bb..." is hidden whatever its version.
		if (module.getName().startsWith("net_rim_bb"))
			return true;
		return false;
	}
	
	/**
	 * Returns true when an application should be hidden: any from the vendor "Research In Motion",
	 * any matching one of the listed exact library names, or any name containing "Language
	 * Support" after its first character.
	 */
	private boolean filterRimApp(BBApplication app) {
		if ("Research In Motion".equals(app.getVendor())) {
			return true;
		}
		
		if ("BlackBerry Crypto Applications API Library".equals(app.getName())) {
			return true;
		}

		if ("BlackBerry ECMAScript Library".equals(app.getName())) {
			return true;
		}
		
		if ("BlackBerry Crypto 1 Library".equals(app.getName())) {
			return true;
		}

		//Example: MobileManager Carrier Language Support
		if (app.getName().indexOf("Language Support") > 0) {
			return true;
		}
		
		if ("BlackBerry Crypto 2 Library".equals(app.getName())) {
			return true;
		}
		
		if ("BlackBerry XML Library".equals(app.getName())) {
			return true;
		}
		
		if ("BlackBerry Key Store Browser Library".equals(app.getName())) {
			return true;
		}
		
		if ("BlackBerry Certificate Key Store Browser Library".equals(app.getName())) {
			return true;
		}

		if ("BlackBerry CMS Library".equals(app.getName())) {
			return true;
		}
		if ("BlackBerry API Library".equals(app.getName())) {
			return true;
		}

		if ("BlackBerry Crypto 3 Library".equals(app.getName())) {
			return true;
		}
		if ("Crypto Applications API Library".equals(app.getName())) {
			return true;
		}

		return false;
	}

}
