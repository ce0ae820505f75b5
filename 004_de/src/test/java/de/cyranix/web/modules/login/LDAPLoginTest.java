package de.cyranix.web.modules.login;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.User;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LDAPService;
import de.cyranix.web.WebApp;
import de.cyranix.web.WebApp.Browser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W1: the login of DOMAIN\\user names against the LDAP host of that domain (LDAPLoginService) and
 * the first level's address search (LDAPLookupService), on an Active Directory played by an
 * UnboundID in-memory directory.
 */
public class LDAPLoginTest {

	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// Active Directory takes user@domain as the name of a simple bind
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				String name = bind.getBindDN();
				if (name.contains("@")) {
					request.setRequest(new SimpleBindRequest("cn=" + name.substring(0, name.indexOf('@')) + ",dc=example,dc=org",
							bind.getPassword().getValue()));
				}
			}
		});
		directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=org", "objectClass: domain", "dc: example");
		for (String user : new String[] { "w1jdoe", "w1lookup" }) {
			directory.add("dn: cn=" + user + ",dc=example,dc=org", "objectClass: user", "cn: " + user, "sAMAccountName: " + user,
					"sAMAccountType: 805306368", "mail: " + user + "@example.org", "userPassword: ldap-" + user);
		}
		directory.startListening();
		WebApp.registry().getService(LDAPService.class).addLDAPHost("localhost", directory.getListenPort(), "dc=example,dc=org",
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
		assertTrue(browser.post("/test", "act", "login", "username", "EXAMPLE\\w1jdoe", "pass", "ldap-w1jdoe").contains("<frameset"));
		// the directory keeps the password: no account page
		assertFalse(browser.get("/test/menu").contains("BNator/account"));
	}

	@Test
	public void firstLevelSearchesTheDirectoryForNewAddresses() throws Exception {
		WebApp.registry().getService(ConfigService.class).setValue(ConfigService.ConfigKey.FIRST_LEVEL_ADD_USERS_ALLOWED, true);
		Browser browser = new Browser("w1firstlevel", User.Type.FIRSTLEVEL);
		String results = browser.get("/test/ldapsearch?input=jdo");
		assertEquals("text/xml", browser.contentType());
		assertTrue(results, results.contains("<rs id=\"w1jdoe@example.org\" info=\"\">w1jdoe@example.org</rs>"));
		assertFalse(results.contains("w1lookup"));
	}
}
