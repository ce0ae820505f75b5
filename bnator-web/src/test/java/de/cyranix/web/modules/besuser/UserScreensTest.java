/*
 * Drives the BES user screens over HTTP as an admin and checks the returned HTML, CSV, PDF and
 * KML: the user lists with their filters, selection, CSV import, queued actions, exports and
 * column setting, the add-user page, a user's detail, admin and log pages, data compliance and the
 * first-level module. TestBES.create() builds the test BES, its SQL server, mail server and users
 * once per class, and most tests share one admin Browser and the first user's id. Tests that
 * change selection or column settings log in with their own Browser. The last test also stores a
 * user group with BES and mail server permissions before a first-level user tries to add and
 * delete users.
 */
package de.cyranix.web.modules.besuser;

import static org.junit.Assert.*;

import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerPermissions;
import de.cyranix.services.ConfigService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.web.TestBES;
import de.cyranix.web.WebApp;
import de.cyranix.web.WebApp.Browser;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The BES user list with its filters, selection, import, actions, exports and column
 * configuration; adding users; a user's detail page with its settings and installed software,
 * his admin actions, phone/SMS/PIN logs and message tracking; data compliance; the first level.
 */
public class UserScreensTest {

	/**
	 * Admin session shared by most tests; JUnit does not run them in a set order, so selections or
	 * imports one test makes can be present when another runs.
	 */
	private static Browser browser;

	/**
	 * Id of TestBES.users[0] as text, ready for parameters such as checked_<id> and id=<id>.
	 */
	private static String user1;

	@BeforeClass
	public static void login() throws Exception {
		// The test BES has to exist before the login and before user1 is read, since both the
		// pages and user1 take their data from TestBES.
		TestBES.create();
		browser = new Browser("w4admin", User.Type.ADMIN);
		user1 = String.valueOf(TestBES.users[0].getId());
	}

	@Test
	public void userListFiltersSelectionImportAndActions() throws Exception {
		String list = browser.get("/test?mod=besuser&submod=allusers");
		assertTrue(list, list.contains("Web User 1") && list.contains("Web User 2") && list.contains("Web User 3"));
		// All three test users fit on one page, so the pager reads "page 1 of 1" and its start
		// field stays at offset 0.
		assertTrue(list, list.contains("page 1 of 1") && list.contains("name=\"start\" value=\"0\""));
		list = browser.get("/test?mod=besuser&submod=pendingusers");
		assertTrue(list, !list.contains("Web User 1") && list.contains("Web User 3"));
		list = browser.get("/test?mod=besuser&submod=search&searchstring=webuser2");
		assertTrue(list, !list.contains("Web User 1") && list.contains("Web User 2"));

		// A checked box is sent as checked_<userId>=on; the reply's action form names the BES the
		// selected users belong to.
		list = browser.post("/test?mod=besuser&submod=allusers", "act", "selectusers", "start", "0", "checked_" + user1, "on");
		assertTrue(list, list.contains("name=\"serverId\" value=\"" + TestBES.bes.getId().getId() + "\""));
		// the import selects the users of the addresses in its first column
		String boundary = "w4boundary";
		// A hand-built multipart body with one part, userlist; its first CSV line has webuser2's
		// address before a ";" and a second field, and its second line holds an address that no
		// test user has.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"userlist\"; filename=\"users.csv\"\r\n"
				+ "Content-Type: text/csv\r\n\r\nwebuser2@example.org;x\r\nnobody@example.org\r\n--" + boundary + "--\r\n";
		// send takes a raw request builder, which lets the multipart Content-Type carry the
		// boundary the body uses.
		browser.send(HttpRequest.newBuilder(URI.create(browser.url("/test?mod=besuser&act=import")))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)));
		list = browser.get("/test?mod=besuser&submod=allusers");
		// The selection now holds user 1, checked above, and user 2, matched by the import.
		assertTrue(list, list.contains("<li>Web User 1 <a") && list.contains("<li>Web User 2 <a"));
		// The action is sent for the selected users on the BES named by serverId and its SQL
		// server.
		list = browser.post("/test", "mod", "besuser", "act", "sendaction", "serverId", String.valueOf(TestBES.bes.getId().getId()), "sqlServerId",
				String.valueOf(TestBES.sqlServer.getId()), "action", "killhandheld");
		// one action per selected user, answered at once: no host runs a BES user administration client
		assertTrue(list, list.contains("<tr><td>Kill handheld</td><td>BlackBerryServer_webbes</td><td>webuser2@example.org</td>"
				+ "<td>No useable BlackBerry User Administration Service available</td></tr>"));
	}

	@Test
	public void moveWithoutTargetKeepsTheSelection() throws Exception {
		// A fresh login starts with an empty selection, so only user 1 checked below is selected.
		Browser browser = new Browser("w4move", User.Type.ADMIN);
		browser.post("/test?mod=besuser&submod=allusers", "act", "selectusers", "start", "0", "checked_" + user1, "on");
		// move2bes=-1 is sent as the target BES, and the page answers by asking for a target.
		String list = browser.post("/test", "mod", "besuser", "act", "sendaction", "serverId", String.valueOf(TestBES.bes.getId().getId()),
				"sqlServerId", String.valueOf(TestBES.sqlServer.getId()), "action", "moveusers", "move2bes", "-1");
		// no action is queued, so the users stay selected for the next try
		assertTrue(list, list.contains("please select target BES") && list.contains("<li>Web User 1 <a"));
	}

	@Test
	public void userListExportsAndColumns() throws Exception {
		String csv = browser.get("/test?mod=besuser&submod=allusers&export=csv");
		// The CSV export separates its fields with ";".
		assertTrue(csv, csv.contains("webuser1@example.org") && csv.contains(";"));
		browser.get("/test?mod=besuser&submod=allusers&export=pdf");
		// ISO-8859-1 maps each byte to one char, so the first four bytes of the body read as the
		// PDF signature.
		assertEquals("%PDF", new String(browser.response.body(), 0, 4, "ISO-8859-1"));
		String kml = browser.get("/test?mod=besuser&submod=allusers&export=kml");
		assertTrue(kml, kml.contains("<kml"));

		// Another login keeps the PIN-only column setting away from the shared admin session,
		// whose list checks look for display names.
		Browser browser = new Browser("w4columns", User.Type.ADMIN);
		String columns = browser.get("/test/besusers/columnconfig");
		assertTrue(columns, columns.contains("name=\"selectedFields\""));
		// Saving the columns answers with a redirect (302) to the page named in Referer.
		browser.send(HttpRequest.newBuilder(URI.create(browser.url("/test/besusers/columnconfig?setcolumns=Save&selectedFields=PIN")))
				.header("Referer", browser.url("/test?mod=besuser")));
		assertEquals(302, browser.response.statusCode());
		String list = browser.get("/test?mod=besuser&submod=allusers");
		// With only the PIN column selected, the list shows a PIN but no display names.
		assertTrue(list, list.contains("30000001") && !list.contains("Web User 1"));
	}

	@Test
	public void addUserPage() throws Exception {
		String page = browser.get("/test?mod=besuser&submod=adduser");
		assertEquals(page, 200, browser.response.statusCode());
		assertTrue(page, page.contains("WEBBES"));
	}

	@Test
	public void userDetailSettingsAndInstalledSoftware() throws Exception {
		String detail = "/test?mod=userdetail&id=" + user1;
		String page = browser.get(detail);
		assertTrue(page, page.contains("Web User 1") && page.contains("webuser1@example.org"));
		// The limit is given in bytes: 4096 / 1024 is shown as 4.0 kB.
		page = browser.get(detail + "&act=updatelimit&limit=4096");
		assertTrue(page, page.contains("limit 4.0 kB"));
		page = browser.get(detail + "&act=setuserlanguage&value=german");
		assertTrue(page, page.contains("<td>Language</td><td>German</td>"));
		page = browser.get(detail + "&act=setvip&value=on");
		assertTrue(page, page.contains("<td>VIP</td><td>yes</td>"));
		page = browser.get(detail + "&act=setpushtraffic&value=on");
		assertTrue(page, page.contains("<td>Traffic push</td><td>yes</td>"));
		// filterrimapps=true asks for the installed software list with the RIM apps filtered.
		page = browser.get(detail + "&act=showinstalled&filterrimapps=true");
		assertEquals(page, 200, browser.response.statusCode());
		assertTrue(page, page.contains("Web User 1"));
	}

	@Test
	public void adminActionsLogsAndMessageTracking() throws Exception {
		String page = browser.get("/test/besuser/admin?id=" + user1);
		assertTrue(page, page.contains("Web User 1"));
		// The admin page takes actions as form posts on the same URL it is shown at.
		page = browser.post("/test/besuser/admin?id=" + user1, "act", "killhandheld");
		assertEquals(page, 200, browser.response.statusCode());
		// Each log and tracking page is fetched for user 1 and has to answer 200 and name the
		// user.
		for (String log : new String[] { "phonelog", "smslog", "pinlog", "messagetracking" }) {
			page = browser.get("/test/besuser/" + log + "?id=" + user1);
			assertEquals(log + ": " + page, 200, browser.response.statusCode());
			assertTrue(log + ": " + page, page.contains("Web User 1"));
		}
	}

	@Test
	public void dataComplianceAndFirstLevel() throws Exception {
		String page = browser.get("/test/datacompliance");
		assertEquals(page, 200, browser.response.statusCode());
		page = browser.get("/test/datacompliance?userid=" + user1);
		assertEquals(page, 200, browser.response.statusCode());

		// A first-level user gets the first-level module instead of the admin screens.
		Browser firstLevel = new Browser("w4firstlevel", User.Type.FIRSTLEVEL);
		page = firstLevel.get("/test?mod=firstlevel");
		assertEquals(page, 200, firstLevel.response.statusCode());
		page = firstLevel.get("/test?mod=firstlevel&searchstring=webuser1");
		// the search runs as the first level user, who sees only the BES users his groups may view: none here
		assertTrue(page, page.contains("value=\"webuser1\"") && page.contains("<th>Display name</th>") && !page.contains("Web User 1"));
		// a first level user sees only the frames of his pages
		assertTrue(firstLevel.get("/test?mod=overview").contains("BNator?mod=firstlevel"));

		// a first level user whose group may administer the BES and view its users' mail server, with the add and
		// delete permissions off
		ConfigService config = WebApp.registry().getService(ConfigService.class);
		// Both switches off, so the first-level add and delete below must not queue actions.
		config.setValue(ConfigService.ConfigKey.FIRST_LEVEL_ADD_USERS_ALLOWED, false);
		config.setValue(ConfigService.ConfigKey.FIRST_LEVEL_DELETE_USERS_ALLOWED, false);
		UserService users = WebApp.registry().getService(UserService.class);
		UserGroup support = new UserGroup();
		support.setName("W4 Support");
		users.addGroup(support);
		// WebApp.user supplies the first-level user w4support, who joins the new group before the
		// Browser for that name logs in below.
		users.addUser2Group(WebApp.user("w4support", User.Type.FIRSTLEVEL).getId(), support.getId());
		BESServerService besServers = WebApp.registry().getService(BESServerService.class);
		BESServerDBBean bes = besServers.getObject(TestBES.bes.getId());
		// The group may view and administer the test BES; the permission is stored in the BES's
		// map under its group and saved with updateObject.
		BESServerPermissions rights = besServers.newPermissions();
		rights.setView(true);
		rights.setAdministrate(true);
		rights.setTarget(bes);
		rights.setUserGroup(support);
		bes.getPermissions().put(support, rights);
		besServers.updateObject(bes);
		MailServerService mailServers = WebApp.registry().getService(MailServerService.class);
		MailServer exchange = mailServers.getObject(TestBES.exchange.getId());
		// On the mail server the group gets view rights only.
		MailServerPermissions mailRights = mailServers.newPermissions();
		mailRights.setView(true);
		mailRights.setTarget(exchange);
		mailRights.setUserGroup(support);
		exchange.getPermissions().put(support, mailRights);
		mailServers.updateObject(exchange);
		Browser supporter = new Browser("w4support", User.Type.FIRSTLEVEL);
		String sqlServer = String.valueOf(TestBES.sqlServer.getId());
		// The bes value joins the BES id and its SQL server id with "_".
		page = supporter.post("/test", "mod", "firstlevel", "act", "adduser", "bes", TestBES.bes.getId().getId() + "_" + sqlServer,
				"identifier", "w4new", "pin", "2100004F", "actpwd", "secret");
		assertEquals(page, 200, supporter.response.statusCode());
		assertFalse(page, page.contains("added action"));
		// The delete names the user by the item part of its id plus the SQL server id.
		page = supporter.post("/test", "mod", "firstlevel", "act", "deleteuser", "id",
				String.valueOf(TestBES.users[0].getId().getItemId()), "sqlServerId", sqlServer);
		assertEquals(page, 200, supporter.response.statusCode());
		assertFalse(page, page.contains("added action"));
	}
}
