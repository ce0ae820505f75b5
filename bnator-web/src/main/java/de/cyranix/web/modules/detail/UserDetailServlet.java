/*
 * Shows the detail page for one device user chosen by request parameters, after checking the
 * logged-in session's rights on that user's server. doWork parses the id and loads the user, then
 * sends bad ids to a message box and refused requests to an access-denied page. For admins it
 * first applies any change named by the "act" parameter. It then fills a UserDetailBean with
 * counts, statistics, report periods and a log search query, and forwards to one of four pages:
 * the installed software list, the traffic chart, the message chart or the main detail page.
 * isAllowed, the two filter helpers and setChartTimes support that flow, and the session bean
 * keeps the filter choices between requests.
 */
package de.cyranix.web.modules.detail;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.hibernate.materials.Persistable;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BBInstalledModule;
import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.materials.bes.BBApplication;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.GroupWiseServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerPermissions;
import de.cyranix.materials.mail.MailServerVisitor;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.PermissionService;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.UpdateService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESComplianceLogEntryService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.TimesHelper;
import de.cyranix.web.beans.AccessDeniedBean;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.datasetproducers.BESUserMsgsChartData;
import de.cyranix.web.datasetproducers.BESUserTrafficChartData;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.charts.BackgroundColorChartPostProcessor;
import de.cyranix.web.services.StatusService;
import de.drarivel.bnatorrc.shared.services.BBSessionService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request entry point is the doWork hook inherited from WebServlet, which also supplies the
 * session bean, the service registry and logUserAction used throughout.
 */
public class UserDetailServlet extends WebServlet
{
	private static final long serialVersionUID = 3978709501765302069L;
	/**
	 * Only the month-stamp loop in doWork writes to this logger.
	 */
	private final Log logger = LogFactory.getLog(UserDetailServlet.class);

	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		final SessionBean sessionBean = getSessionBean(req);
		final UserDetailBean userDetailBean = new UserDetailBean();
		final ServiceRegistry registry = getServiceRegistry();
		final ConfigService configService = registry.getService(ConfigService.class);
		final HostService hostService = registry.getService(HostService.class);
		final BESService besService = registry.getService(BESService.class);
		final BESUserService besUserService = registry.getService(BESUserService.class);
		final UpdateService updateService = registry.getService(UpdateService.class);
		final MailServerService mailServerService = registry.getService(MailServerService.class);
		final UserService userService = registry.getService(UserService.class);
		final BESComplianceLogEntryService complianceLogEntryService = registry.getService(BESComplianceLogEntryService.class);
		final PermissionService permissionService = registry.getService(PermissionService.class);

		// Declared outside the try block so the catch blocks and the rest of doWork can still read
		// them.
		BESUserDBBean.Id id = null;
		Long userId = null;
		Long sqlServerId = null;
		BESUserDBBean userBean = null;

		try
		{
			// A malformed id ends in NumberFormatException and an unknown one in
			// ItemNotFoundException. Both leave userBean null, so the request goes to the message
			// box below.
			// The report form, which ReportServlet forwards here, posts the user id with the
			// database id beside it in sqlServerId.
			id = besUserService.parseId(req.getParameter("sqlServerId") == null ? req.getParameter("id")
					: req.getParameter("id") + "_" + req.getParameter("sqlServerId"));
			// These two parts of the id are reused below as the keys for the statistics, report,
			// application and module queries.
			userId = id.getItemId();
			sqlServerId = id.getBesSqlServerId();
			userBean = besService.getBESUser(id);
		}
		catch (final NumberFormatException e)
		{
			userDetailBean.setMessage("wrong user id format");
		}
		catch (final ItemNotFoundException e)
		{
			userDetailBean.setMessage("unknown user for id " + id);
		}

		if (userBean == null)
		{
			req.setAttribute("message", userDetailBean.getMessage());
			getServletContext().getRequestDispatcher("/messagebox.jsp").forward(req, resp);
			return;
		}

		// The rights are looked up for the console user of this session, on this user's server and
		// database. They drive the access check, the EA flag and the admin branch below.
		final BESServerUserRightsDBBean besRights = userService.getBESServerUserRights(sessionBean.getUserId(), userBean.getBESServer()
				.getId().getId(), userBean.getId().getBesSqlServerId());

		// Each forward is followed by a return, so no later step writes to a response that has
		// already been handed on.
		if (!isAllowed(req, userBean, userDetailBean, besRights))
		{
			final AccessDeniedBean accessDeniedBean = new AccessDeniedBean();
			accessDeniedBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "accessdenied.user"));

			req.setAttribute("accessDeniedBean", accessDeniedBean);
			getServletContext().getRequestDispatcher("/accessdenied.jsp").forward(req, resp);
			return;
		}

		userDetailBean.setEa(besRights.isAllowEA());

		// Each "act" value is compared against a different literal, so at most one of these
		// branches runs per request. "setmodel" is a separate parameter and can combine with any
		// of them. Changes go through updateBESUser before the user is reloaded further down, so
		// the page shows the stored result.
		if (sessionBean.isAdmin() || besRights.isAllowAdmin())
		{
			userDetailBean.setAdmin(true);
			if ("setlimit".equals(req.getParameter("act")))
			{
				// setlimit changes nothing; it only hands the current limit to the page as a form
				// bean.
				final SetLimitBean limitBean = new SetLimitBean();
				limitBean.setBesUserId(id.getItemId());
				limitBean.setBesSqlServerId(id.getBesSqlServerId());
				limitBean.setLimit(userBean.getTrafficLimit());

				req.setAttribute("limitBean", limitBean);
			}

			if ("setuserlanguage".equals(req.getParameter("act")))
			{
				final String language = req.getParameter("value");
				if ("german".equals(language))
				{
					userBean.setUserLanguage(Locale.GERMAN);
				}
				else if ("english".equals(language))
				{
					userBean.setUserLanguage(Locale.ENGLISH);
				}
				else
				{
					// Any other value, including a missing parameter, clears the language to null.
					userBean.setUserLanguage(null);
				}

				besService.updateBESUser(userBean);
				logUserAction(sessionBean.getUsername(), "set language for BESUser " + userBean.getDisplayName());
			}

			if ("setvip".equals(req.getParameter("act")))
			{
				// Checkbox style: "on" in any letter case gives true; any other value or no
				// parameter gives false.
				final boolean vip = "on".equalsIgnoreCase(req.getParameter("value"));
				userBean.setVip(vip);

				besService.updateBESUser(userBean);
				logUserAction(sessionBean.getUsername(), "set vip (" + vip + ") for BESUser " + userBean.getDisplayName());
			}

			if ("setpushtraffic".equals(req.getParameter("act")))
			{
				final boolean pushTraffic = "on".equalsIgnoreCase(req.getParameter("value"));
				// Unlike the other actions, the push flag is stored through TrafficPushService and
				// not through updateBESUser.
				final TrafficPushService trafficPush = getServiceRegistry().getService(TrafficPushService.class);
				trafficPush.setPushEnabled(userBean, pushTraffic);
				logUserAction(sessionBean.getUsername(), "set push traffic (" + pushTraffic + ") for BESUser " + userBean.getDisplayName());
			}

			// A limit that fails to parse is silently ignored. Like the language and VIP
			// actions, this branch and clearlimit store the change with updateBESUser.
			if ("updatelimit".equals(req.getParameter("act")))
			{
				try
				{
					// A missing "limit" parameter also ends here, because parseLong(null) throws
					// NumberFormatException.
					final long newLimit = Long.parseLong(req.getParameter("limit"));
					userBean.setTrafficLimit(newLimit);
					besService.updateBESUser(userBean);

					logUserAction(sessionBean.getUsername(), "set traffic limit (" + newLimit + ") for BESUser " + userBean.getDisplayName());
				}
				catch (final NumberFormatException e)
				{
				}
			}
			if ("clearlimit".equals(req.getParameter("act")))
			{
				// Clearing stores 0 as the limit.
				userBean.setTrafficLimit(0L);
				besService.updateBESUser(userBean);

				logUserAction(sessionBean.getUsername(), "clear limit for BESUser " + userBean.getDisplayName());
			}

			if ("setmonthstartingday".equals(req.getParameter("act")))
			{
				try
				{
					final int startingDay = Integer.parseInt(req.getParameter("startingday"));
					// Values outside 0..28 are dropped without a message; for example, 29 leaves
					// the stored day unchanged. 28 is the last day that every month has, February
					// included.
					if (startingDay >= 0 && startingDay <= 28)
					{
						userBean.setMonthStartingDay(startingDay);

						besService.updateBESUser(userBean);
						logUserAction(sessionBean.getUsername(),
								"set month starting day (" + startingDay + ") for BESUser " + userBean.getDisplayName());
					}

				}
				catch (final NumberFormatException e)
				{
				}
			}

			// Only the presence of "setmodel" is tested. The "model" value is stored as given,
			// even when it is absent, and unlike the other changes this one is not logged.
			if (req.getParameter("setmodel") != null)
			{
				final String model = req.getParameter("model");

				userBean.setModelName(model);
				besService.updateBESUser(userBean);
			}
		}

		final MessageTrackingService messageTrackingService = getServiceRegistry().getService(MessageTrackingService.class);

		userDetailBean.setDefaultTrafficLimit(configService.getIntegerValue(ConfigKey.TRAFFIC_LIMIT));

		// The user is loaded again after any admin change. This copy feeds the displayed data,
		// while userBean is still used for the DNs, the key password and the PIN.
		final BESUserDBBean besuserbean = besService.getBESUser(userId, sqlServerId);

		userDetailBean.setBesUserDBBean(besuserbean);
		// The pattern turns each slash followed by up to two characters and "=" into a plain
		// slash, so "/o=Org/ou=Unit/cn=Name" becomes "/Org/Unit/Name". An attribute name of three
		// or more characters is left as it is.
		userDetailBean.setMailboxDN(userBean.getMailboxDN().replaceAll("/.?.?=", "/"));
		userDetailBean.setServerDN(userBean.getServerDN().replaceAll("/.?.?=", "/"));

		userDetailBean.setPhoneLogEntries(besUserService.getBESUserPhoneLogEntryCount(besuserbean));
		userDetailBean.setSMSLogEntries(besUserService.getBESUserSMSLogEntryCount(besuserbean));
		userDetailBean.setPINLogEntries(besUserService.getBESUserPINLogEntryCount(besuserbean));

		userDetailBean.setComplianceViolations(complianceLogEntryService.getViolationCount(besuserbean));

		final BESServerDBBean besServer = besService.getBESServerById(besuserbean.getBESServer().getId().getId(), besuserbean.getId()
				.getBesSqlServerId());
		userDetailBean.setBesServerHost(hostService.getHost(besServer.getHostId()));

		if (besuserbean.getAppsVer() != null && besuserbean.getModelName() != null)
		{
			try
			{
				final StringTokenizer tok = new StringTokenizer(besuserbean.getAppsVer(), ".");
				final int version = Integer.parseInt(tok.nextToken());
				final int subVersion = Integer.parseInt(tok.nextToken());
				final int servicePack = Integer.parseInt(tok.nextToken());
				final int release = Integer.parseInt(tok.nextToken());

				userDetailBean.setUpdatesAvailable(updateService.updateAvailable(besuserbean.getModelName(), version, subVersion, servicePack,
						release));
			}
			catch (final NoSuchElementException e)
			{
			}
			catch (final NumberFormatException e)
			{
			}
		}

		final boolean hideEA = configService.getBooleanValue(ConfigKey.HIDE_EAPWDS);
		// The mask keeps the password length, so an eight-character password shows as eight
		// asterisks. A null password gives an empty string.
		if (hideEA)
			userDetailBean.setEAPassword(StringUtils.repeat("*", userBean.getKeyGenPassword() != null ? userBean.getKeyGenPassword().length()
					: 0));
		else
			userDetailBean.setEAPassword(userBean.getKeyGenPassword());

		// show host name that host the mailServer when a mailserver is set
		MailServer mbean = null;
		if (besuserbean.getMailServerId() != null)
		{
			try
			{
				// check need to view permission for requested mail server
				final MailServerPermissions permissions = new MailServerPermissions();
				permissions.setView(true);
				permissions.setTarget(besuserbean.getMailServer());
				// A SecurityException from this check is swallowed and leaves mbean null. The host
				// is then not shown, and no mail server info box is chosen further down.
				permissionService.checkPermissions(permissions);

				mbean = mailServerService.getMailServerById(besuserbean.getMailServerId());
				if (mbean.getHostId() != null)
				{
					userDetailBean.setMailServerHost(hostService.getHost(mbean.getHostId()));
				}
			}
			catch (final SecurityException e)
			{
			}
		}

		// new GregorianCalendar() uses the server's default time zone, not the session's.
		userDetailBean.setMonthStats(besService.getAbsolutBESUserStatsForMonth(userId, sqlServerId, new GregorianCalendar()));

		final String[] monthstamps = besService.getAllBESUserStatsMonths(userId, sqlServerId);
		final List<String> months = new ArrayList<String>();
		final List<String> years = new ArrayList<String>();
		for (int i = 0; i < monthstamps.length; i++)
		{
			String monthstamp = monthstamps[i];
			// Each stamp is taken to start with ten characters in YYYY-MM-DD form. Its month
			// becomes "MM-YYYY" in the months list and its year "YYYY" in the years list. Both
			// lists keep the order of first appearance and skip repeats.
			monthstamp = monthstamp.substring(0, 10);
			logger.info("<UserDetailServlet> monthstamp : " + monthstamp);
			final String[] dateElements = monthstamp.split("-");
			final String monthAndYear = dateElements[1] + "-" + dateElements[0];
			if (!months.contains(monthAndYear))
				months.add(monthAndYear);

			final String year = dateElements[0];
			if (!years.contains(year))
			{
				years.add(year);
			}
		}

		userDetailBean.setMonthlyReports(months.toArray(new String[months.size()]));
		userDetailBean.setAnnualReports(years.toArray(new String[years.size()]));

		final MessageTrackingDBBean[] messageFlowDBBeans = messageTrackingService.getMessageTrackingDBBeansForUser(id.getBesSqlServerId(),
				id.getItemId());

		// The average covers only entries that have a run time, and integer division truncates.
		// For example, run times 10, 15 and null give 25 / 2 = 12. With no entries, or only null
		// ones, the value stays 0.
		long averageMessageRunTime = 0;
		if (messageFlowDBBeans.length > 0)
		{
			int count = 0;
			for (final MessageTrackingDBBean messageFlow : messageFlowDBBeans)
			{
				if (messageFlow.getMessageRunTime() != null)
				{
					averageMessageRunTime += messageFlow.getMessageRunTime();
					count++;
				}
			}

			if (count > 0)
				averageMessageRunTime = averageMessageRunTime / count;
		}

		userDetailBean.setAverageMessageRunTime(averageMessageRunTime);

		// The three counts are always loaded; the full lists are fetched only for the
		// showinstalled view.
		userDetailBean.setNumInstalledApplications(besUserService.getBBApplicationCount(sqlServerId, userId));
		userDetailBean.setNumInstalledModules(besUserService.getBBModuleCount(sqlServerId, userId));
		userDetailBean.setNumInstalledServiceBooks(besUserService.getServiceBookCount(sqlServerId, userId));

		if ("showinstalled".equals(req.getParameter("act")))
		{
			// Apps
			if ("true".equals(req.getParameter("filterrimapps")))
				sessionBean.setFilterRimApps(true);
			if ("false".equals(req.getParameter("filterrimapps")))
				sessionBean.setFilterRimApps(false);
			// The filter flags live in the session bean. Only "true" or "false" changes them, and
			// any other value or a missing parameter keeps the earlier choice, so a filter stays
			// on for later requests.
			BBApplication[] userApps;
			if (sessionBean.isFilterRimApps())
			{
				final BBApplication[] tempApps = besUserService.getBBApplications(sqlServerId, userId);
				final ArrayList<BBApplication> result = new ArrayList<BBApplication>();
				for (int i = 0; i < tempApps.length; i++)
				{
					final BBApplication application = tempApps[i];
					// A true result from the filter means the application is hidden.
					if (!filterRimApp(application))
					{
						result.add(application);
					}
				}
				userApps = result.toArray(new BBApplication[result.size()]);
			}
			else
				userApps = besUserService.getBBApplications(sqlServerId, userId);
			userDetailBean.setInstalledApplications(userApps);

			// Mods
			if ("true".equals(req.getParameter("filterrimmods")))
				sessionBean.setFilterRimMods(true);
			if ("false".equals(req.getParameter("filterrimmods")))
				sessionBean.setFilterRimMods(false);
			BBInstalledModule[] userMods;
			if (sessionBean.isFilterRimMods())
			{
				final BBInstalledModule[] tempMods = besUserService.getBBModules(sqlServerId, userId);
				final ArrayList<BBInstalledModule> result = new ArrayList<BBInstalledModule>();
				for (int i = 0; i < tempMods.length; i++)
				{
					final BBInstalledModule module = tempMods[i];
					// Modules are compared against the device's own applications version, read
					// from the bean filled above.
					if (!filterRimMod(userDetailBean.getBesUserDBBean().getAppsVer(), module))
					{
						result.add(module);
					}
				}
				userMods = result.toArray(new BBInstalledModule[result.size()]);
			}
			else
				userMods = besUserService.getBBModules(sqlServerId, userId);

			userDetailBean.setInstalledModules(userMods);
			// Service books are never filtered.
			userDetailBean.setInstalledServiceBooks(besUserService.getServiceBooks(sqlServerId, userId));

			req.setAttribute("userDetailBean", userDetailBean);
			getServletContext().getRequestDispatcher("/userinstalled.jsp").forward(req, resp);
			// Returning here skips the chart times, the log search query and the chart data, which
			// only the other views use.
			return;
		}

		setChartTimes(req, userDetailBean);

		// The coverage status of the reloaded user is turned into an image for the page.
		userDetailBean.setOutOfCoverageImage(StatusService.getHostStatusImage(besUserService.getOutOfCoverageStatus(besuserbean)));

		// The query is a list of double-quoted terms separated by spaces. It always starts with
		// the user identifier and ends with the display name.
		final StringBuilder sb = new StringBuilder();
		sb.append("\"");
		sb.append(besService.getBESUserIdentifier(besuserbean));
		sb.append("\"");

		// for mail store type 2 also search for the user name without attribute prefixes and the SMTP address
		switch (besuserbean.getBESServer().getMailStoreType())
		{
			// This switch has only this case; every other mail store type adds nothing between the
			// identifier and the display name. Here the user name is split on "/" and each part
			// loses the text up to its first "=", so "CN=Name/O=Org" adds "Name/Org" and then the
			// quoted SMTP address.
			case BESMailStoreType.TYPE_DOMINO:
			{
				sb.append(" ");
				sb.append("\"");
				final Scanner scanner = new Scanner(besuserbean.getUserName());
				scanner.useDelimiter("/");
				boolean first = true;
				while (scanner.hasNext())
				{
					final String next = scanner.next();
					if (!first)
					{
						sb.append("/");
					}
					if (next.contains("="))
					{
						// Only the first "=" is used, so a part such as "a=b=c" keeps "b=c".
						sb.append(next.substring(next.indexOf("=") + 1));
					}
					else
					{
						sb.append(next);
					}
					first = false;
				}
				sb.append("\"");
				sb.append(" ");
				sb.append("\"");
				sb.append(besuserbean.getMailboxSMTPAddress());
				sb.append("\"");
				break;
			}
		}

		sb.append(" ");
		sb.append("\"");
		sb.append(besuserbean.getDisplayName());
		sb.append("\"");

		userDetailBean.setLogSearchQuery(sb.toString());

		// The detail bean is set on the request before the chart branches, so both chart pages get
		// the chart times and the flags filled in below.
		req.setAttribute("userDetailBean", userDetailBean);

		if ("showchart".equals(req.getParameter("act")) && "traffic".equals(req.getParameter("type")))
		{
			// The series flags are read only when "go" equals "Go"; otherwise the bean keeps its
			// own defaults. Each flag is true only when its parameter carries its own name as
			// value, for example cicalto=cicalto.
			if (req.getParameter("go") != null && req.getParameter("go").equals("Go"))
			{
				final boolean absolut = "absolut".equals(req.getParameter("absolut"));
				final boolean sumTraffic = "sum".equals(req.getParameter("sum"));
				final boolean cicalTo = "cicalto".equals(req.getParameter("cicalto"));
				final boolean cicalFrom = "cicalfrom".equals(req.getParameter("cicalfrom"));
				final boolean cmimeTo = "cmimeto".equals(req.getParameter("cmimeto"));
				final boolean cmimeFrom = "cmimefrom".equals(req.getParameter("cmimefrom"));
				final boolean mdsTo = "mdsto".equals(req.getParameter("mdsto"));
				final boolean mdsFrom = "mdsfrom".equals(req.getParameter("mdsfrom"));
				final boolean otasyncTo = "otasyncto".equals(req.getParameter("otasyncto"));
				final boolean otasyncFrom = "otasyncfrom".equals(req.getParameter("otasyncfrom"));
				final boolean miscTo = "miscto".equals(req.getParameter("miscto"));
				final boolean miscFrom = "miscfrom".equals(req.getParameter("miscfrom"));

				userDetailBean.setAbsolut(absolut);
				userDetailBean.setSumTraffic(sumTraffic);
				userDetailBean.setCicalTo(cicalTo);
				userDetailBean.setCicalFrom(cicalFrom);
				userDetailBean.setCmimeTo(cmimeTo);
				userDetailBean.setCmimeFrom(cmimeFrom);
				userDetailBean.setMdsTo(mdsTo);
				userDetailBean.setMdsFrom(mdsFrom);
				userDetailBean.setOtasyncTo(otasyncTo);
				userDetailBean.setOtasyncFrom(otasyncFrom);
				userDetailBean.setMiscTo(miscTo);
				userDetailBean.setMiscFrom(miscFrom);
			}

			req.setAttribute("UserTrafficView", new BESUserTrafficChartData(registry));
			req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
			getServletContext().getRequestDispatcher("/usertrafficchart.jsp").forward(req, resp);

			// The view is logged after the forward returns, just before doWork exits.
			logUserAction(sessionBean.getUsername(), "view traffic chart for BESUser " + userDetailBean.getBesUserDBBean().getDisplayName());
			return;
		}
		else if ("showchart".equals(req.getParameter("act")) && "msgs".equals(req.getParameter("type")))
		{
			// Same rule as the traffic chart: without "go" equal to "Go", the message series flags
			// are not read.
			if (req.getParameter("go") != null && req.getParameter("go").equals("Go"))
			{
				final boolean absolut = "absolut".equals(req.getParameter("absolut"));
				final boolean forwarded = "forwarded".equals(req.getParameter("forwarded"));
				final boolean sent = "sent".equals(req.getParameter("sent"));
				final boolean filtered = "filtered".equals(req.getParameter("filtered"));
				final boolean expired = "expired".equals(req.getParameter("expired"));
				final boolean failed = "failed".equals(req.getParameter("failed"));

				userDetailBean.setAbsolut(absolut);
				userDetailBean.setForwarded(forwarded);
				userDetailBean.setSent(sent);
				userDetailBean.setFiltered(filtered);
				userDetailBean.setExpired(expired);
				userDetailBean.setFailed(failed);
			}

			req.setAttribute("UserMsgsView", new BESUserMsgsChartData(registry));
			req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());
			getServletContext().getRequestDispatcher("/usermsgschart.jsp").forward(req, resp);

			logUserAction(sessionBean.getUsername(), "view message chart for BESUser " + userDetailBean.getBesUserDBBean().getDisplayName());
			return;
		}

		// The main page receives both chart data sets along with the shared post-processor.
		req.setAttribute("UserTrafficView", new BESUserTrafficChartData(registry));
		req.setAttribute("UserMsgsView", new BESUserMsgsChartData(registry));
		req.setAttribute("chartPostProcessor", new BackgroundColorChartPostProcessor());

		final BBSessionService bbSessionService = registry.getService(BBSessionService.class);
		// A running remote control session is found by the user's PIN.
		if (bbSessionService.containsSessionForPIN(userBean.getPin()))
			userDetailBean.setRemoteControlSession(true);

		String mailServerInfoBox;
		if (mbean != null)
		{
			// The visitor picks the included page for the mail server's kind. Two of the four
			// visit methods return null, and null also results when no mail server could be
			// loaded, so the page then shows no info box.
			mailServerInfoBox = mbean.accept(new MailServerVisitor<String>()
			{
				public String visit(MailServer mailServer)
				{
					return null;
				}

				public String visit(ExchangeServer mailServer)
				{
					return "/detail/exchangeuserdetail.jsp";
				}

				public String visit(DominoMailServer mailServer)
				{
					return "/detail/dominouserdetail.jsp";
				}

				public String visit(GroupWiseServer mailServer)
				{
					return null;
				}

			});
		}
		else
			mailServerInfoBox = null;

		logUserAction(sessionBean.getUsername(), "view BESUser " + userDetailBean.getBesUserDBBean().getDisplayName());

		req.setAttribute("mailServerInfoBox", mailServerInfoBox);
		getServletContext().getRequestDispatcher("/detail/userdetail.jsp").forward(req, resp);
	}

	/**
	 * Check permissions.
	 * 
	 * @param req
	 *            request object, user will be obtained from session object
	 * @param userBean
	 *            besuser to check for
	 * @param userDetailBean
	 *            message will be set if user not allowed
	 * @param besRights
	 *            to check for
	 * @return true if we can display the user
	 * @throws ConfigServiceException
	 */
	private boolean isAllowed(HttpServletRequest req, BESUserDBBean userBean, UserDetailBean userDetailBean,
			BESServerUserRightsDBBean besRights) throws ConfigServiceException
	{
		final SessionBean sessionBean = getSessionBean(req);
		boolean result = true;
		// First-level users are decided only by the configuration switch; their per-server VIP and
		// view rights are not consulted. When allowed, the message-tracking flag is also copied
		// into the detail bean.
		if (sessionBean.isFirstlevel())
		{
			// if user is first level he can view user detail only when feature is enabled
			final ConfigService configService = getServiceRegistry().getService(ConfigService.class);
			if (!configService.getBooleanValue(ConfigKey.FIRST_LEVEL_VIEW_USER_DETAIL_ALLOWED))
			{
				result &= false;
			}
			else
			{
				userDetailBean.setFirstLevelMessageTracking(configService
						.getBooleanValue(ConfigKey.FIRST_LEVEL_MESSAGE_TRACKING_ALLOWED));
			}
		}
		else
		{
			// Session admins are always allowed. Any other user needs the view right, and for a
			// VIP user the VIP right as well; a VIP user with view but not VIP rights is refused.
			if (sessionBean.isAdmin())
			{
				// admin - may view all
			}
			else
			{
				if (userBean.isVip())
				{
					if (!besRights.isAllowVIP())
					{
						result &= false;
					}
				}
				if (!besRights.isAllowView())
				{
					result &= false;
				}
			}
		}

		return result;
	}

	private boolean filterRimMod(String hhVersion, BBInstalledModule module)
	{
		// A null version or module means the module is kept, since false means not filtered.
		if (hhVersion == null || module == null)
		{
			return false;
		}
		if (hhVersion.equals(module.getVersion()))
		{
			return true;
		}
		if (module.getName().startsWith("net_rim_bb"))
		{
			return true;
		}

		return false;
	}

	/**
	 * @param app
	 *            installed application to check
	 * @return true if the application is one of the vendor's own applications or libraries
	 */
	private boolean filterRimApp(BBApplication app)
	{
		// An application is hidden when its vendor matches the fixed vendor name or its name
		// matches one of the fixed names below.
		if ("Research In Motion".equals(app.getVendor()))
		{
			return true;
		}
		if ("BlackBerry Crypto Applications API Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry ECMAScript Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry Crypto 1 Library".equals(app.getName()))
		{
			return true;
		}
		// indexOf(...) > 0 needs the phrase after at least one character, so a name that starts
		// with "Language Support" is not matched by this test.
		if (app.getName().indexOf("Language Support") > 0)
		{
			return true;
		}
		if ("BlackBerry Crypto 2 Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry XML Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry Key Store Browser Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry Certificate Key Store Browser Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry CMS Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry API Library".equals(app.getName()))
		{
			return true;
		}
		if ("BlackBerry Crypto 3 Library".equals(app.getName()))
		{
			return true;
		}
		if ("Crypto Applications API Library".equals(app.getName()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Reads the chart range from the "start" and "end" parameters and parses both in the session's
	 * time zone.
	 */
	private void setChartTimes(HttpServletRequest req, UserDetailBean userDetailBean)
	{
		final SessionBean session = getSessionBean(req);

		GregorianCalendar start = null;
		if (req.getParameter("start") != null)
		{
			final String startString = req.getParameter("start");
			start = TimesHelper.getGregorianCalendar(startString, session.getTimeZone());
		}

		GregorianCalendar end = null;
		if (req.getParameter("end") != null)
		{
			final String endString = req.getParameter("end");
			end = TimesHelper.getGregorianCalendar(endString, session.getTimeZone());
			// The end is pushed to 23:59:59.999, so the whole last day falls inside the range.
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);
		}

		if (end == null)
			end = new GregorianCalendar(session.getTimeZone());
		if (start == null)
		{
			// Without a "start" parameter, the range starts one month before the end. Calendar.add
			// clamps the day of the month, so an end on the 31st after a 30-day month gives a
			// start on the 30th.
			start = (GregorianCalendar) end.clone();
			start.add(Calendar.MONTH, -1);
		}

		userDetailBean.setStart(start);
		userDetailBean.setEnd(end);
	}
}
