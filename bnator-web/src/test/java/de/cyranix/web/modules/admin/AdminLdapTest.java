/*
 * Tests LDAP directory administration against a real in-memory directory that is started once for
 * the class, so the page's connection test actually binds to it. The main test reads the directory
 * type number from the list page. It then reuses one array of name/value pairs for the test, save
 * and edit posts, changing single entries by index between them. The second test checks the length
 * of the password mask shown right after a save.
 */
package de.cyranix.web.modules.admin;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.User;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LDAPService;
import de.cyranix.web.TestDirectory;
import de.cyranix.web.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LDAP hosts: an administrator adds an Active Directory (an UnboundID in-memory directory),
 * tests its connection through the AJAX test, saves, edits and deletes it.
 */
public class AdminLdapTest {

	/**
	 * Shared by both tests: started before the first and shut down after the last.
	 */
	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// The account name given here matches the cn of the bind account posted later.
		directory = TestDirectory.start("w6lookup");
	}

	@AfterClass
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	@Test
	public void directoryIsTestedSavedEditedAndDeleted() throws Exception {
		WebApp.Browser admin = new WebApp.Browser("w6admin", User.Type.ADMIN);
		String page = admin.get("/test/admin/ldap");
		// The type number is read from the Active Directory link rather than hard-coded, so the
		// test follows whatever number the page assigns.
		Matcher type = Pattern.compile("href=\"BNator/admin/ldap/new\\?type=(\\d+)\">Active Directory</a>").matcher(page);
		assertTrue(page, type.find());
		String edit = "/test/admin/ldap/new?type=" + type.group(1);
		assertTrue(admin.get(edit).contains("<h1>LDAP directory </h1>"));
		String port = String.valueOf(directory.getListenPort());
		// Name/value pairs: index 9 holds the pwd value and index 11 the domainName value, which
		// later steps overwrite in place.
		String[] fields = { "host", "localhost", "port", port, "namespace", TestDirectory.BASE, "account", "cn=w6lookup," + TestDirectory.BASE,
				"pwd", "ldap-w6lookup", "domainName", "EXAMPLE" };

		// aaxmlrequest=true together with test=1 only runs the connection test; nothing is stored
		// until a post with save=Save.
		page = admin.post(edit + "&aaxmlrequest=true&test=1", fields);
		assertTrue(page, page.contains("The connection test was successful."));
		fields[9] = "wrong";
		page = admin.post(edit + "&aaxmlrequest=true&test=1", fields);
		// The wrong password makes the bind fail, and the page reports the failure after this
		// prefix.
		assertTrue(page, page.contains("The connection test failed: "));
		// The correct password is restored before the save.
		fields[9] = "ldap-w6lookup";

		page = admin.post(edit + "&save=Save", fields);
		assertTrue(page, page.contains("The LDAP host has been saved."));
		LDAPService ldaps = WebApp.registry().getService(LDAPService.class);
		LDAPHostDBBean ldap = ldaps.getLDAPHost("EXAMPLE");
		// The stored port must be the directory's listen port, which was posted as text.
		assertEquals(directory.getListenPort(), ldap.getPort());
		assertEquals("ldap-w6lookup", ldap.getPassword());

		// the stored password comes back masked and stays when posted back masked
		page = admin.get("/test/admin/ldap/" + ldap.getId());
		// Thirteen asterisks, one for each character of the 13-character stored password.
		assertTrue(page, page.contains("name=\"pwd\" value=\"*************\""));
		// The mask is posted back unchanged, which must leave the stored password as it was, as
		// checked below.
		fields[9] = "*************";
		fields[11] = "EXAMPLE2";
		admin.post("/test/admin/ldap/" + ldap.getId() + "?save=Save", fields);
		ldap = ldaps.getLDAPHost(ldap.getId());
		assertEquals("EXAMPLE2", ldap.getDomainName());
		assertEquals("ldap-w6lookup", ldap.getPassword());

		// Deletion is a GET parameter on the list page; afterwards the list must no longer link to
		// the entry.
		page = admin.get("/test/admin/ldap?delete=" + ldap.getId());
		assertFalse(page, page.contains("/ldap/" + ldap.getId() + "\""));
		try {
			ldaps.getLDAPHost(ldap.getId());
			fail();
		} catch (ItemNotFoundException e) {
			// deleted
		}
	}

	@Test
	public void aSavedPasswordComesBackWithItsOwnMask() throws Exception {
		WebApp.Browser admin = new WebApp.Browser("w6admin", User.Type.ADMIN);
		// type=0 is posted directly, and nothing listens on port 389, but the save does not
		// connect, so the entry is stored anyway.
		String page = admin.post("/test/admin/ldap/new?type=0&save=Save", "host", "localhost", "port", "389", "namespace",
				TestDirectory.BASE, "account", "cn=w6mask," + TestDirectory.BASE, "pwd", "w6-secret", "domainName", "W6MASK");
		LDAPService ldaps = WebApp.registry().getService(LDAPService.class);
		// The entry is removed before the assertion, so a failing assertion still leaves no W6MASK
		// host behind.
		ldaps.deleteLDAPHost(ldaps.getLDAPHost("W6MASK").getId());
		// posting the shown mask back must keep this password, so it is the new password's mask
		assertTrue(page, page.contains("name=\"pwd\" value=\"*********\""));
	}
}
