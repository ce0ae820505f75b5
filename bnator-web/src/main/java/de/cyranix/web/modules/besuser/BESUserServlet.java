/*
 * Serves the web pages that list, filter, select and act on BES device users, plus a separate
 * add-user page. Each request is routed by its submod and act parameters. A list view builds a
 * BESUserFilter from restrictions, counts and pages through the matching users, and hands them to
 * a table generator. Selection actions keep a SelectedUsersBean in the HTTP session and queue
 * admin-client actions in the SessionBean under an identifier key. After the list and dropdown
 * data are placed on a BESUsersBean request attribute, the same request either streams a CSV, PDF
 * or KML export or forwards to the JSP, while the add-user page queues its actions under its own
 * key.
 */
package de.cyranix.web.modules.besuser;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.serviceregistry.ServiceRegistry;
import com.generationjava.io.CsvReader;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;

import de.cyranix.comm.actions.buac.AddUsersData;
import de.cyranix.db.materials.ServerIdentifier;
import de.cyranix.db.materials.identifier.EmptyIdentifier;
import de.cyranix.export.TableGenerator;
import de.cyranix.export.Top20ListGenerator;
import de.cyranix.export.UserListGenerator;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserDBBean.Id;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LDAPService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.UserServiceException;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserAdminClient.ActionHolder;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilter.Field;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.services.bes.ITPolicyService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.Utils;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.export.CsvExportWriter;
import de.cyranix.web.export.PdfExportWriter;
import de.cyranix.web.export.PdfReportGenerator;
import de.cyranix.web.modules.WebServlet;
import de.cyranix.web.modules.besuser.BESUsersBean.UserFilterEntry;
import de.cyranix.web.services.LDAPLookupService;
import de.cyranix.web.utils.ActionBeanBuilder;
import de.cyranix.web.utils.ServerHostnameComparator;

import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxanywhere.AAUtils;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * Holds no per-request data in fields, only static constants. Everything kept between requests
 * lives in the HTTP session: the selected users and the SessionBean's queued actions.
 */
public class BESUserServlet extends WebServlet {

	private static final long serialVersionUID = 3257009839027532084L;

	
	
	/**
	 * Column order for the user list when the session has no columns of its own configured. The
	 * nopinusers view drops PIN from whichever list ends up being used.
	 */
	private static final List<BESUserFilter.Field> DEFAULT_BES_USER_LIST_FIELDS = Arrays
		.asList(new BESUserFilter.Field[] { BESUserFilter.Field.DISPLAY_NAME,
			BESUserFilter.Field.PIN, BESUserFilter.Field.EMAIL,
			BESUserFilter.Field.PHONE_NUMBER, BESUserFilter.Field.BES_SERVER_ID,
			BESUserFilter.Field.MAIL_SERVER_ID, BESUserFilter.Field.FIRMWARE,
			BESUserFilter.Field.LAST_FORWARD_TIME });

	
	
	/**
	 * Steps run in a fixed order. First come early exits for menu and adduser, then session-state
	 * changes (clear, sendaction, deselect, select or import), then at most one list view chosen
	 * by submod, then shared dropdown data and paging, and finally the output. Selection changes
	 * come before the list so that the page rendered by this same request already shows them. Each
	 * submod block is a separate if, but a request carries one submod value, so only one of them
	 * fills users or the table generator.
	 */
	@Override
	protected void doWork(HttpServletRequest req, HttpServletResponse resp)
		throws Exception {
		SessionBean sessionBean = getSessionBean(req);

		// Both early returns skip all list building, so menu and add-user requests never touch the
		// selection, the list beans or the export paths.
		if("menu".equals(req.getParameter("submod"))) {
			executeCommand(new MenuCommand(), req, resp);
			return;
		}
		
		if ("adduser".equals(req.getParameter("submod"))) {
			doAddUser(sessionBean, req, resp);
			return;
		}

		// Clears only the actions filed under the empty identifier, which are the ones queued from
		// this list page. Add-user actions sit under AddUserIdentifier and are cleared in
		// doAddUser instead.
		if("clearadminclientlist".equals(req.getParameter("act")))
			sessionBean.clearActions(new EmptyIdentifier());
		
		// A fresh bean is made for each request; only the selection survives between requests,
		// through the session.
		BESUsersBean usersBean = new BESUsersBean();

		// Null when the session has never held a selection. In that case every selection-changing
		// act below is skipped, except selectusers and import, which create the bean.
		SelectedUsersBean selectedUsersBean = getSelectedUsersBean(req);
		if (selectedUsersBean != null)
			usersBean.setSelectedUsersBean(selectedUsersBean);

		ServiceRegistry registry = getServiceRegistry();
		ConfigService configService = registry
			.getService(ConfigService.class);
		BESService besService = registry.getService(BESService.class);
		BESGroupService besGroupService = registry
				.getService(BESGroupService.class);
		BESUserService besUserService = registry
				.getService(BESUserService.class);
		HostService hostService = registry.getService(HostService.class);
		ITPolicyService itPolicyService = registry
				.getService(ITPolicyService.class);
		MailServerService mailServerService = registry
				.getService(MailServerService.class);
		BESUserAdminClient besUserAdminClient = registry
				.getService(BESUserAdminClient.class);
		
		// top sizes the top-N lists and perPage drives the page count computed near the end.
		// createUserList reads the page size again on its own.
		int top = configService.getIntegerValue(ConfigKey.TOP_COUNT);
		int perPage = configService.getIntegerValue(ConfigKey.PER_PAGE_COUNT);

		// Stays null unless a filtered list submod runs. It decides whether a UserListGenerator is
		// made and whether KML export can run.
		Iterator<BESUserDBBean> users = null;

		Long besId = null;
		Long besSqlId = null;

		// sendaction assumes a selection exists in the session; actions are only queued in the
		// session here (except traffic push, which is applied at once and e-mail, which is handed
		// to the notificator), and the server's users are dropped from the selection afterwards
		// unless no target or group was chosen. Without a selection in the session it is skipped.
		if (selectedUsersBean != null && "sendaction".equals(req.getParameter("act"))) {
			// Both ids must parse. Otherwise Long.valueOf throws NumberFormatException, and this
			// block does not catch it.
			Long serverId = Long.valueOf(req.getParameter("serverId"));
			Long sqlServerId = Long.valueOf(req.getParameter("sqlServerId"));
			String action = req.getParameter("action");

			// Returns the selected users of one BES server, keyed by user id. A null result means
			// nothing of that server is selected, and then only a message is set.
			Map<Id, BESUserDBBean> usersMap = selectedUsersBean.getUserMapForServer(
				serverId, sqlServerId);
			if (usersMap != null) {
				boolean keepSelection = false;
				// Queues one IT-policy action per user. The policy is passed on as the raw request
				// string.
				if ("setitpolicy".equals(action)) {
					String itPolicy = req.getParameter("policy");
					Iterator<BESUserDBBean> iter = usersMap.values()
						.iterator();
					while (iter.hasNext()) {
						BESUserDBBean user = iter.next();
						sessionBean.addAction(new EmptyIdentifier(),
								besUserAdminClient.setITPolicyForUser(user, itPolicy));
					}
					logUserAction(sessionBean.getUsername(),
							"added set ITPolicy action to AdminClient (count: " + usersMap.size()
								+ ")");
					selectedUsersBean.setMessage("added action to list");
				} else if ("setgroup".equals(action)) {
					String groupId = req.getParameter("group");
					// An empty group choice queues nothing and keeps the selection so the user can
					// choose again. The value "-" queues actions with a null group, and any other
					// value is parsed as a group id and looked up on this SQL server.
					if (!Utils.isEmpty(groupId)) {
						BESGroup group;
						if ("-".equals(groupId)) {
							group = null;
						} else {
							group = besGroupService.getBESGroup(
									Long.parseLong(groupId), sqlServerId);
						}
						for (BESUserDBBean user : usersMap.values()) {
							sessionBean.addAction(new EmptyIdentifier(),
									besUserAdminClient.setUserGroup(user, group));
						}
						logUserAction(sessionBean.getUsername(),
								"added set SetUserGroup action to AdminClient (count: "
									+ usersMap.size() + ")");
						selectedUsersBean.setMessage("added action to list");
					} else {
						keepSelection = true;
					}
				} else if ("killhandheld".equals(action)) {
					for (BESUserDBBean user : usersMap.values()) {
						sessionBean.addAction(
								new EmptyIdentifier(),
								besUserAdminClient.killHandheld(user));
					}
					logUserAction(sessionBean.getUsername(),
							"added kill handheld actions to AdminClient (count: " + usersMap.size()
								+ ")");
					selectedUsersBean.setMessage("added action to list");
				} else if ("deleteusers".equals(action)) {
					// Unlike the per-user actions above, delete queues a single action covering
					// all users of the server. A ticked check box arrives as "on"; an unticked one
					// is absent and so gives false.
					boolean hard = "on".equals(req.getParameter("deletehard"));
					boolean allInfo = "on".equals(req.getParameter("deleteallinfo"));
					BESServerDBBean besServer = besService.getBESServerById(serverId,
							sqlServerId);
					sessionBean.addAction(new EmptyIdentifier(),
							besUserAdminClient.deleteUsers(besServer, usersMap.values(),
									hard, allInfo));
					logUserAction(sessionBean.getUsername(),
							"added delete users action to AdminClient (count: " + usersMap.size()
								+ ")");
					selectedUsersBean.setMessage("added action to list");
				} else if ("moveusers".equals(action)) {
					// move2bes carries the target as serverId_sqlServerId; for example "12_3"
					// gives server 12 on SQL server 3. "-1" is the unselected choice and keeps the
					// selection. A missing value only sets a message, and because keepSelection
					// stays false the server is still dropped from the selection.
					String tempIdent = req.getParameter("move2bes");
					if ("-1".equals(tempIdent)) {
						selectedUsersBean.setMessage("please select target BES");
						keepSelection = true;
					} else if (tempIdent != null) {
						Long targetServerId = Long.valueOf(tempIdent.substring(0,
								tempIdent.indexOf("_")));
						Long targetSqlServerId = Long.valueOf(tempIdent.substring(tempIdent
								.indexOf("_") + 1));
						// The source and the target are both resolved to full server beans, and
						// all of the server's selected users go into one move action.
						BESServerDBBean besServer = besService.getBESServerById(serverId,
								sqlServerId);
						BESServerDBBean targetServer = besService.getBESServerById(
								targetServerId, targetSqlServerId);
						Collection<BESUserDBBean> userlist = usersMap.values();
						sessionBean.addAction(new EmptyIdentifier(),
								besUserAdminClient.moveUsers(besServer, targetServer,
										userlist));
						logUserAction(sessionBean.getUsername(),
								"added move users action to AdminClient (count: " + usersMap.size()
									+ ")");
						selectedUsersBean.setMessage("added action to list");
					} else {
						selectedUsersBean.setMessage("unknown server");
					}
				} else if ("resendp2pkey".equals(action)) {
					BESServerDBBean besServer = besService.getBESServerById(serverId,
							sqlServerId);
					sessionBean.addAction(
							new EmptyIdentifier(),
							besUserAdminClient.resendP2PKey(besServer, new ArrayList<BESUserDBBean>(
									usersMap.values())));
					logUserAction(sessionBean.getUsername(),
							"added resend P2P key action to AdminClient (count: " + usersMap.size()
								+ ")");
					selectedUsersBean.setMessage("added action to list");
				} else if ("sendemail".equals(action)) {
					// The placeholders %displayname%, %email%, %dtype% and %firmware% are filled
					// per user from the display name, mailbox SMTP address, model name and apps
					// version. Each user starts again from the untouched template, so one user's
					// values never leak into the next. The mails go to the Notificator, not to the
					// admin-client action list, so clearing that list does not stop them.
					String subject = req.getParameter("emailsubject");
					String text = req.getParameter("emailtext");
					Iterator<BESUserDBBean> iter = usersMap.values()
						.iterator();
					while (iter.hasNext()) {
						BESUserDBBean user = iter.next();
						String tempText = text;
						if (tempText.indexOf("%displayname%") > -1)
							tempText = tempText.replace("%displayname%", user
								.getDisplayName());
						if (tempText.indexOf("%email%") > -1)
							tempText = tempText.replace("%email%", user
								.getMailboxSMTPAddress());
						if (tempText.indexOf("%dtype%") > -1)
							tempText = tempText.replace("%dtype%", user.getModelName());
						if (tempText.indexOf("%firmware%") > -1)
							tempText = tempText.replace("%firmware%", user.getAppsVer());

						Notificator.getInstance().addEmail(
								user.getMailboxSMTPAddress(), subject, tempText);
					}
					logUserAction(sessionBean.getUsername(),
							"send emails tu users (count: " + usersMap.size() + ")");
					selectedUsersBean.setMessage("send emails");
				} else if ("setuserinfo".equals(action)) {
					String userInfoName = req.getParameter("userinfoname");
					String userInfoText = req.getParameter("userinfotext");
					Iterator<BESUserDBBean> iter = usersMap.values()
						.iterator();
					while (iter.hasNext()) {
						BESUserDBBean user = iter.next();

						// The info name and the info text each get the same four placeholders as
						// the e-mail branch, replaced per user from a fresh copy of the template.
						// The results are queued as one set-user-info action per user.
						String tempName = userInfoName;
						if (tempName.indexOf("%displayname%") > -1)
							tempName = tempName.replace("%displayname%", user
								.getDisplayName());
						if (tempName.indexOf("%email%") > -1)
							tempName = tempName.replace("%email%", user
								.getMailboxSMTPAddress());
						if (tempName.indexOf("%dtype%") > -1)
							tempName = tempName.replace("%dtype%", user.getModelName());
						if (tempName.indexOf("%firmware%") > -1)
							tempName = tempName.replace("%firmware%", user.getAppsVer());

						String tempText = userInfoText;
						if (tempText.indexOf("%displayname%") > -1)
							tempText = tempText.replace("%displayname%", user
								.getDisplayName());
						if (tempText.indexOf("%email%") > -1)
							tempText = tempText.replace("%email%", user
								.getMailboxSMTPAddress());
						if (tempText.indexOf("%dtype%") > -1)
							tempText = tempText.replace("%dtype%", user.getModelName());
						if (tempText.indexOf("%firmware%") > -1)
							tempText = tempText.replace("%firmware%", user.getAppsVer());

						sessionBean.addAction(new EmptyIdentifier(),
								besUserAdminClient.setUserInfo(user, tempName, tempText));
					}
					logUserAction(sessionBean.getUsername(),
							"send emails tu users (count: " + usersMap.size() + ")");
					selectedUsersBean.setMessage("send emails");
				} else if ("resendservicebook".equals(action)) {
					// Queues one action per user. This branch sets no message.
					for (BESUserDBBean user : usersMap.values()) {
						sessionBean.addAction(new EmptyIdentifier(),
								besUserAdminClient.resendServiceBook(user));
					}
				} else if ("settrafficpush".equals(action)) {
					// Applied at once through TrafficPushService rather than queued, so it never
					// shows in the action list. "1" enables push, and any other or missing value
					// disables it.
					TrafficPushService trafficPushService = getServiceRegistry()
						.getService(TrafficPushService.class);
					boolean enabled = "1".equals(req.getParameter("pushenabled"));
					for (BESUserDBBean user : usersMap.values()) {
						trafficPushService.setPushEnabled(user, enabled);
					}
				} else if ("setmdsservices".equals(action)) {
					// "1" enables the MDS services, and any other or missing value disables them.
					// One action is queued per user.
					boolean enabled = "1".equals(req.getParameter("mdsenabled"));
					for (BESUserDBBean user : usersMap.values()) {
						sessionBean.addAction(new EmptyIdentifier(),
								besUserAdminClient.setMDSForUser(user, enabled));
					}
				}
				// Runs after every branch, including an unrecognised action, unless a branch asked
				// to keep the selection. The server's users therefore leave the selection once
				// their action is handled.
				if (!keepSelection)
					selectedUsersBean.removeServer(serverId, sqlServerId);
			} else {
				selectedUsersBean.setMessage("no users for server");
			}
		}

		// The server id comes from the request, while the SQL server id is taken from the parsed
		// user id. A non-numeric id is silently ignored and the selection stays as it was.
		if (selectedUsersBean != null && "deselectuser".equals(req.getParameter("act"))) {
			try {
				BESUserDBBean.Id userId = besUserService.parseId(req.getParameter("userId"));
				Long serverId = Long.valueOf(req.getParameter("serverId"));
				selectedUsersBean.removeUser(userId, serverId, userId.getBesSqlServerId());
			} catch (NumberFormatException e) {
				// TODO: error logging?
			}
		}

		// Drops all selected users of one server. Ids that do not parse are ignored.
		if (selectedUsersBean != null && "deselectbesusers".equals(req.getParameter("act"))) {
			try {
				Long serverId = Long.valueOf(req.getParameter("serverId"));
				Long sqlServerId = Long.valueOf(req.getParameter("sqlServerId"));
				selectedUsersBean.removeServer(serverId, sqlServerId);
			} catch (NumberFormatException e) {
				// TODO: error logging?
			}
		}

		// Both acts create the selection if the session had none and add users to it. They then
		// rebuild the per-server choice lists and store the bean back in the session.
		if ("selectusers".equals(req.getParameter("act"))
			|| "import".equals(req.getParameter("act"))) {
			if (selectedUsersBean == null) {
				selectedUsersBean = new SelectedUsersBean();
			}
			if ("selectusers".equals(req.getParameter("act"))) {
				Map<String, String[]> params = req.getParameterMap();
				Iterator<Map.Entry<String, String[]>> iter = params
					.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String[]> entry = iter.next();
					String key = entry.getKey();
					String[] values = entry.getValue();

					if (values.length > 0) {
						// Only check boxes named checked_<user id> with the value "on" select a
						// user. The user's server is looked up so that its name can be passed
						// along with the user. Users or servers that cannot be found and ids that
						// do not parse are skipped, so one bad entry does not stop the rest.
						if ("on".equals(values[0]) && key.startsWith("checked_")) {
							try {
								BESUserDBBean.Id id = besUserService
									.parseId(key.substring("checked_"
										.length()));
								BESUserDBBean userBean = besService.getBESUser(id);
								BESServerDBBean serverBean = besService.getBESServerById(
										userBean.getBESServer().getId().getId(), userBean
											.getId().getBesSqlServerId());
								selectedUsersBean.addUser(userBean, serverBean
									.getName());
							} catch (ItemNotFoundException e) {
								// TODO: error logging?
							} catch (NumberFormatException e) {
								// TODO: error logging?
							}
						}
					}
				}
			} else if ("import".equals(req.getParameter("act"))) {
				ServletFileUpload upload = new ServletFileUpload();
				FileItemIterator iter = upload.getItemIterator(req);
				while (iter.hasNext()) {
					FileItemStream item = iter.next();
					String name = item.getFieldName();
					if (!item.isFormField()) {
						if ("userlist".equals(name)) {
							CsvReader reader = new CsvReader(new InputStreamReader(
								item.openStream(), Charset.forName("US-ASCII")));
							reader.setFieldDelimiter(';');
							String[] user;
							while ((user = reader.readLine()) != null) {
								try {
									BESUserDBBean userBean = besService
										.getBESUserByMailboxSMTPAddr(user[0]
											.trim());
									BESServerDBBean serverBean = besService
										.getBESServerById(
											userBean.getBESServer().getId().getId(),
											userBean.getId().getBesSqlServerId());
									selectedUsersBean.addUser(userBean,
											serverBean.getName());
								} catch (ItemNotFoundException e) {
									// TODO: error-logging?
								}
							}
							reader.close();
						}
					}
				}
			}
			// Rebuilt for every server in the selection, not only for newly added ones, so the
			// move targets, policies and groups always match the current selection.
			Iterator<ServerIdentifier> iter = selectedUsersBean.getServerMap()
				.keySet().iterator();
			while (iter.hasNext()) {
				ServerIdentifier serverIdentifier = iter.next();
				BESServerDBBean[] servers = besService
					.getBESServersBySqlServerId(serverIdentifier.getSqlServerId());

				ArrayList<ServerIdentifier> move2Servers = new ArrayList<ServerIdentifier>();
				for (int i = 0; i < servers.length; i++) {
					BESServerDBBean serverBean = servers[i];
					// Compares the unboxed values, since != on two Long objects would compare
					// references. A server is a move target when its BES id or its SQL server id
					// differs from the selected one. For example, with BES 1, 2 and 5 on SQL
					// server 3, the selection for (1, 3) gets the targets 2 and 5.
					if (serverIdentifier.getServerId().longValue() != serverBean.getBesId().longValue()
						|| serverIdentifier.getSqlServerId().longValue() != serverBean
							.getBesSqlServerId().longValue()) {
						ServerIdentifier tempIdent = new ServerIdentifier(serverBean
							.getBesId(), serverBean.getBesSqlServerId(), serverBean
							.getName());
						move2Servers.add(tempIdent);
					}
				}
				selectedUsersBean.getMove2ServerMap().put(serverIdentifier,
						move2Servers);

				// Policies and groups are fetched per SQL server, so every BES server on the same
				// SQL server offers the same choices.
				BESITPolicy[] policies = itPolicyService
					.getITPoliciesForSqlServer(serverIdentifier.getSqlServerId());
				selectedUsersBean.addPolicies2Server(serverIdentifier, policies);

				
				Collection<BESGroup> groups = besGroupService
					.getBESGroupsByServer(serverIdentifier.getSqlServerId()).values();
				selectedUsersBean.addBESGroups(serverIdentifier, groups
					.toArray(new BESGroup[groups.size()]));
			}
			// Stored again even if the bean was already in the session, so that a newly created
			// bean is kept for later requests.
			req.getSession().setAttribute("selectedUsersBean", selectedUsersBean);
			usersBean.setSelectedUsersBean(selectedUsersBean);
		}

		// Used only by the top20 view. A missing or non-numeric parameter leaves the id null,
		// because Long.valueOf(null) also throws NumberFormatException. If the first id parses and
		// the second fails, besId stays set but besSqlId is null, and the checks below treat that
		// as no server.
		try {
			besId = Long.valueOf(req.getParameter("besserverid"));
			besSqlId = Long.valueOf(req.getParameter("bessqlserverid"));
		} catch (NumberFormatException e) {
			// ignore
		}

		// Each list submod passes its restrictions to createUserList. That method adds the
		// request's server, mail server, domain and application filters and writes the paging
		// state onto usersBean.
		if ("pendingusers".equals(req.getParameter("submod"))) {
			users = createUserList(req, usersBean, besService
				.getPendingBESUserCountRestrictions());
			logUserAction(sessionBean.getUsername(), "view BESUsers (pending users)");
		}

		if ("smime".equals(req.getParameter("submod"))) {
			users = createUserList(req, usersBean, BESUserFilterRestriction.eq(
				BESUserFilter.Field.SMIME_ENABLED, true));
			logUserAction(sessionBean.getUsername(), "view BESUsers (s/mime)");
		}

		if ("nopinusers".equals(req.getParameter("submod"))) {
			users = createUserList(req, usersBean, besService
				.getBESUserWithoutPinRestrictions());
			logUserAction(sessionBean.getUsername(), "view BESUsers (no PIN users)");
		}

		// Matches PINs starting with 2; the connectpinusers view below matches those starting with
		// 6.
		if ("bbpinusers".equals(req.getParameter("submod"))) {
			users = createUserList(req, usersBean, BESUserFilterRestriction.like(
				BESUserFilter.Field.PIN, "2%"));
			logUserAction(sessionBean.getUsername(),
					"view BESUsers (BlackBerry PIN users)");
		}

		if ("connectpinusers".equals(req.getParameter("submod"))) {
			users = createUserList(req, usersBean, BESUserFilterRestriction.like(
				BESUserFilter.Field.PIN, "6%"));
			logUserAction(sessionBean.getUsername(),
					"view BESUsers (Connect device PIN users)");
		}

		// Passes no restrictions, so only the request's dropdown filters in createUserList apply.
		if ("allusers".equals(req.getParameter("submod"))) {
			users = createUserList(req, usersBean);
		}

		// Without a searchstring nothing is listed and users stays null. The string is also echoed
		// as a list parameter so that paging links repeat the search.
		if ("search".equals(req.getParameter("submod"))) {
			String searchString = req.getParameter("searchstring");
			if (searchString != null) {
				usersBean.setSearchString(searchString);
				usersBean.addListParameter("searchstring", searchString);
				users = createUserList(req, usersBean, BESUserFilterRestriction
					.search(searchString));
				logUserAction(sessionBean.getUsername(), "view BESUsers (search: "
					+ searchString + ")");
			}
		}

		// Users are listed when groupId is "empty" (users with no group) or when both groupId and
		// sqlServerId are given. In every case a filter entry with a user count is then built for
		// each group, plus one entry for unassigned users. A group is identified by its id
		// together with its SQL server id, both in the filter and in the entry's link parameters.
		if ("group".equals(req.getParameter("submod"))) {
			usersBean.setListHeader(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.group"));
			Long groupId = null;
			Long sqlServerId = null;
			if ("empty".equals(req.getParameter("groupId"))) {
				users = createUserList(req, usersBean, BESUserFilterRestriction.isNull(
					BESUserFilter.Field.BES_GROUP_ID_ID));
				usersBean.addListParameter("groupId", "empty");
			} else if (req.getParameter("groupId") != null
				&& req.getParameter("sqlServerId") != null) {
				groupId = Long.parseLong(req.getParameter("groupId"));
				sqlServerId = Long.parseLong(req.getParameter("sqlServerId"));
				usersBean.addListParameter("groupId", groupId.toString());
				usersBean.addListParameter("sqlServerId", sqlServerId.toString());
				users = createUserList(req, usersBean, BESUserFilterRestriction.eq(
					BESUserFilter.Field.BES_GROUP_ID_ID, groupId), BESUserFilterRestriction
					.eq(BESUserFilter.Field.BES_SQL_SERVER_ID, sqlServerId));
			}
			// Each entry costs one count query. An entry is marked selected when its id pair
			// equals the requested one, and never when no group was requested, because groupId
			// then stays null.
			List<BESGroup> groups = besGroupService.getGroups();
			List<UserFilterEntry> cvs = new ArrayList<UserFilterEntry>();
			for (BESGroup cv : groups) {
				UserFilterEntry filterEntry = new UserFilterEntry();
				filterEntry.setText(cv.getName());
				filterEntry
					.setCount(getUserCount(BESUserFilterRestriction.eq(
						BESUserFilter.Field.BES_GROUP_ID_ID, cv.getId().getItemId()),
							BESUserFilterRestriction.eq(
								BESUserFilter.Field.BES_SQL_SERVER_ID, cv
									.getBesSqlServerId())));
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("groupId", cv.getId().getItemId().toString());
				parameter.put("sqlServerId", cv.getBesSqlServerId().toString());
				filterEntry.setParameter(parameter);
				if (cv.getId().getItemId().equals(groupId)
					&& cv.getBesSqlServerId().equals(sqlServerId)) {
					filterEntry.setSelected(true);
				}
				cvs.add(filterEntry);
			}
			UserFilterEntry filterEntry = new UserFilterEntry();
			filterEntry.setNoInfo(true);
			filterEntry.setText(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.unassigned"));
			// The unassigned entry counts users whose group id is null and links back with
			// groupId=empty, which is matched above.
			filterEntry.setCount(getUserCount(BESUserFilterRestriction.isNull(
				BESUserFilter.Field.BES_GROUP_ID_ID)));
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("groupId", "empty");
			filterEntry.setParameter(parameter);
			if ("empty".equals(req.getParameter("groupId"))) {
				filterEntry.setSelected(true);
			}
			cvs.add(filterEntry);
			usersBean.setFilterEntries(cvs);
			logUserAction(sessionBean.getUsername(), "view BESUsers (group)");
		}

		if ("clientversion".equals(req.getParameter("submod"))) {
			usersBean.setListHeader(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.clientversion"));
			String clientVersion = req.getParameter("clientversion");
			if (clientVersion != null) {
				usersBean.setClientVersion(clientVersion);
				usersBean.addListParameter("clientversion", clientVersion);
				// "empty" is a reserved value meaning no client version. It matches either an
				// empty string or null, and any other value must equal the stored version exactly.
				if ("empty".equals(clientVersion)) {
					users = createUserList(req, usersBean, BESUserFilterRestriction.or(
						BESUserFilterRestriction.eq(
							BESUserFilter.Field.CLIENT_VERSION, ""), BESUserFilterRestriction
							.isNull(BESUserFilter.Field.CLIENT_VERSION)));
				} else {
					users = createUserList(req, usersBean, BESUserFilterRestriction.eq(
						BESUserFilter.Field.CLIENT_VERSION, clientVersion));
				}
			}

			// The filter entries come from the service's list of versions, each with its own count
			// query, followed by the same kind of unassigned entry as in the group view.
			String[] clientVersions = besService.getClientVersions();

			List<UserFilterEntry> cvs = new ArrayList<UserFilterEntry>();
			for (String cv : clientVersions) {
				UserFilterEntry filterEntry = new UserFilterEntry();
				filterEntry.setText(cv);
				filterEntry.setCount(getUserCount(BESUserFilterRestriction.eq(
					BESUserFilter.Field.CLIENT_VERSION, cv)));
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("clientversion", cv);
				filterEntry.setParameter(parameter);
				if (cv.equals(clientVersion)) {
					filterEntry.setSelected(true);
				}
				cvs.add(filterEntry);
			}
			UserFilterEntry filterEntry = new UserFilterEntry();
			filterEntry.setNoInfo(true);
			filterEntry.setText(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.unassigned"));
			filterEntry.setCount(getUserCount(BESUserFilterRestriction.or(
				BESUserFilterRestriction.eq(BESUserFilter.Field.CLIENT_VERSION, ""),
					BESUserFilterRestriction.isNull(
						BESUserFilter.Field.CLIENT_VERSION))));
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("clientversion", "empty");
			filterEntry.setParameter(parameter);
			if ("empty".equals(clientVersion)) {
				filterEntry.setSelected(true);
			}
			cvs.add(filterEntry);
			usersBean.setFilterEntries(cvs);
		}

		if ("itpolicy".equals(req.getParameter("submod"))) {
			usersBean.setListHeader(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.itpolicy"));
			Long itPolicyId = null;
			Long sqlServerId = null;
			// Users are listed only when both ids are given.
			if (req.getParameter("itPolicyId") != null
				&& req.getParameter("sqlServerId") != null) {
				itPolicyId = Long.valueOf(req.getParameter("itPolicyId"));
				sqlServerId = Long.valueOf(req.getParameter("sqlServerId"));
				usersBean.addListParameter("itPolicyId", itPolicyId.toString());
				usersBean.addListParameter("sqlServerId", sqlServerId.toString());
				users = createUserList(req, usersBean, BESUserFilterRestriction.eq(
					BESUserFilter.Field.IT_POLICY_ID_ID, itPolicyId),
					BESUserFilterRestriction.eq(
						BESUserFilter.Field.BES_SQL_SERVER_ID, sqlServerId));
			}
			BESITPolicy[] itPolicies = itPolicyService.getITPolicies();
			List<UserFilterEntry> cvs = new ArrayList<UserFilterEntry>();
			for (BESITPolicy cv : itPolicies) {
				// Entries are built only for policies with at least one user. Each is labelled
				// with the policy name and the host of its SQL server, for example "Default
				// (sqlhost1)", which costs a count query plus two lookups per policy.
				long count = getUserCount(BESUserFilterRestriction.eq(
					BESUserFilter.Field.IT_POLICY_ID_ID, cv.getIdId()),
					BESUserFilterRestriction.eq(
						BESUserFilter.Field.BES_SQL_SERVER_ID, cv.getSqlServerId()));
				if (count != 0) {
					BESSqlServerDBBean sqlServer = besService.getBESSqlServer(cv
						.getSqlServerId());
					HostDBBean host = hostService.getHost(sqlServer.getHostId());

					UserFilterEntry filterEntry = new UserFilterEntry();
					filterEntry.setText(cv.getPolicyName() + " (" + host.getHost()
						+ ")");
					filterEntry.setCount(count);
					Map<String, String> parameter = new HashMap<String, String>();
					parameter.put("itPolicyId", cv.getIdId().toString());
					parameter.put("sqlServerId", cv.getSqlServerId().toString());
					filterEntry.setParameter(parameter);
					// The policy id is boxed as a Long so that equals compares it by value with
					// the Long parsed from the request. Long.equals returns false for any other
					// boxed type.
					if (Long.valueOf(cv.getIdId().longValue()).equals(itPolicyId)
						&& cv.getSqlServerId().equals(sqlServerId)) {
						filterEntry.setSelected(true);
					}
					cvs.add(filterEntry);
				}
			}
			usersBean.setFilterEntries(cvs);
			logUserAction(sessionBean.getUsername(), "view BESUsers (it policies)");
		}

		if ("handheldversion".equals(req.getParameter("submod"))) {
			usersBean.setListHeader(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.handheldversion"));
			String handheldVersion = req.getParameter("handheldversion");
			if (handheldVersion != null) {
				usersBean.addListParameter("handheldversion", handheldVersion);
				// Uses the same "empty" convention as the client-version view: an empty or null
				// firmware matches, and other values must match exactly.
				if ("empty".equals(handheldVersion)) {
					users = createUserList(req, usersBean, BESUserFilterRestriction.or(
						BESUserFilterRestriction
							.eq(BESUserFilter.Field.FIRMWARE, ""),
						BESUserFilterRestriction
							.isNull(BESUserFilter.Field.FIRMWARE)));
				} else {
					users = createUserList(req, usersBean, BESUserFilterRestriction.eq(
						BESUserFilter.Field.FIRMWARE, handheldVersion));
				}
			}
			String[] handheldVersions = besService.getHandheldVersions();
			List<UserFilterEntry> cvs = new ArrayList<UserFilterEntry>();
			for (String cv : handheldVersions) {
				UserFilterEntry filterEntry = new UserFilterEntry();
				filterEntry.setText(cv);
				filterEntry.setCount(getUserCount(BESUserFilterRestriction.eq(
					BESUserFilter.Field.FIRMWARE, cv)));
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("handheldversion", cv);
				filterEntry.setParameter(parameter);
				if (cv.equals(handheldVersion)) {
					filterEntry.setSelected(true);
				}
				cvs.add(filterEntry);
			}
			UserFilterEntry filterEntry = new UserFilterEntry();
			filterEntry.setNoInfo(true);
			filterEntry.setText(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.unassigned"));
			filterEntry.setCount(getUserCount(BESUserFilterRestriction.or(
				BESUserFilterRestriction.eq(BESUserFilter.Field.FIRMWARE, ""),
					BESUserFilterRestriction.isNull(BESUserFilter.Field.FIRMWARE))));
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("handheldversion", "empty");
			filterEntry.setParameter(parameter);
			if ("empty".equals(handheldVersion)) {
				filterEntry.setSelected(true);
			}
			cvs.add(filterEntry);
			usersBean.setFilterEntries(cvs);
			logUserAction(sessionBean.getUsername(), "view BESUsers (handheld version)");
		}

		if ("applications".equals(req.getParameter("submod"))) {
			String application = req.getParameter("application");
			if (application != null) {
				usersBean.setApplication(application);
				usersBean.addListParameter("application", application);
				users = createUserList(req, usersBean, BESUserFilterRestriction
					.hasApplication(application));
			}
			String[] applications = besService.getApplications();
			HashMap<String, Long> apps = new HashMap<String, Long>();
			ArrayList<String> appNames = new ArrayList<String>();
			// Only applications with at least one user enter the name list and the count map. The
			// list keeps the service's order, and the map gives each name its count.
			for (int i = 0; i < applications.length; i++) {
				String app = applications[i];
				long count = getUserCount(BESUserFilterRestriction.hasApplication(app));
				if (count > 0) {
					apps.put(app, count);
					appNames.add(app);
				}
			}
			usersBean.setApplicationsCount(apps);
			usersBean.setApplicationNames(appNames.toArray(new String[appNames.size()]));
			logUserAction(sessionBean.getUsername(), "view BESUsers (applications)");
		}

		if ("homenetwork".equals(req.getParameter("submod"))) {
			usersBean.setListHeader(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.homenetwork"));
			String homenetwork = req.getParameter("homenetwork");
			if (homenetwork != null) {
				usersBean.addListParameter("homenetwork", homenetwork);
				// Uses the same "empty" convention as the views above, here for the home network
				// field.
				if ("empty".equals(homenetwork)) {
					users = createUserList(req, usersBean, BESUserFilterRestriction.or(
						BESUserFilterRestriction
							.isNull(BESUserFilter.Field.HOME_NETWORK),
						BESUserFilterRestriction.eq(BESUserFilter.Field.HOME_NETWORK,
							"")));
				} else {
					users = createUserList(req, usersBean, BESUserFilterRestriction.eq(
						BESUserFilter.Field.HOME_NETWORK, homenetwork));
				}
			}
			String[] homenetworks = besService.getHomeNetworks();
			List<UserFilterEntry> cvs = new ArrayList<UserFilterEntry>();
			for (String cv : homenetworks) {
				UserFilterEntry filterEntry = new UserFilterEntry();
				filterEntry.setText(cv);
				filterEntry.setCount(getUserCount(BESUserFilterRestriction.eq(
					BESUserFilter.Field.HOME_NETWORK, cv)));
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("homenetwork", cv);
				filterEntry.setParameter(parameter);
				if (cv.equals(homenetwork)) {
					filterEntry.setSelected(true);
				}
				cvs.add(filterEntry);
			}
			UserFilterEntry filterEntry = new UserFilterEntry();
			filterEntry.setNoInfo(true);
			filterEntry.setText(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.unassigned"));
			filterEntry.setCount(getUserCount(BESUserFilterRestriction.or(
				BESUserFilterRestriction.isNull(BESUserFilter.Field.HOME_NETWORK),
					BESUserFilterRestriction.eq(BESUserFilter.Field.HOME_NETWORK, ""))));
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("homenetwork", "empty");
			filterEntry.setParameter(parameter);
			if ("empty".equals(homenetwork)) {
				filterEntry.setSelected(true);
			}
			cvs.add(filterEntry);
			usersBean.setFilterEntries(cvs);
			logUserAction(sessionBean.getUsername(), "view BESUsers (home network)");
		}
		
		if ("devicetype".equals(req.getParameter("submod"))) {
			usersBean.setListHeader(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.devicetype"));
			String devicetype = req.getParameter("devicetype");
			if (devicetype != null) {
				usersBean.addListParameter("devicetype", devicetype);
				// Uses the same "empty" convention as the views above, here for the device type
				// field.
				if ("empty".equals(devicetype)) {
					users = createUserList(req, usersBean, BESUserFilterRestriction.or(
						BESUserFilterRestriction
							.isNull(BESUserFilter.Field.DEVICE_TYPE),
						BESUserFilterRestriction.eq(BESUserFilter.Field.DEVICE_TYPE,
							"")));
				} else {
					users = createUserList(req, usersBean, BESUserFilterRestriction.eq(
						BESUserFilter.Field.DEVICE_TYPE, devicetype));
				}
			}
			String[] devicetypes = besService.getDeviceTypes();
			List<UserFilterEntry> cvs = new ArrayList<UserFilterEntry>();
			for (String cv : devicetypes) {
				UserFilterEntry filterEntry = new UserFilterEntry();
				filterEntry.setText(cv);
				filterEntry.setCount(getUserCount(BESUserFilterRestriction.eq(
					BESUserFilter.Field.DEVICE_TYPE, cv)));
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("devicetype", cv);
				filterEntry.setParameter(parameter);
				if (cv.equals(devicetype)) {
					filterEntry.setSelected(true);
				}
				cvs.add(filterEntry);
			}
			UserFilterEntry filterEntry = new UserFilterEntry();
			filterEntry.setNoInfo(true);
			filterEntry.setText(LanguageService.getString(sessionBean
				.getLanguageType(), "besuser.unassigned"));
			filterEntry.setCount(getUserCount(BESUserFilterRestriction.or(
				BESUserFilterRestriction.isNull(BESUserFilter.Field.DEVICE_TYPE),
					BESUserFilterRestriction.eq(BESUserFilter.Field.DEVICE_TYPE, ""))));
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("devicetype", "empty");
			filterEntry.setParameter(parameter);
			if ("empty".equals(devicetype)) {
				filterEntry.setSelected(true);
			}
			cvs.add(filterEntry);
			usersBean.setFilterEntries(cvs);
			logUserAction(sessionBean.getUsername(), "view BESUsers (device type)");
		}

		if ("top20".equals(req.getParameter("submod"))) {
			// A pair that names an existing BES server narrows the list to that server, and the
			// server's host id is shown as the chosen server. If the pair names no server, both
			// ids are cleared and the list covers all servers.
			if (besId != null && besSqlId != null) {
				try {
					BESServerDBBean besBean = besService.getBESServerById(besId, besSqlId);
					usersBean.setBesId(besBean.getHostId().toString());
				} catch (ItemNotFoundException e) {
					// ignore
					besId = null;
					besSqlId = null;
				}
			}

			Top20ListGenerator.Type type = null;
			String list = req.getParameter("list");
			// An unknown or missing list value leaves type null. Then no table generator is set
			// and the page shows no list.
			if ("pending".equals(list)) {
				type = Top20ListGenerator.Type.PENDING_MESSAGES;
			} else if ("failed".equals(list)) {
				type = Top20ListGenerator.Type.FAILED_MESSAGES;
			} else if ("sent".equals(list)) {
				type = Top20ListGenerator.Type.SENT_MESSAGES;
			} else if ("total".equals(list)) {
				type = Top20ListGenerator.Type.TOTAL_ITEMS;
			} else if ("traffic".equals(list)) {
				type = Top20ListGenerator.Type.TRAFFIC;
			} else if ("active".equals(list)) {
				type = Top20ListGenerator.Type.MOST_ACTIVE;
			} else if ("inactive".equals(list)) {
				type = Top20ListGenerator.Type.MOST_INACTIVE;
			} else if ("mailbox".equals(list)) {
				type = Top20ListGenerator.Type.MAILBOX_SIZE;
			}

			if (type != null) {
				TableGenerator<BESUserDBBean, BESUserFilter.Field> tg;
				// With a server, the ids are echoed as list parameters so that links and exports
				// keep the same server.
				if (besId != null && besSqlId != null) {
					tg = new Top20ListGenerator(
						type, top, besId, besSqlId, getServiceRegistry(),
						LanguageService.getInstance().getLocale(
								sessionBean.getLanguageType()));
					usersBean.addListParameter("besserverid", besId.toString());
					usersBean.addListParameter("bessqlserverid", besSqlId.toString());
				} else {
					tg = new Top20ListGenerator(
						type,	top, getServiceRegistry(),
						LanguageService.getInstance().getLocale(
								sessionBean.getLanguageType()));
				}
				usersBean.setTableGenerator(tg);
				usersBean.addListParameter("list", list);
				logUserAction(sessionBean.getUsername(), "view BESUsers (top " + top
					+ " " + type + ")");
			}
		}

		// users is non-null only when a filtered list submod ran. The column list comes from the
		// session's choice or the default, and the nopinusers view leaves out PIN.
		if (users != null) {
			List<BESUserFilter.Field> fields = new ArrayList<BESUserFilter.Field>();
			for (Field field : sessionBean.getBESUserListFields().isEmpty() ? DEFAULT_BES_USER_LIST_FIELDS : sessionBean.getBESUserListFields()) {
				if("nopinusers".equals(req.getParameter("submod")) && field == Field.PIN)
					continue;
				fields.add(field);
			}
			UserListGenerator ulg = new UserListGenerator(users, getServiceRegistry(),
					LanguageService.getInstance().getLocale(
							sessionBean.getLanguageType()), fields);
			usersBean.setTableGenerator(ulg);
		}

		// Dropdown data for every view: the active BES servers and mail servers sorted by host
		// name, the e-mail domains and the non-RIM application names.
		BESServerDBBean[] besServers = besService.getActiveBESServers();
		Arrays.sort(besServers, new ServerHostnameComparator());
		usersBean.setBesServers(besServers);

		MailServer[] mailServers = mailServerService.getMailServers();
		Arrays.sort(mailServers, new ServerHostnameComparator());
		usersBean.setMailServers(mailServers);

		usersBean.setEmailDomains(besService.getEmailDomains());

		usersBean.setNonRimApplications(besUserService.getNonRimApplicationNames());

		// Page count and current page are derived from what createUserList stored. With perPage 25
		// and 60 users, the count is ceil(2.4) = 3. A start of 50, stored as 51, gives page
		// ceil(2.04) = 3.
		usersBean.setPageCount((int) Math.ceil(usersBean.getUserCount()
			/ (double) perPage));
		usersBean.setPage((int) Math.ceil(usersBean.getStart() / (double) perPage));

		// Shows the actions queued under the empty identifier, which are the ones queued from this
		// list page.
		usersBean.setActions(new ActionBeanBuilder(sessionBean
			.getActionsForIdentifier(new EmptyIdentifier()), sessionBean
			.getLanguageType()).getBeans());
		// A missing submod is rendered as the search view.
		usersBean.setSubmod(req.getParameter("submod"));
		if(usersBean.getSubmod() == null)
			usersBean.setSubmod("search");
		req.setAttribute("usersBean", usersBean);
		
		// CSV and PDF export need a table generator, so they also work for top20 lists. KML needs
		// the user iterator, which only the filtered list views produce. Any other request renders
		// the JSP with the usersBean attribute set above.
		if ("csv".equals(req.getParameter("export")) && usersBean.getTableGenerator() != null) {
			doCsvExport(req, resp, usersBean.getTableGenerator());
		} else if ("pdf".equals(req.getParameter("export"))
			&& usersBean.getTableGenerator() != null) {
			doPdfExport(req, resp, usersBean.getTableGenerator());
		} else if ("kml".equals(req.getParameter("export")) && users != null) {
			doKmlExport(req, resp, users);
		} else {
			getServletContext().getRequestDispatcher("/besusers.jsp").forward(req, resp);
		}
	}

	/**
	 * Writes a KML document with one placemark per user that has a location date; users without
	 * one are skipped. The description shows the location date in the short date-time form of the
	 * session's locale.
	 */
	private void doKmlExport(HttpServletRequest req, HttpServletResponse resp,
			Iterator<BESUserDBBean> users) throws Exception {
		resp.setContentType("application/vnd.google-earth.kml+xml");
		
		BufferedWriter writer = new BufferedWriter(resp.getWriter());
		
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.write("<kml xmlns=\"http://earth.google.com/kml/2.2\">");
		
		SessionBean sessionBean = getSessionBean(req);

		Locale locale = LanguageService.getInstance().getLocale(sessionBean.getLanguageType());
		
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
		
		writer.write("<Folder>");
		writer.write("<name>"+LanguageService.getString(sessionBean.getLanguageType(), "besuser.title")+"</name>");
		
		while (users.hasNext()) {
			BESUserDBBean besUser = users.next();
			if(besUser.getLocationDate() != null) {
				writer.write("<Placemark>");
				
				writer.write("<name>" + escapeXml(besUser.getDisplayName()) + "</name>");
				writer.write("<description>" + df.format(besUser.getLocationDate()) + "</description>");

				writer.write("<Point>");
				// KML expects longitude first, then latitude, then altitude, which is fixed at 0
				// here.
				writer.write("<coordinates>" + besUser.getLocationLongitude() + "," + besUser.getLocationLatitude() + ",0</coordinates>");
				writer.write("</Point>");

				writer.write("</Placemark>");
			}
		}
		
		writer.write("</Folder>");
		writer.write("</kml>");
		// Flushes rather than closes, leaving the response writer to the container.
		writer.flush();
	}

	/**
	 * Replaces & first so that the & of the entities added after it is not escaped again. For
	 * example "A&B <x>" becomes "A&amp;B &lt;x&gt;". Quotes are left unchanged, which is enough
	 * for element text.
	 */
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	

	/**
	 * Streams whatever rows the table generator yields. Because createUserList drops the page
	 * limit on export, a list export holds all matching users from start onward.
	 */
	private void doCsvExport(HttpServletRequest req,
			HttpServletResponse resp, 
			TableGenerator<?, ?> tableGenerator) throws Exception {
		executeCommand(new CsvExportWriter(tableGenerator), req,
				resp);
	}

	
	/**
	 * Picks a localized header and an extra title part from submod and its parameters, then
	 * renders the table on landscape A4 through the PDF writer. A missing submod returns without
	 * writing any response.
	 */
	private void doPdfExport(HttpServletRequest req,
			HttpServletResponse resp, 
			TableGenerator<?, ?> tableGenerator) throws Exception {
		BESService besService = getServiceRegistry().getService(
				BESService.class);
		SessionBean sessionBean = getSessionBean(req);

		String submod = req.getParameter("submod");
		if(submod == null)
			return;
		
		String header = "";
		String addedHeaderTitle = "";
		
		// For allusers the extra title joins the texts for the chosen BES server, mail server and
		// e-mail domain with ", " and wraps them in parentheses, for example "(<server text>,
		// <domain text>)". With no such filter it stays empty.
		if ("allusers".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.all");
			if (req.getParameter("besId") != null) {
				BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(req
						.getParameter("besId"));
				BESServerDBBean besServer = besService.getBESServerById(besId);
				addedHeaderTitle = addedHeaderTitle
						+ LanguageService.getString(sessionBean
								.getLanguageType(), "reporting.forbes",
								besServer.getName());
			}
			if (req.getParameter("mailId") != null) {
				Long mailId = Long.valueOf(req.getParameter("mailId"));
				MailServer mailServer = getServiceRegistry()
						.getService(MailServerService.class)
						.getMailServerById(mailId);
				if(addedHeaderTitle.length() > 0)
					addedHeaderTitle = addedHeaderTitle + ", ";
				addedHeaderTitle = addedHeaderTitle
						+ LanguageService
								.getString(sessionBean.getLanguageType(),
										"reporting.formailserver", mailServer
												.getHost().getHost());
			}
			if (req.getParameter("emailDomain") != null) {
				String emailDomain = req.getParameter("emailDomain");
				if(addedHeaderTitle.length() > 0)
					addedHeaderTitle = addedHeaderTitle + ", ";
				addedHeaderTitle = addedHeaderTitle
						+ LanguageService.getString(sessionBean
								.getLanguageType(), "reporting.fordomain",
								emailDomain);
			}
			if(addedHeaderTitle.length() > 0)
				addedHeaderTitle = "(" + addedHeaderTitle + ")"; 
		} else if ("pendingusers".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.pending");
		} else if ("smime".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
			"besuser.smime");
		} else if ("nopinusers".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.nopinusers");
		} else if ("bbpinusers".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.bbpinusers");
		} else if ("connectpinusers".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.connectpinusers");
		} else if ("top20".equals(submod)) {
			String list = req.getParameter("list");
			if ("pending".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20pending");
			} else if ("failed".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20failed");
			} else if ("active".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20active");
			} else if ("sent".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20sent");
			} else if ("total".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20total");
			} else if ("inactive".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20inactive");
			} else if ("traffic".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20traffic");
			} else if ("mailbox".equals(list)) {
				header = LanguageService.getString(sessionBean.getLanguageType(),
						"besuser.top20mailboxsize");
			}
		} else if ("group".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.group");
			// For groupId "empty" the title stays empty; otherwise the group is looked up by its
			// id and SQL server id to show its name.
			if (!"empty".equals(req.getParameter("groupId"))) {
				Long groupId = Long.parseLong(req.getParameter("groupId"));
				Long serverId = Long.parseLong(req.getParameter("sqlServerId"));
				BESGroupService besGroupService = getServiceRegistry()
						.getService(BESGroupService.class);
				BESGroup group = besGroupService.getBESGroup(groupId, serverId);
				addedHeaderTitle = group.getName();
			}
		} else if ("clientversion".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.clientversion");
			String clientVersion = req.getParameter("clientversion");
			addedHeaderTitle = clientVersion;
		} else if ("handheldversion".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.handheldversion");
			String handheldVersion = req.getParameter("handheldversion");
			addedHeaderTitle = handheldVersion;
		} else if ("applications".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.applications");
			String application = req.getParameter("application");
			addedHeaderTitle = application;
		} else if ("homenetwork".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.homenetwork");
			String homenetwork = req.getParameter("homenetwork");
			addedHeaderTitle = homenetwork;
		} else if ("devicetype".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"detail.user.devicetype");
			String devicetype = req.getParameter("devicetype");
			addedHeaderTitle = devicetype;
		} else if ("itpolicy".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"detail.user.itpolice2id");
			Long itPolicyId = Long.valueOf(req.getParameter("itPolicyId"));
			Long sqlServerId = Long.valueOf(req.getParameter("sqlServerId"));
			ITPolicyService itPolicyService = getServiceRegistry()
					.getService(ITPolicyService.class);
			HostService hostService = getServiceRegistry()
					.getService(HostService.class);

			// Builds the same label as the IT-policy list view: the policy name followed by the
			// host of its SQL server in parentheses.
			BESITPolicy itPolicy = itPolicyService.getITPolicy(itPolicyId,
					sqlServerId);
			BESSqlServerDBBean sqlServer = besService
					.getBESSqlServer(sqlServerId);
			HostDBBean host = hostService.getHost(sqlServer.getHostId());
			addedHeaderTitle = itPolicy.getPolicyName() + " ("
					+ host.getHost() + ")";
		} else if ("search".equals(submod)) {
			header = LanguageService.getString(sessionBean.getLanguageType(),
					"besuser.search");
			String searchstring = req.getParameter("searchstring");
			if (searchstring != null) {
				addedHeaderTitle = "\"" + searchstring + "\"";
			}
		}

		// An iText Document with A4 turned to landscape and margins of 40 left, 40 right, 30 top
		// and 20 bottom points.
		Document doc = new Document(PageSize.A4.rotate(), 40, 40, 30, 20);
		PdfReportGenerator pdfReportGenerator = new UserListReportGenerator(
				header, sessionBean.getLocale(), tableGenerator, addedHeaderTitle);

		executeCommand(new PdfExportWriter(doc, pdfReportGenerator), req,
				resp);
	}

	
	/**
	 * Starts from a fresh filter obtained from BESService and adds the restrictions in the order
	 * given. With none, the filter carries no restrictions.
	 */
	private BESUserFilter createBESUserFilter(BESUserFilterRestriction... restrictions) throws UserServiceException {
		BESService besService = getServiceRegistry().getService(
				BESService.class);
		BESUserFilter filter = besService.createBESUserFilter();
		for (BESUserFilterRestriction restriction : restrictions) {
			filter.add(restriction);
		}
		return filter;
	}
	
	/**
	 * Counts with a filter built only from the given restrictions. The counts in the filter
	 * entries therefore ignore the request's server, mail, domain and application filters as well
	 * as paging.
	 */
	private int getUserCount(BESUserFilterRestriction... restrictions) throws UserServiceException, BESServiceException {
		BESService besService = getServiceRegistry().getService(
				BESService.class);
		BESUserFilter filter = createBESUserFilter(restrictions);
		return besService.getBESUserCount(filter);
	}
	
	/**
	 * Builds the filter from the restrictions plus the request's dropdown filters, then sets the
	 * first result, the page size and the order. It stores the paging, sort and filter state on
	 * usersBean for the JSP links and returns an iterator over the current page, or over all rows
	 * from start onward when export is set.
	 */
	private Iterator<BESUserDBBean> createUserList(HttpServletRequest req,
			BESUsersBean usersBean, BESUserFilterRestriction ... restrictions) throws ConfigServiceException,
			UserServiceException, BESServiceException {
		BESService besService = getServiceRegistry().getService(
				BESService.class);
		ConfigService configService = getServiceRegistry()
				.getService(ConfigService.class);
		
		int start = 0;
		if (req.getParameter("start") != null) {
			start = Integer.parseInt(req.getParameter("start"));
		}
		usersBean.setStart(start);
		// Any export parameter, whatever its value, switches off the page limit.
		boolean export = (req.getParameter("export") != null);
		int perPage = configService.getIntegerValue(ConfigKey.PER_PAGE_COUNT);

		BESUserFilter filter = createBESUserFilter(restrictions);

		// Each dropdown's own label value means no filter. Any other value is applied and echoed
		// as a list parameter so that paging and sorting links keep it.
		String besIdString = req.getParameter("besId");
		if (besIdString != null && !besIdString.equals("BlackBerry Server")) {
			BESServerDBBean.Id myBesServerId = BESServerDBBean.Id.valueOf(besIdString);
			filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.BES_SERVER_ID, 
					myBesServerId));
			usersBean.addListParameter("besId", besIdString);
			usersBean.setBesId(besIdString);
		}

		String mailIdString = req.getParameter("mailId");
		if (mailIdString != null && !mailIdString.equals("Mail Server")) {
			Long myMailServerId = Long.valueOf(mailIdString);
			filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.MAIL_SERVER_ID,
					myMailServerId));
			usersBean.addListParameter("mailId", mailIdString);
			usersBean.setMailId(mailIdString);
		}

		String emailDomainString = req.getParameter("emailDomain");
		if (emailDomainString != null
				&& !emailDomainString.equals("email Domain")) {
			// Matches addresses ending in @ plus the domain; for example example.com gives the
			// pattern %@example.com.
			filter.add(BESUserFilterRestriction.like(BESUserFilter.Field.EMAIL, "%@" + emailDomainString));
			usersBean.setEmailDomain(emailDomainString);
			usersBean.addListParameter("emailDomain", emailDomainString);
		}

		String nonRimAppName = req.getParameter("appName");
		if (nonRimAppName != null && !nonRimAppName.equals("Application")) {
			filter.add(BESUserFilterRestriction.hasApplication(nonRimAppName));
			usersBean.setNonRimApplication(nonRimAppName);
			usersBean.addListParameter("appName", nonRimAppName);
		}

		filter.setFirstResult(start);
		if (!export) {
			filter.setMaxResults(perPage);
		}

		BESUserFilter.Field order;
		boolean desc = false;
		if (req.getParameter("order") != null) {
			// order is an index into Field.values(), so 0 selects the first constant, and an index
			// outside the enum throws ArrayIndexOutOfBoundsException. Without it the list sorts by
			// display name. desc is on whenever its parameter is present, whatever the value.
			order = BESUserFilter.Field.values()[Integer.parseInt(req
					.getParameter("order"))];
		} else {
			order = BESUserFilter.Field.DISPLAY_NAME;
		}
		if(req.getParameter("desc") != null) {
			desc = true;
			usersBean.setDesc(desc);
		}
		
		filter.setOrder(order, desc);
		usersBean.setOrder(order.ordinal());

		int count = besService.getBESUserCount(filter);
		Iterator<BESUserDBBean> users = besService.getBESUsersIterator(filter);

		// Sets the paging links. With perPage 25, start 50 and 60 users, 75 >= 60, so next stays
		// at 50 and is hidden, and previous is 25. At start 25, previous becomes 0 because 0 is
		// not > 0. Only start 0 hides the previous link.
		if (start + perPage >= count) {
			usersBean.setNext(start);
			usersBean.setHideNext(true);
		} else {
			usersBean.setNext(start + perPage);
		}

		if (start - perPage > 0) {
			usersBean.setPrevious(start - perPage);
		} else {
			usersBean.setPrevious(0);
		}

		if (start == 0) {
			usersBean.setHidePrev(true);
		}

		// From here on, start is stored one-based for display, so 0 becomes 1; doWork's page
		// number is computed from this value.
		usersBean.setStart(start + 1);
		usersBean.setUserCount(count);

		return users;
	}

	/**
	 * Key for the add-user page's queued actions. Every instance equals every other and hashes to
	 * 1, so the new instance made on each request finds the same list, while equals rejects
	 * objects of any other class, such as EmptyIdentifier.
	 */
	private static class AddUserIdentifier implements Serializable {
		
		private static final long serialVersionUID = 2400838180869260659L;

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			return 1;
		}
	}

	
	/**
	 * Handles the add-user page. add queues one add-users action built from the numbered form
	 * rows, import reads a CSV into prefilled rows, and lookup answers an LDAP search as plain
	 * text and returns. Every other path ends by filling an AddUserBean with server choices and
	 * queued actions and forwarding to the JSP.
	 */
	private void doAddUser(final SessionBean sessionBean,
		final HttpServletRequest req, final HttpServletResponse resp)
		throws Exception {
		ServiceRegistry serviceRegistry = getServiceRegistry();
		LDAPService ldapService = serviceRegistry
			.getService(LDAPService.class);
		BESService besService = serviceRegistry
				.getService(BESService.class);
		BESUserAdminClient besUserAdminClient = serviceRegistry
				.getService(BESUserAdminClient.class);
		ConfigService configService = serviceRegistry
				.getService(ConfigService.class);

		AddUserBean addUserBean = new AddUserBean();
		// The chosen server. import may replace it with the form field from the multipart body,
		// which is read there as a stream.
		String besIdStr = req.getParameter("server");

		if ("add".equals(req.getParameter("act"))) {
			BESServerDBBean.Id besServerId = BESServerDBBean.Id.valueOf(req.getParameter("server"));
			BESServerDBBean besServer = besService.getBESServerById(besServerId);
			ArrayList<AddUsersData> tempUsers = new ArrayList<AddUsersData>();
			int count = Integer.parseInt(req.getParameter("count"));
			
			int defaultActExpiry = configService.getIntegerValue(ConfigKey.EA_DEFAULT_EXPIRY_TIME);
			
			// Rows are numbered from 1 to count, with fields named email_1, pin_1 and so on. Rows
			// with an empty or missing email are skipped.
			for (int i = 1; i <= count; i++) {
				String email = req.getParameter("email_" + i);
				String pin = req.getParameter("pin_" + i);
				String actpwd = req.getParameter("actpwd_" + i);
				Integer actexpiry;
				// An empty or non-numeric expiry falls back to the configured default expiry.
				if(!Utils.isEmpty(req.getParameter("actexpiry_" + i))) {
					try {
						actexpiry = Integer.valueOf(req.getParameter("actexpiry_" + i));
					} catch(NumberFormatException e) {
						actexpiry = defaultActExpiry;
					}
				} else 
					actexpiry = defaultActExpiry;
				String itpolicy = req.getParameter("itpolicy_" + i);
				String group = req.getParameter("group_" + i);
				if (email != null && email.length() > 0) {
					AddUsersData userdata;

					// mail store type 2 is Domino
					if (besServer.getMailStoreType() == BESMailStoreType.TYPE_DOMINO) {
						String addressbookDatabase = req.getParameter("addrdb_"
							+ i);
						String memoDatabase = req.getParameter("memodb_" + i);
						if (actexpiry != null) {
							userdata = new AddUsersData(email, itpolicy, pin,
								actpwd, actexpiry, group, addressbookDatabase,
								memoDatabase);
						} else {
							userdata = new AddUsersData(email, itpolicy, pin,
								actpwd, group, addressbookDatabase, memoDatabase);
						}
					} else {
						if (actexpiry != null) {
							userdata = new AddUsersData(email, itpolicy, pin,
								actpwd, actexpiry, group);
						} else {
							userdata = new AddUsersData(email, itpolicy, pin,
								actpwd, group);
						}
					}
					tempUsers.add(userdata);
				}
			}
			// All rows go into a single action, which is queued only when at least one row had an
			// email.
			if (tempUsers.size() > 0) {
				ActionHolder action = besUserAdminClient.addUsers(besServer, tempUsers);
				sessionBean.addAction(new AddUserIdentifier(), action);
				logUserAction(sessionBean.getUsername(),
						"added AddUserAction to AdminClient");
			}
		} else if ("clearadminclientlist".equals(req.getParameter("act"))) {
			sessionBean.clearActions(new AddUserIdentifier());
		} else if ("import".equals(req.getParameter("act"))) {
			ServletFileUpload upload = new ServletFileUpload();

			List<String[]> users = new LinkedList<String[]>();

			FileItemIterator iter = upload.getItemIterator(req);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String name = item.getFieldName();

				// Every field of every CSV line is trimmed, and the lines are kept as rows to
				// prefill the form. Unlike the list import, no user lookup is done here.
				if (!item.isFormField()) {
					if ("file".equals(name)) {
						CsvReader reader = new CsvReader(new InputStreamReader(
							item.openStream(), Charset.forName("US-ASCII")));
						reader.setFieldDelimiter(';');
						String[] user;
						while ((user = reader.readLine()) != null) {
							for(int i=0; i< user.length; i++) {
								user[i] = user[i].trim();
							}
							users.add(user);
						}
						reader.close();
					}
				} else {
					if ("server".equals(name)) {
						besIdStr = Streams.asString(item.openStream());
					}
				}
			}

			addUserBean.setUsers(users.toArray(new String[users.size()][]));

		} else if ("lookup".equals(req.getParameter("act"))) {
			// Writes UTF-8 plain text of key=value; pairs, one for each LDAP result whose key is
			// not already a BES user's mailbox address; for example two new users give "a=A;b=B;".
			// It returns before the JSP forward because the response body is already written.
			OutputStreamWriter owriter = new OutputStreamWriter(resp
				.getOutputStream(), "UTF-8");
			PrintWriter writer = new PrintWriter(owriter);

			resp.addHeader("Content-Type", "text/plain; charset=UTF-8");

			Long id = Long.valueOf(req.getParameter("id"));
			int maxCount = Integer.parseInt(req.getParameter("maxcount"));
			int searchType = Integer.parseInt(req.getParameter("searchtype"));
			String searchString = req.getParameter("searchstring");

			LDAPHostDBBean ldapHost = ldapService.getLDAPHost(id);

			Map<String, String> emails = LDAPLookupService.doLookup(ldapHost,
				maxCount, searchType, searchString);
			for (Map.Entry<String, String> entry : emails.entrySet()) {
				try {
					besService.getBESUserByMailboxSMTPAddr(entry.getKey());
				} catch (ItemNotFoundException e) {
					writer.write(entry.getKey() + "=" + entry.getValue() + ";");
				}
			}
			writer.close();
			logUserAction(sessionBean.getUsername(), "added lookup on "
				+ ldapHost.getHost() + " (" + searchString + ")");

			return;
		} else if("refresh".equals(req.getParameter("act")) && AAUtils.isAjaxRequest(req)) {
			AAUtils.addZonesToRefresh(req, "actions");
		}

		BESServerDBBean[] servers = besService.getBESServers();
		Arrays.sort(servers, new ServerHostnameComparator());
		addUserBean.setServers(servers);
		// Server-specific choices are loaded only when a server is chosen: its IT policies and
		// groups from its SQL server, and the LDAP hosts. The groups are sorted by name, ignoring
		// case.
		if (!Utils.isEmpty(besIdStr)) {
			ITPolicyService itPolicyService = serviceRegistry
				.getService(ITPolicyService.class);
			BESGroupService besGroupService = serviceRegistry
				.getService(BESGroupService.class);
			BESServerDBBean.Id besId = BESServerDBBean.Id.valueOf(besIdStr);
			BESServerDBBean bes = besService.getBESServerById(besId);
			addUserBean.setServer(bes);
			addUserBean
				.setDomino(bes.getMailStoreType() == BESMailStoreType.TYPE_DOMINO);

			BESITPolicy[] itPolicies = itPolicyService
				.getITPoliciesForSqlServer(bes.getBesSqlServerId());
			addUserBean.setItPolicies(itPolicies);

			Collection<BESGroup> groups = besGroupService.getBESGroupsByServer(
					bes.getBesSqlServerId()).values();
			BESGroup[] sortedGroups = groups.toArray(new BESGroup[groups.size()]);
			Arrays.sort(sortedGroups, new Comparator<BESGroup>() {
				public int compare(BESGroup o1, BESGroup o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			addUserBean.setGroups(sortedGroups);
			addUserBean.setLdapHosts(ldapService.getLDAPHosts());

			// With no imported rows, the form gets one row of six empty fields, so a single input
			// row is shown.
			if (addUserBean.getUsers() == null
				|| addUserBean.getUsers().length == 0) {
				addUserBean.setUsers(new String[][] { { "", "", "", "", "", "" } });
			}
		}

		List<ActionHolder> actions = sessionBean
				.getActionsForIdentifier(new AddUserIdentifier());
		addUserBean.setActions(new ActionBeanBuilder(actions, sessionBean
				.getLanguageType()).getBeans());

		// Reports pending work if any action queued under AddUserIdentifier is still in the admin
		// client's pending list. The contains check relies on ActionHolder.equals.
		boolean hasPendingActions = false;
		List<ActionHolder> pendingActions = Arrays.asList(besUserAdminClient
				.getPendingActions());
		for(ActionHolder action: actions)
			if(pendingActions.contains(action)) {
				hasPendingActions = true;
				break;
			}
		addUserBean.setPendingActions(hasPendingActions);
		
		req.setAttribute("addUserBean", addUserBean);
		getServletContext().getRequestDispatcher("/admin/adduser.jsp")
			.forward(req, resp);

	}

	
	
	/**
	 * Returns null when the session holds no selection. HttpServletRequest.getSession() creates a
	 * session if none exists.
	 */
	public static SelectedUsersBean getSelectedUsersBean(HttpServletRequest req) {
		return (SelectedUsersBean) req.getSession().getAttribute(
			"selectedUsersBean");
	}
	
}
