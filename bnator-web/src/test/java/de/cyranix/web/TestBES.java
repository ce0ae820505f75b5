package de.cyranix.web;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.services.bes.BESService;

import java.util.Date;

/**
 * The BES the screen tests look at, made once per JVM as a {@link NamedBES}: host "webbes" with
 * its BES configuration database, the BES "WEBBES", an Exchange server and three users ("Web
 * User 1", "Web User 2", and the pending "Web User 3" without PIN), and two server statistics
 * rows (one an hour ago).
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
		NamedBES named = new NamedBES("webbes");
		BESService besService = named.registry.getService(BESService.class);
		host = named.host;
		sqlServer = named.sqlServer;
		exchange = named.mailServer;
		bes = named.bes;
		bes.setVersion("4.1.6 (Bundle 37)");
		besService.updateBESServer(bes);
		for (int i = 0; i < users.length; i++) {
			BESUserDBBean user = named.user(i + 1L, "webuser" + (i + 1), i == 2 ? null : "3000000" + (i + 1));
			user.setDisplayName("Web User " + (i + 1));
			user.setMsgsSent((i + 1) * 10);
			besService.updateBESUser(user);
			users[i] = user;
		}
		for (int hours : new int[] { 2, 1 }) {
			BESServerStatsDBBean stats = new BESServerStatsDBBean();
			stats.setBesServerId(bes.getId().getId());
			stats.setBesSqlServerId(sqlServer.getId());
			stats.setInsertTime(new Date(System.currentTimeMillis() - hours * 3600 * 1000L));
			stats.setMsgsSent(17 * hours);
			stats.setMsgsForwarded(23 * hours);
			stats.setMsgsPending(hours);
			besService.addBESServerStats(stats);
		}
	}
}
