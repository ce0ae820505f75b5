/*
 * Sets up one BES with three users, one LDAP host and one Domino mail server in the class setup,
 * then drives /uss and /uss-mobile through Browser sessions. The login helper opens the page,
 * checks that both domains are offered, and posts the login, so every test that uses it depends on
 * the ldap and domino values set up first. The LDAP user w8user has PIN 28000001. w8new has no PIN
 * and lands in the activation wizard. The Domino user logs in through the directory files written
 * under domino.data. The push test starts an MDS push server on a free port and reads the file it
 * writes for each push.
 */
package de.cyranix.web.modules.uss;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import de.cyranix.materials.File;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.LDAPHostDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.uss.Application;
import de.cyranix.materials.uss.ApplicationVersion;
import de.cyranix.materials.uss.FavoriteIcon;
import de.cyranix.services.ConfigService;
import de.cyranix.services.LDAPService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.FavoritesService;
import de.cyranix.web.NamedBES;
import de.cyranix.web.TestDirectory;
import de.cyranix.web.WebApp;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mds.MdsPushServer;

/**
 * The users' self service on the desktop (/uss) and on the device (/uss-mobile), reached
 * through MainServlet's dispatch to USSServlet: login through the company's Active Directory
 * (UnboundID in-memory directory) or the Domino directory (stand-in stubs/domino), the device's
 * pages, the actions for a lost device, the activation wizard, the link creator pushing links
 * through the MDS (stand-in stubs/mds) and the software repository.
 */
public class SelfServiceTest {

	/**
	 * A fresh folder for each test; the push test keeps the MDS push files in it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Started in the class setup and shut down after all tests.
	 */
	private static InMemoryDirectoryServer directory;

	private static NamedBES bes;

	/**
	 * The LDAP host's value in the login form's domain list: L_ followed by the host's id.
	 */
	private static String ldap;

	/**
	 * The Domino mail server's value in the domain list: D_ followed by the mail server's id.
	 */
	private static String domino;

	@BeforeClass
	public static void directoriesUsersAndSettings() throws Exception {
		// a user guide for the users' device model, read when the self service starts
		java.io.File guides = new java.io.File(WebApp.files(), "userguides");
		guides.mkdirs();
		// Minimal file contents are enough; the user guide page later links to both files by name.
		Files.write(new java.io.File(guides, "en_guide_8800_manual.pdf").toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
		Files.write(new java.io.File(guides, "device-8800.jpg").toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8 });

		ConfigService config = WebApp.registry().getService(ConfigService.class);
		// Turns on every key in USSSettingsBean.BOOLEAN_CONFIGS before any self-service request is
		// made.
		for (ConfigService.ConfigKey key : USSSettingsBean.BOOLEAN_CONFIGS) {
			config.setValue(key, true);
		}
		bes = new NamedBES("w8bes");
		bes.user(1, "w8user", "28000001");
		// w8new gets no PIN, which later sends him into the activation wizard.
		bes.user(2, "w8new", null);

		directory = TestDirectory.start("w8user", "w8new");
		LDAPService ldaps = WebApp.registry().getService(LDAPService.class);
		// The host is registered with w8user's entry and his directory password, under the domain
		// name W8.
		ldaps.addLDAPHost("localhost", directory.getListenPort(), TestDirectory.BASE, "cn=w8user," + TestDirectory.BASE, "ldap-w8user",
				"W8", LDAPHostDBBean.Type.ACTIVE_DIRECTORY);
		// getLDAPHost finds the host again by its domain name W8, and its id forms the form value.
		ldap = "L_" + ldaps.getLDAPHost("W8").getId();

		// a Domino mail server with DIIOP, its directory in the stand-in's data folder
		HostDBBean host = new HostDBBean();
		host.setHostname("w8domino");
		host.setActive(true);
		WebApp.registry().getService(HostService.class).addHost(host);
		DominoServer server = new DominoServer();
		server.setHost(host);
		server.setDiiopEnabled(true);
		// Port 63148 is the same port that server.properties names below.
		server.setDiiopPort(63148);
		WebApp.registry().getService(DominoServerService.class).addObject(server);
		DominoMailServer mailServer = new DominoMailServer();
		mailServer.setHost(host);
		mailServer.setDominoServer(server);
		mailServer.setDirectoryTitle("Acme Domino");
		WebApp.registry().getService(MailServerService.class).addMailServer(mailServer);
		domino = "D_" + mailServer.getMailServerId();
		java.io.File data = Files.createTempDirectory("domino").toFile();
		java.io.File serverFolder = new java.io.File(data, "w8domino");
		new java.io.File(serverFolder, "names.nsf").mkdirs();
		// The server folder is named after the host, w8domino, and its names.nsf folder holds one
		// person document with short name w8domino and password notes.
		Files.write(new java.io.File(serverFolder, "server.properties").toPath(), "name=CN=mail/O=Acme\nport=63148\n".getBytes());
		Files.write(new java.io.File(serverFolder, "names.nsf/P1.txt").toPath(),
				"Type: Person\nFullName: CN=W8 Domino/O=Acme\nShortName: w8domino\nHTTPPassword: notes\n".getBytes());
		// The Domino data folder is handed over as a system property.
		System.setProperty("domino.data", data.getPath());
		// The third BES user carries the person's full Notes name, which the self-service page
		// later shows in upper case.
		bes.user(3, "CN=W8 Domino/O=Acme", "28000003");
	}

	@AfterClass
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	private static WebApp.Browser login(String path, String user, String password, String domain) throws Exception {
		WebApp.Browser browser = new WebApp.Browser();
		String page = browser.get(path);
		// Both domains must be offered: the LDAP host under its domain name, the Domino server
		// under its directory title.
		assertTrue(page, page.contains("value=\"" + ldap + "\">W8</option>") && page.contains("value=\"" + domino + "\">Acme Domino</option>"));
		browser.post(path, "act", "login", "username", user, "pass", password, "domain", domain);
		return browser;
	}

	@Test
	public void ldapUserSeesHisDeviceAndActsOnIt() throws Exception {
		WebApp.Browser stranger = new WebApp.Browser();
		// A wrong password fails without the login going through.
		assertTrue(stranger.post("/test/uss", "act", "login", "username", "w8user", "pass", "wrong", "domain", ldap).contains("Login failed."));
		WebApp.Browser user = login("/test/uss", "w8user", "ldap-w8user", ldap);
		String page = user.get("/test/uss");
		// The overview shows the user name in upper case and the device's PIN.
		assertTrue(page, page.contains("User self service: W8USER") && page.contains("<tr><td>PIN</td><td>28000001</td></tr>"));
		assertTrue(user.get("/test/uss?page=myusage").contains("<h2>Usage this month</h2>"));
		assertTrue(user.get("/test/uss?page=mystats").contains("<h2>Statistics</h2>"));
		page = user.get("/test/uss?page=userguide");
		// The user guide page links the picture and the guide written in the class setup.
		assertTrue(page, page.contains("src=\"userguides/device-8800.jpg\"") && page.contains("href=\"userguides/en_guide_8800_manual.pdf\""));
		assertTrue(user.get("/test/uss?page=installedsoftware").contains("<h2>Installed applications</h2>"));
		assertTrue(user.get("/test/uss?page=installedservicebooks").contains("<h2>Service books</h2>"));

		// the actions go to the admin client, which has no host for this BES here
		page = user.post("/test/uss", "page", "lostdevice", "act", "killhandheld");
		assertTrue(page, page.contains("added action for user W8USER: Kill handheld"));
		// Setting the owner information takes a name and an info text.
		page = user.post("/test/uss", "page", "lostdevice", "act", "setinfo", "name", "W8 User", "info", "Please call 0123");
		assertTrue(page, page.contains("added action for user W8USER: Set owner information"));
		page = user.post("/test/uss", "page", "ea", "act", "setactpwd", "actpwd", "act-w8");
		// Without a usable administration service, the page reports that instead of setting the
		// activation password.
		assertTrue(page, page.contains("No useable BlackBerry User Administration Service available"));
		user.post("/test/uss", "page", "settings", "act", "setpushtraffic", "value", "on");
		// The traffic push setting is stored on the BES user, found again here by the PIN.
		assertTrue(bes.registry.getService(BESService.class).getBESUserByPin("28000001").isTrafficPush());

		page = user.get("/test/uss?act=logout");
		// After the logout the login form is back.
		assertTrue(page, page.contains("name=\"act\" value=\"login\""));
	}

	@Test
	public void dominoUserLogsInWithHisNotesPassword() throws Exception {
		String page = login("/test/uss", "w8domino", "notes", domino).get("/test/uss");
		assertTrue(page, page.contains("User self service: CN=W8 DOMINO/O=ACME"));
	}

	@Test
	public void deviceWithoutPinGetsTheActivationWizard() throws Exception {
		WebApp.Browser user = new WebApp.Browser();
		String page = user.post("/test/uss", "act", "login", "username", "w8new", "pass", "ldap-w8new", "domain", ldap);
		// A user without a PIN gets the wizard's first step right after the login.
		assertTrue(page, page.contains("<form method=\"post\" action=\"BNator/uss/eawizard/1\">"));
		page = user.post("/test/uss/eawizard/1", "eapwd", "act-w8new", "seteapwd", "Set");
		assertTrue(page, page.contains("No useable BlackBerry User Administration Service available"));
		// The failed step offers to try step 1 again.
		assertTrue(page, page.contains("href=\"BNator/uss/eawizard/1\">Try again</a>"));
	}

	@Test
	public void linksArePushedToTheDeviceThroughTheMds() throws Exception {
		int port;
		// Binding port 0 yields a free port; the socket is closed so the push server can take that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		java.io.File pushes = folder.newFolder("mds");
		// The push server writes each push it receives into pushes, as push-1.txt, push-2.txt and
		// so on, which the reads below rely on.
		MdsPushServer mds = new MdsPushServer(port, pushes);
		try {
			MDSServerDBBean mdsServer = new MDSServerDBBean();
			// MDS 1 on the BES's SQL server and host, listening on the free port and acting as
			// push server.
			mdsServer.setId(new MDSServerDBBean.Id(1, bes.sqlServer));
			mdsServer.setHost(bes.host);
			mdsServer.setWebServerListenPort(port);
			mdsServer.setPushServer(true);
			bes.registry.getService(MDSService.class).addObject(mdsServer);
			File image = new File();
			image.setName("w8.png");
			// A few bytes serve as icon data; only the icon's id is checked later.
			image.setData(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
			FavoriteIcon icon = new FavoriteIcon();
			icon.setFile(image);
			bes.registry.getService(FavoritesService.class).addIcon(icon);

			WebApp.Browser user = login("/test/uss", "w8user", "ldap-w8user", ldap);
			assertTrue(user.get("/test/uss?page=iconpreview").contains("<img src=\"BNator/favorites/icon?id=" + icon.getId() + "\""));
			String page = user.post("/test/uss", "page", "linkcreator", "name", "Intranet", "url", "http://intranet.example.org/",
					"icon", icon.getId().toString(), "addfav", "Add");
			// Captures the new favorite's id from the push link in its row; the question mark is
			// escaped for the pattern.
			Matcher favorite = Pattern.compile("<td>Intranet</td><td>http://intranet.example.org/</td>\n<td><a href=\"uss\\?page=linkcreator&amp;act=push&amp;id=(\\d+)\"")
					.matcher(page);
			assertTrue(page, favorite.find());
			// Pushing writes push-1.txt: a POST to the device's PIN on port 7874, on the channel
			// favorite plus the id, carrying the icon link and the URL.
			user.get("/test/uss?page=linkcreator&act=push&id=" + favorite.group(1));
			String push = new String(Files.readAllBytes(new java.io.File(pushes, "push-1.txt").toPath()), StandardCharsets.UTF_8);
			assertTrue(push, push.startsWith("POST /push?DESTINATION=28000001&PORT=7874&REQUESTURI=/\r\n"));
			assertTrue(push, push.contains("X-rim-push-channel-id: favorite" + favorite.group(1) + "\r\n"));
			assertTrue(push, push.contains("/BNator/favorites/icon?id=" + icon.getId()));
			assertTrue(push, push.contains("URL=http://intranet.example.org/\">"));
			// Deleting sends a second push, which deletes the channel, and the row is gone from
			// the page.
			page = user.get("/test/uss?page=linkcreator&act=delete&id=" + favorite.group(1));
			push = new String(Files.readAllBytes(new java.io.File(pushes, "push-2.txt").toPath()), StandardCharsets.UTF_8);
			assertTrue(push, push.contains("X-rim-push-type: Browser-Channel-Delete\r\n"));
			assertFalse(page, page.contains("<td>Intranet</td>"));

			// the traffic page, pushed when the user turns the traffic push on, names the channel's icon, which the device loads
			user.post("/test/uss", "page", "settings", "act", "setpushtraffic", "value", "off");
			// Turning the push off and on again sends the traffic page; the newest file is the one
			// numbered by the current file count.
			user.post("/test/uss", "page", "settings", "act", "setpushtraffic", "value", "on");
			push = new String(Files.readAllBytes(new java.io.File(pushes, "push-" + pushes.list().length + ".txt").toPath()),
					StandardCharsets.UTF_8);
			// The header name is matched without regard to case; group 1 keeps the path after
			// /bnator, which this session then requests and which must answer 200.
			Matcher channelIcon = Pattern.compile("(?i)x-rim-push-unread-icon-url: \\S+?/bnator(/\\S+)").matcher(push);
			assertTrue(push, channelIcon.find());
			user.get(channelIcon.group(1));
			assertEquals(channelIcon.group(1), 200, user.response.statusCode());
		} finally {
			mds.stop();
		}
	}

	@Test
	public void softwareRepositoryOnDesktopAndDevice() throws Exception {
		// An application with one version holding one JAD file; once it is added, the ids exist
		// and the download link is built from them.
		File jad = new File();
		jad.setName("w8tool.jad");
		jad.setData("MIDlet-Name: W8 Tool\n".getBytes(StandardCharsets.UTF_8));
		ApplicationVersion version = new ApplicationVersion();
		version.setVersion("2.0");
		version.getJads().add(jad);
		Application application = new Application();
		application.setName("W8 Tool");
		application.setDescription("a tool");
		application.getVersions().add(version);
		bes.registry.getService(ApplicationsService.class).addApplication(application);
		String download = "href=\"BNator/apprepos/" + application.getId() + "/" + version.getId() + "/w8tool.jad\"";

		WebApp.Browser user = login("/test/uss", "w8user", "ldap-w8user", ldap);
		// Desktop flow: the application list, then its versions, then the JAD download link.
		assertTrue(user.get("/test/uss?page=software").contains("appid=" + application.getId() + "\">W8 Tool</a>"));
		assertTrue(user.get("/test/uss?page=software&appid=" + application.getId()).contains("appverid=" + version.getId() + "\">2.0</a>"));
		assertTrue(user.get("/test/uss?page=software&appid=" + application.getId() + "&appverid=" + version.getId()).contains(download));

		// A separate session on the mobile path reaches the same link through appdetail and
		// appversion.
		WebApp.Browser device = login("/test/uss-mobile", "w8user", "ldap-w8user", ldap);
		assertTrue(device.get("/test/uss-mobile?submod=apprepos").contains("act=appdetail&amp;appid=" + application.getId() + "\">W8 Tool</a>"));
		assertTrue(device.get("/test/uss-mobile?submod=apprepos&act=appdetail&appid=" + application.getId()).contains("<h1>Application</h1>"));
		assertTrue(device.get("/test/uss-mobile?submod=apprepos&act=appversion&appid=" + application.getId() + "&appverid=" + version.getId())
				.contains(download));
	}

	@Test
	public void mobilePagesAndTheTrafficPage() throws Exception {
		WebApp.Browser device = login("/test/uss-mobile", "w8user", "ldap-w8user", ldap);
		String page = device.get("/test/uss-mobile");
		assertTrue(page, page.contains("href=\"uss-mobile?submod=administration\">Administration</a>"));
		// Each submodule is requested by its lower-case name and headed by the same word, except
		// Message, whose heading is Messages.
		for (String submod : new String[] { "Common", "Hardware", "Software", "Message", "Traffic", "Administration" }) {
			page = device.get("/test/uss-mobile?submod=" + submod.toLowerCase());
			assertTrue(page, page.contains("<h1>" + submod.replace("Message", "Messages") + "</h1>") && page.contains("W8USER"));
		}
		assertTrue(device.get("/test/uss-mobile?page=installedsoftware&act2=showapps").contains("<h1>Installed apps</h1>"));

		// the page the traffic push links to, for the device of that PIN with its key
		BESUserDBBean user = bes.registry.getService(BESService.class).getBESUserByPin("28000001");
		// The traffic info page checks the key stored on the BES user: the right key opens it, any
		// other key is answered with 403.
		user.setTrafficInfoKey("w8key");
		bes.registry.getService(BESService.class).updateBESUser(user);
		// A fresh session with no login: the PIN and the key alone open the page.
		WebApp.Browser browser = new WebApp.Browser();
		assertTrue(browser.get("/test/uss-mobile/trafficinfo?pin=28000001&key=w8key").contains("<h3>Traffic statistics</h3>"));
		browser.get("/test/uss-mobile/trafficinfo?pin=28000001&key=other");
		assertEquals(403, browser.response.statusCode());
	}
}
