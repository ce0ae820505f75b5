package de.cyranix.notification;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestMonitor;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESService;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The notification monitor finds a home network out of coverage (five of five devices
 * without contact for an hour) and an enterprise activation stuck for an hour, and mails both to
 * the BES admin (SMTP: GreenMail). The agent-contact check waits ten minutes after the module
 * starts, longer than a test may take.
 */
public class NotificationMonitorTest {

	@Test
	public void problemsAreMailedToTheAdmins() throws Exception {
		ServiceRegistry registry = TestMonitor.start();
		BESService besService = registry.getService(BESService.class);
		TestMonitor.smtp();
		BESServerDBBean.Id bes = TestMonitor.addBES("m10-bes", TestMonitor.addHost("m10-bes", "127.0.0.1")).getId();
		Long admin = TestMonitor.addAdmin("m10-admin", bes);
		GregorianCalendar hourAgo = new GregorianCalendar();
		hourAgo.add(GregorianCalendar.HOUR_OF_DAY, -1);
		for (int i = 1; i <= 5; i++) {
			BESUserDBBean user = TestMonitor.addBESUser(bes, i, "m10-user" + i, "2100010" + i);
			user.setHomeNetwork("m10-net");
			user.setLastContactTime(hourAgo);
			if (i == 1) {
				user.setActivationStep(3);
				user.setActivationTime(new Date(hourAgo.getTimeInMillis()));
			}
			besService.updateBESUser(user);
		}

		assertTrue(TestMonitor.runUntil("NotificationMonitor", () -> TestMonitor.mails("m10-admin@example.org").size() >= 2));
		assertTrue(TestMonitor.notifications(admin).contains(NotificationDBBean.TYPE_OOC_NOTIFICATION));
		assertTrue(TestMonitor.notifications(admin).contains(27));
		assertTrue(TestMonitor.mails("m10-admin@example.org").toString(),
				TestMonitor.mails("m10-admin@example.org").toString().contains("m10-net"));
	}
}
