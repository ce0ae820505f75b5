/*
 * Covers the remaining administration screens with one admin browser per test. The helpers form
 * and set let a test post a page's form back the way a browser would: form collects the name/value
 * pairs of the form that holds a given field, set replaces one value, and the list is posted to
 * /test as an array. Other steps create fixture data (a host, NamedBES instances, a notification)
 * through the registry's services and then check both the rendered pages and the stored values.
 */
package de.cyranix.web.modules.admin;

import static org.junit.Assert.*;

import de.cyranix.Version;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.NotificationService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.web.NamedBES;
import de.cyranix.web.WebApp;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Administration: users, groups and their rights, the settings, the BES detail page's
 * sections, the compliance blacklist, the admin client's actions, the notifications sent and the
 * agent installer's JNLP file.
 */
public class AdminScreensTest {

	/**
	 * A fresh admin session for each test method, since JUnit creates a new instance per test.
	 */
	private final WebApp.Browser admin;

	public AdminScreensTest() throws Exception {
		admin = new WebApp.Browser("w6admin", User.Type.ADMIN);
	}

	private static String unescape(String text) {
		// Reverses the page's HTML escapes; "&amp;" is replaced last so that, for example,
		// "&amp;lt;" becomes "&lt;" instead of "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&#034;", "\"").replace("&#039;", "'").replace("&amp;", "&");
	}

	/** the fields a browser posts from the page's form that holds the given field */
	private static List<String> form(String page, String field) {
		// The form is found by searching backwards from the field for the nearest "<form" and
		// forwards for "</form>"; the field must be on the page, because a -1 index makes
		// substring throw.
		int at = page.indexOf("name=\"" + field + "\"");
		String form = page.substring(page.lastIndexOf("<form", at), page.indexOf("</form>", at));
		List<String> fields = new ArrayList<String>();
		// Group 1 is the input type, group 2 the name, group 3 the optional value and group 4 the
		// checked flag; only inputs whose type attribute comes before their name are matched.
		Matcher input = Pattern.compile("<input type=\"(text|password|hidden|checkbox)\" name=\"([^\"]+)\"[^>]*?(?: value=\"([^\"]*)\")?( checked)?>")
				.matcher(form);
		while (input.find()) {
			// Unchecked checkboxes are skipped, as a browser leaves them out. A checked one is
			// sent as "on" whatever its value attribute says, and an input without a value is sent
			// as an empty string.
			if (!"checkbox".equals(input.group(1)) || input.group(4) != null) {
				fields.add(unescape(input.group(2)));
				fields.add("checkbox".equals(input.group(1)) ? "on" : unescape(input.group(3) == null ? "" : input.group(3)));
			}
		}
		Matcher select = Pattern.compile("<select name=\"([^\"]+)\">(.*?)</select>", Pattern.DOTALL).matcher(form);
		while (select.find()) {
			Matcher option = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(select.group(2));
			String value = null;
			while (option.find()) {
				// The first option is kept unless a later one is marked selected; for options a, b
				// (selected), c the result is b, and with several selected the last one wins. A
				// select without options posts null.
				value = value == null || option.group(2) != null ? option.group(1) : value;
			}
			fields.add(select.group(1));
			fields.add(value);
		}
		return fields;
	}

	/**
	 * Replaces the value after the first occurrence of name and returns the same list so calls can
	 * be chained; if the name is absent, indexOf gives -1 and index 0, the first field name, is
	 * overwritten.
	 */
	private static List<String> set(List<String> fields, String name, String value) {
		fields.set(fields.indexOf(name) + 1, value);
		return fields;
	}

	@Test
	public void usersAreAddedEditedAndDeleted() throws Exception {
		String page = admin.post("/test", "mod", "admin", "submod", "user", "act", "addUser", "userName", "w6new", "userEmail",
				"w6new@example.org", "password", "pw1", "password2", "pw1", "usertype", "0");
		assertTrue(page, page.contains("<td>w6new</td><td>w6new@example.org</td>"));
		UserService users = WebApp.registry().getService(UserService.class);
		Long id = users.getUser("w6new").getId();

		page = admin.get("/test?mod=admin&submod=user&act=editUser&userId=" + id);
		List<String> edit = form(page, "userEmail");
		// The hidden act field of the edit form must name the action that saves the user.
		assertEquals("editUserDoIt", edit.get(edit.indexOf("act") + 1));
		page = admin.post("/test", set(edit, "userEmail", "w6changed@example.org").toArray(new String[0]));
		assertTrue(page, page.contains("The user has been saved."));
		assertEquals("w6changed@example.org", users.getUser(id).getEmail());

		page = admin.get("/test?mod=admin&submod=user&act=delUser&userId=" + id);
		assertFalse(page, page.contains("<td>w6new</td>"));
		try {
			users.getUser(id);
			fail();
		} catch (ItemNotFoundException e) {
			// deleted
		}
	}

	@Test
	public void groupsGetMembersAndRights() throws Exception {
		NamedBES bes = new NamedBES("w6bes");
		Long member = WebApp.user("w6member", User.Type.USER).getId();
		String page = admin.post("/test", "mod", "admin", "submod", "groups", "act", "addgroup", "groupName", "W6 Group");
		assertTrue(page, page.contains("name=\"groupname\" value=\"W6 Group\""));
		UserService users = WebApp.registry().getService(UserService.class);
		String group = null;
		for (UserGroup g : users.getGroups()) {
			// Keeps the id of the last group named "W6 Group"; group stays null if there is none.
			group = "W6 Group".equals(g.getName()) ? g.getId().toString() : group;
		}
		page = admin.post("/test", "mod", "admin", "submod", "groups", "groupid", group, "act", "adduser2group", "availableusers",
				member.toString());
		assertEquals(1, users.getUsersForGroup(Long.valueOf(group)).length);

		String view = "viewbes_" + bes.bes.getId();
		// The rights form is the one holding the SQL server's field; the two checkboxes are
		// appended as checked pairs, because form leaves out unchecked boxes.
		List<String> rights = form(page, "viewsql_" + bes.sqlServer.getId());
		rights.addAll(List.of("viewsql_" + bes.sqlServer.getId(), "on", view, "on"));
		page = admin.post("/test", rights.toArray(new String[0]));
		assertTrue(page, page.contains("name=\"" + view + "\" checked"));
		assertTrue(users.getSQLServerRights(Long.valueOf(group), bes.sqlServer.getId()).isAllowView());

		page = admin.post("/test", "mod", "admin", "submod", "groups", "act", "changegroupname", "groupid", group, "groupname", "W6 Team");
		assertTrue(page, page.contains("The group name has been changed."));
		page = admin.get("/test?mod=admin&submod=groups&act=deletegroup&groupid=" + group);
		assertFalse(page, page.contains("W6 Team"));
	}

	@Test
	public void settingsArePostedBack() throws Exception {
		// a Domino server: the settings then hold the Domino log's severities too
		HostDBBean host = new HostDBBean();
		// The host is stored first so the server object can refer to it when it is added.
		host.setHostname("w6domino");
		WebApp.registry().getService(HostService.class).addHost(host);
		DominoServer domino = new DominoServer();
		domino.setHost(host);
		WebApp.registry().getService(DominoServerService.class).addObject(domino);
		String page = admin.get("/test?mod=admin&submod=settings");
		// The per-server severity select means the settings form now contains a select, which form
		// must pick up for the post to be complete.
		assertTrue(page, page.contains("<select name=\"dominoLogSaveSeverity."));
		List<String> settings = form(page, "pingThreshold");
		page = admin.post("/test", set(settings, "pingThreshold", "250").toArray(new String[0]));
		assertFalse(page, page.contains("Some settings were not saved"));
		assertTrue(page, page.contains("name=\"pingThreshold\" value=\"250\""));
		assertEquals(250, WebApp.registry().getService(ConfigService.class).getIntegerValue(ConfigKey.PING_THRESHOLD));
	}

	@Test
	public void emptyOrWrongSlaThresholdsDoNotAbortTheSave() throws Exception {
		List<String> settings = form(admin.get("/test?mod=admin&submod=settings"), "pingThreshold");
		// The ping threshold is emptied and the availability threshold gets a non-numeric value;
		// the save goes on and the page reports the partial failure.
		String page = admin.post("/test", set(set(settings, "slaPingThreshold", ""), "slaAvailThreshold", "w6").toArray(new String[0]));
		assertTrue(page, page.contains("Some settings were not saved (error 2)."));
	}

	@Test
	public void besDetailPageAndComplianceBlacklist() throws Exception {
		String page = admin.post("/test", "mod", "admin", "submod", "besdetailpage", "showHostInfo", "0");
		assertTrue(page, page.contains("name=\"showHostInfo\" size=\"4\" value=\"0\""));
		assertEquals(0, WebApp.registry().getService(ConfigService.class).getIntegerValue(ConfigKey.SHOW_HOST_INFO));
		// an empty value is skipped, the keys after it are still saved
		page = admin.post("/test", "mod", "admin", "submod", "besdetailpage", "showHostInfo", "", "showMessagingStats", "0");
		assertTrue(page, page.contains("name=\"showHostInfo\" size=\"4\" value=\"0\""));
		assertEquals(0, WebApp.registry().getService(ConfigService.class).getIntegerValue(ConfigKey.SHOW_MESSAGING_STATS));
		// Restores showMessagingStats to 1 after it was set to 0 above.
		admin.post("/test", "mod", "admin", "submod", "besdetailpage", "showMessagingStats", "1");

		admin.post("/test", "mod", "admin", "submod", "compliance", "act", "add", "criteria", "W6 Forbidden App");
		page = admin.post("/test", "mod", "admin", "submod", "compliance", "act", "add", "criteria", "another app");
		// The entry added later is listed before the earlier one.
		assertTrue(page, page.indexOf("<td>another app</td>") < page.indexOf("<td>W6 Forbidden App</td>"));
		page = admin.post("/test", form(page, "criteria").toArray(new String[0]));
		assertEquals(List.of("W6 Forbidden App"), WebApp.registry().getService(ConfigService.class).getValue(ConfigKey.COMPLIANCE_BLACKLIST));
	}

	@Test
	public void adminClientActionsAndNotifications() throws Exception {
		// an action for a BES without an admin client host ends at once as failed
		NamedBES bes = new NamedBES("w6bua");
		// The action is sent for one user of the NamedBES; with no admin client host it fails at
		// once and shows up on the admin client page.
		WebApp.registry().getService(BESUserAdminClient.class).killHandheld(bes.user(1, "w6lost", "26000001"));
		String page = admin.get("/test?mod=admin&submod=adminclient");
		assertTrue(page, page.contains("No useable BlackBerry User Administration Service available"));
		// Clearing the list removes the failed entry's message from the page.
		page = admin.post("/test", "mod", "admin", "submod", "adminclient", "act", "clearadminclientlist");
		assertFalse(page, page.contains("No useable BlackBerry User Administration Service available"));

		NotificationDBBean notification = new NotificationDBBean();
		notification.setReceiver("w6admin@example.org");
		notification.setSubject("W6 BES down");
		notification.setMessage("The BES W6 does not answer.");
		notification.setTime(new GregorianCalendar());
		WebApp.registry().getService(NotificationService.class).addNotification(notification);
		page = admin.get("/test?mod=admin&submod=notifications");
		assertTrue(page, page.contains("<td>w6admin@example.org</td><td>W6 BES down</td>"));
		// The search form is posted back with a term that matches no notification, so the row
		// disappears.
		page = admin.post("/test", set(form(page, "search"), "search", "nothing").toArray(new String[0]));
		assertFalse(page, page.contains("W6 BES down"));
	}

	@Test
	public void agentInstallerIsAJnlpFile() throws Exception {
		String jnlp = admin.get("/test?mod=admin&submod=agentinstaller");
		assertEquals("application/x-java-jnlp-file", admin.contentType());
		// The base URL of the application, which the JNLP codebase must equal.
		String url = admin.url("");
		assertTrue(jnlp, jnlp.contains("<jnlp spec=\"1.0+\" codebase=\"" + url + "\">"));
		assertTrue(jnlp, jnlp.contains("<jar href=\"agent/BNatorAgentInstall-" + Version.getFullVersion() + ".jar\" main=\"true\"/>"));
		// the installer joins this administrator's session
		assertTrue(jnlp, jnlp.matches("(?s).*<property name=\"JSESSIONID\" value=\"[0-9A-F]{32}\"/>.*"));
	}
}
