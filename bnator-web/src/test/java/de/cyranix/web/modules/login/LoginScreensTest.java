/*
 * Drives the web app through Browser sessions on the gated path /test, while the /BNator path
 * still answers with the licence page. Each test creates its own user, either through WebApp.user
 * or through the Browser constructor, so the tests share only the registry's services. The first
 * test walks a whole session: refused logins, the frameset, the menu, and the ways back to the
 * login form. The other tests cover the navigation tree loaded by AjaxAnywhere with its collapse
 * and show-only-failed cookie, the language and time zone settings, and the password change on the
 * account page.
 */
package de.cyranix.web.modules.login;

import static org.junit.Assert.*;

import de.cyranix.db.materials.HostType;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.User;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.web.WebApp;
import de.cyranix.web.WebApp.Browser;

import org.junit.Test;

/**
 * Login and logout, frames, menu, navigation tree, user settings and account, behind the
 * licence gate (BehindGateServlet); MainServlet's own path keeps showing the licence page.
 */
public class LoginScreensTest {

	@Test
	public void localUserLogsInSeesFramesAndMenuAndLogsOut() throws Exception {
		// Creates the local user, whose password the logins below show to be secret.
		WebApp.user("w1user", User.Type.USER);
		Browser browser = new Browser();
		// The same login sent to MainServlet's own path is not processed; the gate answers before
		// anything else.
		assertTrue(browser.get("/BNator?act=login&username=w1user&pass=secret").contains("Your licensefile could not be found"));

		// Before any login, a module request gets the not-logged-in notice.
		assertTrue(browser.get("/test?mod=overview").contains("You are not logged in"));
		// A wrong password and an unknown name give different messages.
		assertTrue(browser.get("/test?act=login&username=w1user&pass=wrong").contains("Wrong password."));
		assertTrue(browser.get("/test?act=login&username=nobody&pass=secret").contains("Unknown user."));
		// The correct login returns the frameset, whose navigation frame loads mod=navigation.
		String frames = browser.get("/test?act=login&username=w1user&pass=secret");
		assertTrue(frames, frames.contains("<frame name=\"navigation\" src=\"BNator?mod=navigation\">"));
		String menu = browser.get("/test/menu");
		// A plain user's menu links to the account page but has no Administration entry; the admin
		// in the navigation test gets one.
		assertTrue(menu, menu.contains("w1user") && menu.contains("href=\"BNator/account\""));
		assertFalse(menu.contains("Administration"));

		// LogoutServlet hands on to MainServlet, whose gate answers
		assertTrue(browser.get("/test?mod=logout").contains("Your licensefile could not be found"));
		// After the logout the root path shows the login form again.
		assertTrue(browser.get("/test").contains("name=\"username\""));
		browser.get("/test?act=login&username=w1user&pass=secret");
		// Logs in again, then logs out from the navigation module; after that even the menu only
		// offers the login form.
		assertTrue(browser.get("/test?mod=navigation&act=logout").contains("name=\"username\""));
		assertTrue(browser.get("/test/menu").contains("name=\"username\""));
	}

	@Test
	public void navigationTreeShowsTheServersAndKeepsCollapsedAndFailedOnlyGroups() throws Exception {
		// An active host with a proxy server on it gives the tree's Other servers group one entry,
		// which links to that host's id.
		HostDBBean host = new HostDBBean();
		host.setHostname("w1proxy");
		host.setActive(true);
		WebApp.registry().getService(HostService.class).addHost(host);
		OtherServer server = new OtherServer();
		server.setHost(host);
		server.setHostType(HostType.HOST_TYPE_PROXY);
		WebApp.registry().getService(OtherServerService.class).addObject(server);
		Browser browser = new Browser("w1admin", User.Type.ADMIN);

		String page = browser.get("/test?mod=navigation");
		// The plain page holds only a loading placeholder; the tree itself comes with the
		// aaxmlrequest call.
		assertTrue(page, page.contains("Loading..."));
		// the page loads the tree by AjaxAnywhere
		String tree = browser.get("/test?mod=navigation&aaxmlrequest=true");
		assertTrue(tree, tree.contains("Other servers") && tree.contains("BNator/host?id=" + host.getId()) && tree.contains("w1proxy"));
		// collapsed=other hides the members of the Other servers group.
		tree = browser.get("/test?mod=navigation&aaxmlrequest=true&collapsed=other");
		assertFalse(tree.contains("w1proxy"));
		// Switching the group to show only failed servers is stored in a cookie, and the tree then
		// offers show all to undo it.
		tree = browser.get("/test?mod=navigation&collapsed=&changeShowOnlyFailed=other&to=true");
		assertTrue(browser.response.headers().allValues("Set-Cookie").toString().contains("showOnlyFailed_other=true"));
		assertTrue(tree, tree.contains("show all"));
		// Unlike the plain user's menu, the admin's menu has Administration.
		assertTrue(browser.get("/test/menu").contains("Administration"));
	}

	@Test
	public void settingsSetLanguageAndTimeZoneCookies() throws Exception {
		Browser browser = new Browser("w1settings", User.Type.USER);
		// With timezone=Europe/ as the parameter, the page must still offer Europe/Berlin as an
		// option.
		String settings = browser.get("/test/settings?timezone=Europe/");
		assertTrue(settings, settings.contains("<option value=\"Europe/Berlin\""));

		// Saving answers with a 302 redirect to the application's main path instead of a page.
		browser.post("/test/settings", "set", "Save", "language", "de", "timezone", "Europe/Berlin");
		assertEquals(302, browser.response.statusCode());
		assertTrue(browser.response.headers().firstValue("Location").get().endsWith("/bnator/BNator"));
		// The saved language and time zone come back preselected.
		settings = browser.get("/test/settings");
		assertTrue(settings, settings.contains("<option value=\"Europe/Berlin\" selected>") && settings.contains("<option value=\"de\" selected>"));
		// the account page speaks German now
		assertTrue(browser.post("/test/account", "changepw", "x", "oldpw", "wrong").contains("Das alte Kennwort ist falsch."));
	}

	@Test
	public void accountChangesThePasswordAfterItsChecks() throws Exception {
		// The user starts with WebApp.PASSWORD, which the checks below send as the old password.
		Browser browser = new Browser("w1account", User.Type.USER);
		assertTrue(browser.get("/test/account").contains("name=\"oldpw\""));
		// The checks run in order: the old password first, then the repeated new one; only when
		// both pass is the password changed.
		assertTrue(browser.post("/test/account", "changepw", "x", "oldpw", "wrong").contains("The old password is not correct."));
		assertTrue(browser.post("/test/account", "changepw", "x", "oldpw", WebApp.PASSWORD, "newpw", "new1", "newpw2", "new2")
				.contains("The repeated password does not match."));
		assertTrue(browser.post("/test/account", "changepw", "x", "oldpw", WebApp.PASSWORD, "newpw", "new1", "newpw2", "new1")
				.contains("Your password has been changed."));

		// A fresh session proves the change was stored: the old password now fails, and new1 opens
		// the frameset.
		Browser again = new Browser();
		assertTrue(again.get("/test?act=login&username=w1account&pass=" + WebApp.PASSWORD).contains("Wrong password."));
		assertTrue(again.get("/test?act=login&username=w1account&pass=new1").contains("<frameset"));
	}
}
