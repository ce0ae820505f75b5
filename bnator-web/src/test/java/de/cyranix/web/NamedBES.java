package de.cyranix.web;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;

import java.util.GregorianCalendar;

/**
 * A BES of its own for one test class (and the shared {@link TestBES}), in the web
 * application's database as the BES database parser stores it: its host, its configuration
 * database (on the same host), the BES server with its Exchange server, and users.
 */
public class NamedBES {

	public final ServiceRegistry registry;

	public final HostDBBean host;

	public final BESSqlServerDBBean sqlServer;

	public final BESServerDBBean bes;

	public final ExchangeServer mailServer;

	public NamedBES(String name) throws Exception {
		registry = WebApp.registry();
		BESService besService = registry.getService(BESService.class);
		host = new HostDBBean();
		host.setHostname(name);
		host.setIp("127.0.0.1");
		host.setActive(true);
		registry.getService(HostService.class).addHost(host);
		BESSqlServerDBBean database = new BESSqlServerDBBean();
		database.setHostId(host.getId());
		database.setDbName(name + "DB");
		database.setPort(1433);
		besService.addBESSqlServer(database);
		sqlServer = besService.getBESSqlDB(host.getId(), name + "DB")[0];
		bes = new BESServerDBBean();
		bes.setId(new BESServerDBBean.Id(1L, sqlServer.getId()));
		bes.setHost(host);
		bes.setName(name.toUpperCase());
		bes.setServiceName("BlackBerryServer_" + name);
		bes.setBuild("");
		// mail store 1: Exchange
		bes.setMailStoreType(1);
		besService.addBESServer(bes);
		mailServer = new ExchangeServer();
		mailServer.setHost(host);
		mailServer.setServerDN("/o=" + name + "/cn=Servers/cn=MAIL");
		registry.getService(MailServerService.class).addMailServer(mailServer);
	}

	/** a user of this BES with his device (PIN), in contact now */
	public BESUserDBBean user(long id, String userName, String pin) throws Exception {
		BESUserDBBean user = new BESUserDBBean();
		user.setId(new BESUserDBBean.Id(id, sqlServer));
		user.setBesSqlServer(sqlServer);
		user.setBESServer(bes);
		user.setMailServer(mailServer);
		user.setDeleted(false);
		user.setUserName(userName);
		user.setDisplayName(userName.toUpperCase());
		user.setMailboxSMTPAddress(userName + "@example.org");
		user.setMailboxDN("/o=Example/cn=Recipients/cn=" + userName);
		user.setServerDN(mailServer.getServerDN());
		user.setPin(pin);
		user.setHomeNetwork("Net " + bes.getName());
		user.setModelName("8800");
		user.setLastContactTime(new GregorianCalendar());
		registry.getService(BESService.class).addBESUser(user);
		return user;
	}
}
