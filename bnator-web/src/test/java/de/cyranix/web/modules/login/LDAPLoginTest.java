/*
 * Starts one in-memory directory for the whole class and registers it with the LDAP service as the
 * Active Directory host of the domain EXAMPLE. It then drives the web app through Browser
 * sessions. The first test checks that a domain user gets in only with the directory's password
 * and not with the local one. The second test searches addresses as a first-level user. Both tests
 * rely on the directory and host set up once before them, and the directory is shut down after all
 * tests have run.
 */
package de.cyranix.web.modules.login;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.User;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LDAPService;
import de.cyranix.web.TestDirectory;
import de.cyranix.web.WebApp;
import de.cyranix.web.WebApp.Browser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login of DOMAIN\\user names against the LDAP host of that domain (LDAPLoginService) and
 * the first level's address search (LDAPLookupService), on an Active Directory played by an
 * UnboundID in-memory directory.
 */
public class LDAPLoginTest {

	/**
	 * Shared by both tests: started before the class and shut down after it, so every test sees
	 * the same two accounts.
	 */
	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Two accounts: the user who logs in, and w1lookup, the account the host is registered
		// with below.
		directory = TestDirectory.start("w1jdoe", "w1lookup");
		// The host gets the port the in-memory server actually listens on, and the domain name
		// EXAMPLE, which is what the login names in the tests put before the backslash.
		WebApp.registry().getService(LDAPService.class).addLDAPHost("localhost", directory.getListenPort(), TestDirectory.BASE,
				"w1lookup@EXAMPLE", "ldap-w1lookup", "EXAMPLE", LDAPHostDBBean.Type.ACTIVE_DIRECTORY);
	}

	@AfterClass
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	@Test
	public void domainUserLogsInWithHisDirectoryPassword() throws Exception {
		WebApp.user("EXAMPLE\\w1jdoe", User.Type.USER);
		Browser browser = new Browser();
		assertTrue(browser.post("/test", "act", "login", "username", "EXAMPLE\\w1jdoe", "pass", WebApp.PASSWORD)
				.contains("You are not allowed to log in."));
		// A successful login answers with the frameset page.
		assertTrue(browser.post("/test", "act", "login", "username", "EXAMPLE\\w1jdoe", "pass", "ldap-w1jdoe").contains("<frameset"));
		// the directory keeps the password: no account page
		assertFalse(browser.get("/test/menu").contains("BNator/account"));
	}

	@Test
	public void firstLevelSearchesTheDirectoryForNewAddresses() throws Exception {
		// Address search by the first level is switched on in the shared configuration before the
		// first-level session is created.
		WebApp.registry().getService(ConfigService.class).setValue(ConfigService.ConfigKey.FIRST_LEVEL_ADD_USERS_ALLOWED, true);
		Browser browser = new Browser("w1firstlevel", User.Type.FIRSTLEVEL);
		// The input jdo matches w1jdoe, whose address comes back as an rs element of an XML
		// answer, while the host's own account w1lookup must not be listed.
		String results = browser.get("/test/ldapsearch?input=jdo");
		assertEquals("text/xml", browser.contentType());
		assertTrue(results, results.contains("<rs id=\"w1jdoe@example.org\" info=\"\">w1jdoe@example.org</rs>"));
		assertFalse(results.contains("w1lookup"));
	}
}
