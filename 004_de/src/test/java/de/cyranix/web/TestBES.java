package de.cyranix.web;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.mail.MailServerService;

import java.util.Date;

/**
 * The BES the screen tests look at, made once per JVM through the services as the BES database
 * parser stores it (as 005's BESServiceTest does): host "webbes" with its BES configuration
 * database, the BES "WEBBES", an Exchange server and three users (webuser1, webuser2, and the
 * pending webuser3 without PIN), and two server statistics rows (one an hour ago).
 */
public class TestBES {

	public static HostDBBean host;

	public static BESSqlServerDBBean sqlServer;

	public static BESServerDBBean bes;

	public static ExchangeServer exchange;

	public static BESUserDBBean[] users = new BESUserDBBean[3];

	public static synchronized void create() throws Exception {
		if (bes != null) {
			return;
		}
		ServiceRegistry registry = WebApp.registry();
		BESService besService = registry.getService(BESService.class);
		host = new HostDBBean();
		host.setHostname("webbes");
		host.setActive(true);
		registry.getService(HostService.class).addHost(host);
		BESSqlServerDBBean added = new BESSqlServerDBBean();
		added.setHostId((Long) host.getId());
		added.setDbName("BESMgmt");
		added.setPort(1433);
		added.setUsername("besadmin");
		added.setPassword("bespass");
		besService.addBESSqlServer(added);
		sqlServer = besService.getBESSqlDB((Long) host.getId(), "BESMgmt")[0];
		bes = new BESServerDBBean();
		bes.setId(new BESServerDBBean.Id(1L, (Long) sqlServer.getId()));
		bes.setHost(host);
		bes.setName("WEBBES");
		bes.setServiceName("BlackBerryServer_WEB");
		bes.setBuild("");
		bes.setMailStoreType(1);
		bes.setVersion("4.1.6 (Bundle 37)");
		besService.addBESServer(bes);
		exchange = new ExchangeServer();
		exchange.setHost(host);
		exchange.setServerDN("/o=Web/cn=Servers/cn=WEBMAIL");
		registry.getService(MailServerService.class).addMailServer(exchange);
		for (int i = 0; i < users.length; i++) {
			BESUserDBBean user = new BESUserDBBean();
			user.setId(new BESUserDBBean.Id(i + 1L, sqlServer));
			user.setBesSqlServer(sqlServer);
			user.setBESServer(bes);
			user.setMailServer(exchange);
			user.setDeleted(false);
			user.setDisplayName("Web User " + (i + 1));
			user.setUserName("webuser" + (i + 1));
			user.setPin(i == 2 ? null : "3000000" + (i + 1));
			user.setMailboxSMTPAddress("webuser" + (i + 1) + "@example.org");
			user.setMailboxDN("/o=Web/ou=First Administrative Group/cn=Recipients/cn=webuser" + (i + 1));
			user.setServerDN(exchange.getServerDN());
			user.setMsgsSent((i + 1) * 10);
			besService.addBESUser(user);
			users[i] = user;
		}
		for (int hours : new int[] { 2, 1 }) {
			BESServerStatsDBBean stats = new BESServerStatsDBBean();
			stats.setBesServerId(bes.getId().getId());
			stats.setBesSqlServerId((Long) sqlServer.getId());
			stats.setInsertTime(new Date(System.currentTimeMillis() - hours * 3600 * 1000L));
			stats.setMsgsSent(17 * hours);
			stats.setMsgsForwarded(23 * hours);
			stats.setMsgsPending(hours);
			besService.addBESServerStats(stats);
		}
	}
}
