/*
 * Checks that one max-ping notification travels from the queue to a mailbox. Class-level setup
 * starts an SMTP server on local port 25, points the mail settings at it, then initialises the
 * language texts and the Notificator, in that order. The test builds a user in a group that has
 * view and notify rights on a firewall server of a host, then queues the notification for that
 * host. It waits for the mail, checks its subject, recipient, sender and body, and reads the
 * stored notification back for the user. Teardown shuts things down in the reverse order of setup.
 */
package de.cyranix.notification;

import static org.junit.Assert.*;

import com.drarivel.bnator.utils.resources.ConfigResourceBundleProvider;
import com.drarivel.bnator.utils.resources.FactoryResourceBundleProvider;
import com.drarivel.bnator.utils.resources.ResourceBundleProvider;
import com.drarivel.serviceregistry.ServiceRegistry;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.cyranix.TestDatabase;
import de.cyranix.db.materials.HostType;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.OtherServerPermissions;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.LanguageService;
import de.cyranix.services.NotificationService;
import de.cyranix.services.OtherServerService;
import de.cyranix.services.UserService;
import de.cyranix.services.host.HostService;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A notification for the users who are to be notified about a host, queued by the Notificator
 * (initialised as BNator.start does), stored by NotificationService and sent by EMailService to
 * the SMTP server of the settings: GreenMail on this machine. The monitor sends to port 25 of
 * smtpHost (there is no port setting), so the test needs to open port 25 (it runs as root here).
 */
public class NotificatorTest {

	/**
	 * One registry serves setup, test and teardown, so the settings written in start are the ones
	 * the Notificator reads when it sends.
	 */
	private static final ServiceRegistry registry = TestDatabase.registry();

	/**
	 * Static because JUnit's class-level hooks must start it before every test of the class and
	 * stop it after them.
	 */
	private static GreenMail smtp;

	@BeforeClass
	public static void start() {
		// On most Unix-like systems binding a port below 1024 needs special rights, and start
		// fails with an exception if the port is taken.
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		ConfigService config = registry.getService(ConfigService.class);
		config.setValue(ConfigKey.SMTP_HOST, "127.0.0.1");
		config.setValue(ConfigKey.SMTP_FROM_ADDRESS, "monitor@example.org");
		// Authentication is switched off with the text "0", to match a server started with no
		// accounts.
		config.setValue(ConfigKey.SMTP_AUTH, "0");
		// The configuration provider comes before the bundled messages, so a configured text can
		// replace a bundled one; the subject checked below comes from these texts.
		LanguageService.initialize(registry, new ResourceBundleProvider[] {
				new ConfigResourceBundleProvider(config), new FactoryResourceBundleProvider("de.cyranix.messages.default") });
		// Initialised last, after the mail settings and texts it uses are in place.
		Notificator.initialize(registry);
	}

	@AfterClass
	public static void stop() {
		Notificator.getInstance().destroy();
		LanguageService.getInstance().destroy();
		smtp.stop();
	}

	@Test
	public void pingNotificationMailReachesTheUserToNotify() throws Exception {
		UserService users = registry.getService(UserService.class);
		UserGroup group = new UserGroup();
		group.setName("s8 network");
		users.addGroup(group);
		User user = new User();
		user.setName("s8user");
		user.setEmail("s8user@example.org");
		user.setType(User.Type.USER);
		users.addUser(user);
		// The user is reached only through this group, which gets the notify right below.
		users.addUser2Group(user.getId(), group.getId());
		HostDBBean host = new HostDBBean();
		host.setHostname("s8host");
		registry.getService(HostService.class).addHost(host);
		OtherServerService servers = registry.getService(OtherServerService.class);
		OtherServer firewall = new OtherServer();
		firewall.setHost(host);
		firewall.setHostType(HostType.HOST_TYPE_FIREWALL);
		servers.addObject(firewall);
		OtherServerPermissions rights = servers.newPermissions();
		rights.setView(true);
		rights.setNotify(true);
		rights.setTarget(firewall);
		rights.setUserGroup(group);
		// The rights name both server and group, and the server's map also holds them under the
		// group before updateObject stores the server.
		firewall.getPermissions().put(group, rights);
		servers.updateObject(firewall);

		// The mail body must show "900 ms", so the first number is the ping time that is reported;
		// the second is not checked in the mail.
		Notificator.getInstance().addMaxPingNotification(host.getId(), "s8host", 900, 500);

		// The notification is only queued, so the test waits up to 60000 ms for one message
		// instead of reading at once.
		assertTrue("no mail within a minute", smtp.waitForIncomingEmail(60000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		// The English max-ping text with the host name, the same text LanguageServiceTest expects
		// for host s9, follows the notification prefix.
		assertEquals("B*Nator notification: Ping time exceeded on host s8host", mail.getSubject());
		assertEquals("s8user@example.org", mail.getAllRecipients()[0].toString());
		assertEquals("monitor@example.org", mail.getFrom()[0].toString());
		assertTrue(((String) mail.getContent()).contains("900 ms"));
		// Besides the mail, the notification is stored, can be read by user id, and carries the
		// max-ping type.
		NotificationDBBean[] stored = registry.getService(NotificationService.class).getNotificationsForUser(user.getId());
		assertEquals(NotificationDBBean.TYPE_MAX_PING_NOTIFICATION, stored[0].getNotificationType());
	}
}
