/*
 * Front controller that runs every request through the same sequence. It sets a base URL
 * attribute, deletes old logs on a day change, and checks trial and license state. It then either
 * hands "/uss" paths to USSServlet, or sets language and timezone, runs public path commands, logs
 * the user in and dispatches the rest under that user's permissions. Two command families are
 * used. Imported ServletCommands run once through executeCommand. com.drarivel ServletCommands
 * return the next command to run, so they are driven in a loop. Shared state is the lastTime field
 * on the servlet instance and the per-user SessionBean.
 */
package de.cyranix.web.modules.main;

import com.drarivel.bnator.web.admin.AdminCommand;
import com.drarivel.bnator.web.bes.BESCommand;
import com.drarivel.bnator.web.besusers.BESUsersCommand;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.User;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LDAPService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.NoTrialException;
import de.cyranix.services.PermissionService;
import de.cyranix.services.TrialExpiredException;
import de.cyranix.services.UserService;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.admin.AccountCommand;
import de.cyranix.web.modules.agent.AgentCommand;
import de.cyranix.web.modules.apprepos.AppRepos;
import de.cyranix.web.modules.besuser.BESUserCommand;
import de.cyranix.web.modules.charts.ChartsCommand;
import de.cyranix.web.modules.clientdata.ClientDataCommand;
import de.cyranix.web.modules.datacompliance.DataComplianceCommand;
import de.cyranix.web.modules.domino.DominoCommand;
import de.cyranix.web.modules.favorites.Favorties;
import de.cyranix.web.modules.firstlevel.LDAPSearchCommand;
import de.cyranix.web.modules.iqsuite.IQSuiteServerDetailCommand;
import de.cyranix.web.modules.license.InvalidLicenseBean;
import de.cyranix.web.modules.navigation.MenuCommand;
import de.cyranix.web.modules.paperiq.PaperIQServerDetailCommand;
import de.cyranix.web.modules.uss.USSCommand;
import de.cyranix.web.services.LDAPLoginService;
import de.cyranix.web.utils.I18NUtils;
import de.drarivel.bnator.web.host.HostDetailCommand;
import de.drarivel.bnator.web.js.JavaScriptCommand;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Overrides doWork from WebServlet; the container shares one instance across requests, so lastTime
 * persists between them.
 */
public class MainServlet extends WebServlet implements Servlet {

	private static final long serialVersionUID = 8472857999974630263L;
	private final Logger logger = Logger.getLogger(MainServlet.class);

	/**
	 * Time of the previous request seen by this instance; it is null until the first request, so
	 * the first request only records the time and never triggers log cleanup.
	 */
	private GregorianCalendar lastTime;

	private void setBaseUrl(HttpServletRequest req) throws MalformedURLException {
		String scheme = req.getScheme();
		String serverName = req.getServerName();
		int serverPort = req.getServerPort();
		String path = req.getContextPath() + "/";
		URL baseURL = new URL(scheme, serverName, serverPort, path);
		req.setAttribute("baseurl", baseURL.toString());
	}

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Done before any forward, so every page reached from here, the trial and license error
		// pages included, gets the "baseurl" attribute.
		setBaseUrl(req);
		checkDayChange();
		try {
			// Called only for its exceptions; the returned day count is discarded.
			// TrialExpiredException ends the request on the trial page, while NoTrialException is
			// ignored and the request continues.
			LicenseAndUpdateService.getInstance().getRemainingDays();
		} catch (TrialExpiredException e) {
			logger.error("trial expired");
			this.forwardJSP(req, resp, "/trialexpired.jsp");
			return;
		} catch (NoTrialException e) {
		}

		if (!LicenseAndUpdateService.getInstance().isLicenseValid()) {
			// Status 8 goes to the update-problem page; every other invalid status goes to the
			// license page with a bean whose message depends on the status.
			if (LicenseAndUpdateService.getInstance().getLicenseStatus() == 8) {

				logger.error("Problems checking for updates.");
				forwardJSP(req, resp, "/updateproblem.jsp");
				return;
			} else {
				InvalidLicenseBean invalidLicenseBean = new InvalidLicenseBean();
				switch (LicenseAndUpdateService.getInstance().getLicenseStatus()) {
				case 5:
					invalidLicenseBean.setMessage("Your licensefile could not be found. please check the settings in your properties file.");
					break;
				case 6:
					invalidLicenseBean
							.setMessage("Your licensefile is invalid. it may be corrupted, please try to reinstall the provided original");
					break;
				case 7:
					invalidLicenseBean.setMessage("Your licensefile is not valid for the installed version.");
					break;
				case 9:
					invalidLicenseBean.setMessage("Your licensefile has been blacklisted. Please contact your reseller.");
					invalidLicenseBean.setSubMessage(LicenseAndUpdateService.getInstance().getLicenseMessage());
					break;

				// Statuses other than 5, 6, 7 and 9 leave the bean without a message, but the
				// request still ends on the license page.
				default:
					break;
				}

				req.setAttribute("invalidLicenseBean", invalidLicenseBean);
				forwardJSP(req, resp, "/licenseinvalid.jsp");
				return;
			}
		}

		// Paths starting with "/uss" go straight to USSServlet in the else branch, skipping
		// parameter logging, language handling and login.
		String servlet = req.getServletPath();

		if (!servlet.startsWith("/uss") && !servlet.startsWith("/uss-mobile")) {

			logParams(req);

			SessionBean sessionBean = getSessionBean(req);
			ConfigService configService = (ConfigService) getServiceRegistry().getService(ConfigService.class);

			// Language and timezone are resolved before any command, so the public commands below
			// see them too.
			I18NUtils.doLanguage(req, resp, sessionBean, configService);
			I18NUtils.doTimezone(req, resp, sessionBean);

			// The first path segment picks the command and the rest is passed on, e.g. [agent, x,
			// y] runs AgentCommand with [x, y]. Everything in this block runs before the login
			// check, so it needs no logged-in user.
			List<String> path = getPathInfo(req);
			if (path != null && path.size() > 0) {
				String command = path.get(0);
				ServletCommand servletCommand = null;

				if ("favorites".equals(command)) {
					servletCommand = new Favorties();
				} else if ("apprepos".equals(command)) {
					servletCommand = new AppRepos();
				} else if ("agent".equals(command)) {
					servletCommand = new AgentCommand();
				} else if ("clientdata".equals(command)) {
					servletCommand = new ClientDataCommand();
				} else if ("js".equals(command)) {
					servletCommand = new JavaScriptCommand();
				}

				if (servletCommand != null) {
					executeCommand(servletCommand, path.subList(1, path.size()), req, resp);
					return;
				}

				// Fully qualified to tell it apart from the imported ServletCommand type; these
				// two are executed once here rather than chained as in doUserWork.
				com.drarivel.bnator.web.ServletCommand command2 = null;
				if ("settings".equals(command)) {
					command2 = new SettingsCommand("/BNator");
				} else if ("uss".equals(command)) {
					command2 = new USSCommand();
				}

				if (command2 != null) {
					executeCommand(command2, path.subList(1, path.size()), req, resp);
					return;
				}
			}

			if (sessionBean.getUserId() == null) {

				// The agreement flag is stored encrypted, so "true" is encrypted and compared with
				// the stored value; any other or missing value sends the request to
				// LicenseServlet.
				if (!PasswordService.getInstance().encrypt("true").equals(configService.getValue(ConfigService.ConfigKey.LICENSE_AGREED))) {
					getServletContext().getNamedDispatcher("LicenseServlet").forward(req, resp);
					return;
				}

				String mod = req.getParameter("mod");
				// An anonymous request may only carry no mod or one of login, logout or
				// licenseagreement; any other mod ends on logout.jsp.
				if (mod != null && !"login".equals(mod) && !"logout".equals(mod) && !"licenseagreement".equals(mod)) {
					getServletContext().getRequestDispatcher("/logout.jsp").forward(req, resp);
					return;
				}
				// doLogin also returns false when no login was submitted, so a first visit lands
				// on the login page.
				if (!doLogin(req, sessionBean)) {
					forwardJSP(req, resp, "/login.jsp");
					return;
				}
			}

			UserService userService = getServiceRegistry().getService(UserService.class);
			PermissionService permissionService = getServiceRegistry().getService(PermissionService.class);
			// Reached either with an existing session user or right after doLogin stored the id.
			User user = userService.getUser(sessionBean.getUserId());

			// Final copies so the anonymous Runnable below can capture them.
			final HttpServletRequest request = req;
			final HttpServletResponse response = resp;

			// exceptions from the user work are tunneled through the Runnable and rethrown here
			try {
				permissionService.runAs(user, new Runnable() {
					@Override
					public void run() {
						try {
							doUserWork(request, response);
						} catch (Exception e) {
							// catch (Exception) also catches RuntimeExceptions, so every failure
							// of doUserWork reaches the outer catch wrapped once and getCause
							// yields exactly what doUserWork threw.
							throw new RuntimeException(e);
						}
					}
				});
			} catch (RuntimeException e) {
				throw (Exception) e.getCause();
			}
		} else {
			// Request URL is untouched, so USSServlet sees the same servlet path.
			getServletContext().getNamedDispatcher("USSServlet").forward(req, resp);
		}

	}

	/**
	 * Order of the checks decides access. account, besuser, ldapsearch, menu, besusers and mod
	 * logout, userdetail or firstlevel are open to every logged-in user. First-level users are
	 * then stopped at frames.jsp. Only others reach the later path commands and mod values.
	 */
	private void doUserWork(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		List<String> path = getPathInfo(req);
		SessionBean sessionBean = getSessionBean(req);

		if (path != null && path.size() > 0) {
			String command = path.get(0);
			ServletCommand servletCommand = null;

			if ("account".equals(command)) {
				servletCommand = new AccountCommand();
			} else if ("besuser".equals(command)) {
				servletCommand = new BESUserCommand();
			} else if ("ldapsearch".equals(command)) {
				servletCommand = new LDAPSearchCommand();
			}

			if (servletCommand != null) {
				executeCommand(servletCommand, path.subList(1, path.size()), req, resp);
				return;
			}

			com.drarivel.bnator.web.ServletCommand command2 = null;
			if ("menu".equals(command)) {
				command2 = new MenuCommand();
			} else if ("besusers".equals(command)) {
				command2 = new BESUsersCommand();
			}

			if (command2 != null) {
				// The remaining path is copied once and handed to each command of the chain.
				// execute returns the next command or null, so [menu, a] runs MenuCommand with [a]
				// and then whatever it returns.
				List<String> p = new ArrayList<String>(path.subList(1, path.size()));
				while (command2 != null) {
					command2.setServletContext(getServletContext());
					command2.setPath(p);
					command2 = command2.execute(req, resp);
				}
				return;
			}
		}

		// These three mod values are checked before the first-level cut-off, so first-level users
		// can use them.
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("logout")) {
			getServletContext().getNamedDispatcher("LogoutServlet").forward(req, resp);
			return;
		}

		if (req.getParameter("mod") != null && req.getParameter("mod").equals("userdetail")) {
			getServletContext().getNamedDispatcher("UserDetailServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("firstlevel")) {
			getServletContext().getNamedDispatcher("FirstLevelServlet").forward(req, resp);
			return;
		}

		// First-level users never get past here; any other path or mod ends on the frame page.
		if (sessionBean.isFirstlevel()) {
			this.forwardJSP(req, resp, "/frames.jsp");
			return;
		}

		if (path != null && path.size() > 0) {
			String command = path.get(0);
			ServletCommand servletCommand = null;

			if ("charts".equals(command)) {
				servletCommand = new ChartsCommand();
			} else if ("domino".equals(command)) {
				servletCommand = new DominoCommand();
			} else if ("host".equals(command)) {
				servletCommand = new HostDetailCommand();
			} else if ("datacompliance".equals(command)) {
				servletCommand = new DataComplianceCommand();
			}

			if (servletCommand != null) {
				executeCommand(servletCommand, path.subList(1, path.size()), req, resp);
				return;
			}

			com.drarivel.bnator.web.ServletCommand command2 = null;

			if ("bes".equals(command)) {
				command2 = new BESCommand();
			} else if ("admin".equals(command)) {
				command2 = new AdminCommand();
			}

			if (command2 != null) {
				// Same chaining as for menu and besusers: each returned command gets the servlet
				// context and the same path list until one returns null.
				List<String> p = new ArrayList<String>(path.subList(1, path.size()));
				while (command2 != null) {
					command2.setServletContext(getServletContext());
					command2.setPath(p);
					command2 = command2.execute(req, resp);
				}
				return;

			}
		}

		if (req.getParameter("mod") != null && req.getParameter("mod").equals("overview")) {
			// Mod values from here on record the module in the session, except navigation, update,
			// rovemobileadmindetail, lcsdetail, paperiqdetail and iqsuitedetail. admin and modules
			// reach the same servlet but store different module names.
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("OverviewServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("admin")) {
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("AdminServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("modules")) {
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("AdminServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("besuser")) {
			sessionBean.setModule(req.getParameter("mod"));

			getServletContext().getNamedDispatcher("BESUserServlet").forward(req, resp);
			return;
		}

		if (req.getParameter("mod") != null && req.getParameter("mod").equals("navigation")) {
			getServletContext().getNamedDispatcher("NavigationServlet").forward(req, resp);
			return;
		}

		if (req.getParameter("mod") != null && req.getParameter("mod").equals("bessqldetail")) {
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("BESSQLDetailServlet").forward(req, resp);
			return;
		}

		if (req.getParameter("mod") != null && req.getParameter("mod").equals("besdetail")) {
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("BESDetailServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("maildetail")) {
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("MailDetailServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("reports")) {
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("ReportServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("outofcoverage")) {
			sessionBean.setModule(req.getParameter("mod"));
			getServletContext().getNamedDispatcher("OutOfCoverageServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("update")) {
			getServletContext().getNamedDispatcher("UpdateServlet").forward(req, resp);
			return;
		}

		if (req.getParameter("mod") != null && req.getParameter("mod").equals("rovemobileadmindetail")) {
			getServletContext().getNamedDispatcher("IdokorroDetailServlet").forward(req, resp);
			return;
		}
		if (req.getParameter("mod") != null && req.getParameter("mod").equals("lcsdetail")) {
			getServletContext().getNamedDispatcher("LCSDetailServlet").forward(req, resp);
			return;
		}
		// Constant-first equals is null-safe; these two commands run without a path list.
		if ("paperiqdetail".equals(req.getParameter("mod"))) {
			executeCommand(new PaperIQServerDetailCommand(), req, resp);
			return;
		}
		if ("iqsuitedetail".equals(req.getParameter("mod"))) {
			executeCommand(new IQSuiteServerDetailCommand(), req, resp);
			return;
		}

		// Fallback for a logged-in user whose path and mod matched nothing.
		this.forwardJSP(req, resp, "/frames.jsp");
	}

	private void logParams(HttpServletRequest req) {
		// getLevel returns only a level set on this logger itself, so output appears only when
		// MainServlet's logger is explicitly at DEBUG, not when DEBUG is inherited.
		if (logger != null && logger.getLevel() != null) {
			if (logger.getLevel().equals(Level.DEBUG)) {
				StringBuffer params = new StringBuffer("MainServlet[");
				Map<?, ?> parameters = req.getParameterMap();

				if (parameters.containsKey("mod")) {
					// Only the first value of mod and action goes into the prefix, e.g.
					// mod=besdetail, action=show, id=3,4 logs "MainServlet[besdetail|show] id = 3,
					// 4  ".
					params.append(((String[]) parameters.get("mod"))[0]);
				}

				if (parameters.containsKey("action")) {
					params.append("|");
					params.append(((String[]) parameters.get("action"))[0]);
				}

				params.append("] ");

				Iterator<?> iterator = parameters.keySet().iterator();
				while (iterator.hasNext()) {

					String key = (String) iterator.next();
					// mod and action are already in the prefix, and "pass" is left out so the
					// submitted login password never appears in the log line.
					if ((!key.equals("mod")) && (!key.equals("action")) && (!key.equals("pass"))) {
						String[] values = (String[]) parameters.get(key);
						params.append(key);
						params.append(" = ");
						for (int i = 0; i < values.length; i++) {
							String value = values[i];
							if (i > 0) {
								params.append(", ");
							}
							params.append(value);
						}

						params.append("  ");
					}

				}

				this.logger.debug("<MainServlet> " + params.toString());
			}
		}

	}

	/**
	 * Deletes old log files once the day has changed since the last request.
	 */
	private void checkDayChange() {
		GregorianCalendar now = new GregorianCalendar();
		// Only the day of month is compared, e.g. a previous request on the 3rd and this one on
		// the 4th triggers cleanup, but the same day number in a later month does not.
		if (lastTime != null && now.get(Calendar.DATE) != lastTime.get(Calendar.DATE)) {
			// day has changed: delete old logs
			deleteOldLogFiles(now);
		}
		// Updated on every request, so cleanup runs at most once per change of day number.
		lastTime = now;
	}

	/**
	 * Deletes all files in the log directory that are older than one week.
	 * 
	 * @param now
	 *            the current time
	 */
	private void deleteOldLogFiles(GregorianCalendar now) {
		String logPath = System.getProperty("web.log.path");
		if (logPath == null) {
			logger.error("web.log.path is not set");
			return;
		}
		int count = 0;
		// The clone keeps the caller's calendar unchanged; e.g. now on the 10th at 12:00 gives a
		// cutoff of the 3rd at 12:00, so a file last modified on the 3rd at 11:59 is deleted.
		GregorianCalendar weekAgo = (GregorianCalendar) now.clone();
		weekAgo.add(Calendar.DATE, -7);
		long weekAgoMillis = weekAgo.getTimeInMillis();
		File logDir = new File(logPath);
		if (logDir.exists() && logDir.isDirectory()) {
			this.logger.debug("Deleting old logs in " + logDir.getAbsolutePath());
			File[] files = logDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Subdirectories and their contents are never touched, only plain files directly
				// in the log directory.
				if (file.isFile()) {
					if (file.lastModified() < weekAgoMillis) {
						file.delete();
						count++;
					}
				}

			}
			this.logger.debug("Deleted " + count + " log files");
		} else {
			logger.error("logPathDir does not exist " + logDir.getAbsolutePath());
		}
	}

	/**
	 * Performs login
	 * 
	 * @param req
	 *            HttpServletRequest: the servlet request
	 * @param sessionBean
	 *            SessionBean: the session of the user
	 * @return boolean: true if login is successful
	 */
	private boolean doLogin(HttpServletRequest req, SessionBean sessionBean) {
		// Without act=login nothing is checked and no message is set, which only sends the user to
		// the login page.
		if ("login".equals(req.getParameter("act"))) {
			String username = req.getParameter("username");
			String password = req.getParameter("pass");

			UserService userService = getServiceRegistry().getService(UserService.class);

			try {

				User user = userService.getUser(username);
				String error;
				if (user.isLoginAllowed()) {
					if (!user.getName().contains("\\")) {
						error = doBNatorLogin(sessionBean, user, password);
					} else {

						// names of the form DOMAIN\\user are checked against the LDAP host of that domain
						LDAPService ldapService = getServiceRegistry().getService(LDAPService.class);
						String[] split = user.getName().split("\\\\");
						try {
							LDAPHostDBBean ldap = ldapService.getLDAPHost(split[0]);
							error = doLDAPLogin(sessionBean, user, ldap, split[1], password);
						} catch (ItemNotFoundException e) {
							error = doBNatorLogin(sessionBean, user, password);
						}
					}
				} else {
					error = LanguageService.getString(sessionBean.getLanguageType(), "login.notallowed");

				}
				// A null error means success. The session then gets the user's id and name, and
				// either the first-level flag or the admin flag for ADMIN users; first-level users
				// leave the admin flag unchanged.
				if (error == null) {
					sessionBean.setUserId(user.getId());
					sessionBean.setUsername(user.getName());
					if (user.getType() == User.Type.FIRSTLEVEL) {
						sessionBean.setFirstlevel(true);
						logUserAction(sessionBean.getUsername(), "login first level");
					} else {
						sessionBean.setAdmin(user.getType() == User.Type.ADMIN);
						logUserAction(sessionBean.getUsername(), "login");
					}

					return true;
				} else {
					sessionBean.setMessage(error);
					return false;
				}

			} catch (ItemNotFoundException iNFE) {
				// An unknown user name ends with the login.unknown message rather than an
				// exception.
				sessionBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "login.unknown"));
				return false;
			}
		}
		return false;
	}

	/**
	 * Checks the password against the one stored for the user.
	 * 
	 * @return the error message, or null if the login succeeded
	 */
	private String doBNatorLogin(SessionBean sessionBean, User user, String password) {
		if (!user.isLoginAllowed()) {
			return LanguageService.getString(sessionBean.getLanguageType(), "login.notallowed");
		}

		// The stored password is decrypted and compared with the submitted one. A blank stored
		// password is refused as not allowed, so such an account cannot pass this check. Success
		// lets the user change the password.
		String userPassword = PasswordService.getInstance().decrypt(user.getPassword());
		if (StringUtils.isBlank(userPassword)) {
			return LanguageService.getString(sessionBean.getLanguageType(), "login.notallowed");
		}
		if (!userPassword.equals(password)) {
			return LanguageService.getString(sessionBean.getLanguageType(), "login.wrongpass");
		}
		sessionBean.setChangePasswordAllowed(true);

		return null;
	}

	/**
	 * Checks the credentials against the given LDAP host.
	 * 
	 * @return the error message, or null if the login succeeded
	 */
	private String doLDAPLogin(SessionBean sessionBean, User user, LDAPHostDBBean ldap, String username, String password) {
		// Credentials and host data go to LDAPLoginService, which is asked for the sAMAccountName
		// attribute; a null result is taken as a failed login.
		String sAMAccountName = LDAPLoginService.doLDAPLogin(ldap.getHost(), ldap.getPort(), username, password, ldap.getNamespace(), ldap.getDomainName(),
				"sAMAccountName");
		if (sAMAccountName == null) {
			return LanguageService.getString(sessionBean.getLanguageType(), "login.notallowed");
		}
		// LDAP users may not change the password here, whereas doBNatorLogin allows it for users
		// checked against the stored password.
		sessionBean.setChangePasswordAllowed(false);
		return null;
	}
}
