/*
 * Drives host administration end to end through a logged-in admin browser and checks each step
 * twice: once in the returned HTML and once directly through HostService or BESService. The main
 * test is one ordered scenario. The host id is read back by name after the add, and every later
 * request (edit, calendar upload, AJAX schedule views, delete) is addressed by that id, so the
 * steps cannot be reordered or split. A second test checks that an ordinary user is refused the
 * admin module.
 */
package de.cyranix.web.modules.admin;

import static org.junit.Assert.*;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.User;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;
import de.cyranix.web.WebApp;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.fortuna.ical4j.model.component.VEvent;

import org.junit.Test;

/**
 * Hosts: an administrator adds a host and a BES SQL server, edits the host, imports its
 * maintenance schedule from an iCalendar file (and pages it through the AJAX view), and deletes
 * it.
 */
public class AdminHostsTest {

	/**
	 * Taken from the shared registry and used to read hosts back by name or id after each web
	 * request.
	 */
	private final HostService hosts;

	/**
	 * Admin session for the test's requests; JUnit builds a new instance for each test method, so
	 * each test gets its own browser.
	 */
	private final WebApp.Browser admin;

	public AdminHostsTest() throws Exception {
		hosts = WebApp.registry().getService(HostService.class);
		admin = new WebApp.Browser("w6admin", User.Type.ADMIN);
	}

	@Test
	public void addEditScheduleAndDeleteAHost() throws Exception {
		// The host type chosen here is what the delete confirmation page later names "Other
		// server".
		String page = admin.post("/test", "mod", "admin", "act", "addhost", "name", "w6proxy", "ip", "10.6.0.1", "type", "other2");
		assertTrue(page, page.contains("The host has been added."));
		assertTrue(page, page.contains("<td>w6proxy</td><td>10.6.0.1</td>"));
		page = admin.post("/test", "mod", "admin", "act", "addbessql", "addbessql.name", "w6sql", "addbessql.ip", "10.6.0.2",
				"addbessql.community", "public", "addbessql.dbname", "BESMgmt", "addbessql.port", "1433", "addbessql.user", "sa",
				"addbessql.pass", "sa", "addbessql.domain", "");
		assertTrue(page, page.contains("The BES SQL server has been added."));
		// The database is looked up by the host id of "w6sql", so the add created both a host and
		// its database entry; index 0 requires at least one match.
		assertEquals("BESMgmt", WebApp.registry().getService(BESService.class)
				.getBESSqlDB(hosts.getHost("w6sql").getId(), "BESMgmt")[0].getDbName());
		// The id is taken right after the add because the edit below renames the host, and all
		// later steps must reach it by id rather than by name.
		Long id = hosts.getHost("w6proxy").getId();

		page = admin.get("/test?mod=admin&submod=edithost&id=" + id);
		assertTrue(page, page.contains("name=\"hostname\" value=\"w6proxy\""));
		// "icmp" posted as "on" is how a checked checkbox arrives, which is what makes
		// isIcmpMonitoring true below.
		page = admin.post("/test", "mod", "admin", "submod", "edithost", "id", id.toString(), "hostname", "w6proxy2", "ip", "10.6.0.3",
				"icmp", "on", "snmpcommunity", "*****", "snmpcommunityrepeat", "*****", "updatehost", "Save");
		assertTrue(page, page.contains("The changes have been saved."));
		HostDBBean host = hosts.getHost(id);
		assertEquals("w6proxy2", host.getHost());
		assertEquals("10.6.0.3", host.getIp());
		assertTrue(host.isIcmpMonitoring());

		// a maintenance window in two days, imported from a calendar file
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
		// Each iCalendar line ends in CRLF, as the format requires, and the event carries a UID so
		// it can be found again below.
		String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:w6-backup\r\nDTSTAMP:20240101T000000Z\r\n"
				+ "DTSTART:" + day + "T220000\r\nDTEND:" + day + "T233000\r\nSUMMARY:Nightly backup\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		page = admin.upload("/test?mod=admin&submod=edithost&id=" + id + "&act=uploadmaintenanceschedule", "calendar", "backup.ics",
				ics.getBytes(StandardCharsets.UTF_8));
		// statusCode comes from the last response the browser kept, here the upload's.
		assertEquals(200, admin.response.statusCode());
		assertTrue(page, page.contains("Nightly backup"));
		// The uploaded event is expected to be the first VEVENT of the stored schedule.
		VEvent event = (VEvent) hosts.getHost(id).getMaintenanceSchedule().getComponents("VEVENT").get(0);
		assertEquals("w6-backup", event.getUid().getValue());
		// the schedule's AJAX view: the event list, then the month view
		page = admin.post("/test/admin/maintenance/" + id, "aaxmlrequest", "true");
		// The link's ampersand appears escaped as "&amp;" in the page, so the match must use the
		// escaped form.
		assertTrue(page, page.contains("Nightly backup") && page.contains("editevent=1&amp;uid=w6-backup"));
		// The same endpoint with preview=1 returns a different view; only its "Event list" text is
		// checked.
		page = admin.post("/test/admin/maintenance/" + id, "aaxmlrequest", "true", "preview", "1");
		assertTrue(page, page.contains("Event list"));

		// Without a type parameter the delete request only shows a confirmation page naming the
		// host and its type; type=complete performs the deletion.
		page = admin.get("/test?mod=admin&act=deletehost&id=" + id);
		assertTrue(page, page.contains("<h1>Delete host w6proxy2</h1>") && page.contains("Other server"));
		page = admin.get("/test?mod=admin&act=deletehost&id=" + id + "&type=complete");
		assertTrue(page, page.contains("The host w6proxy2 has been deleted."));
		// Reading a deleted id must throw ItemNotFoundException; fail() catches the case where the
		// host is still returned.
		try {
			hosts.getHost(id);
			fail();
		} catch (ItemNotFoundException e) {
			// deleted with its other-server entry
		}
	}

	@Test
	public void onlyAdministratorsManageHosts() throws Exception {
		// A USER-type account, so the admin module must answer with its denial text.
		WebApp.Browser user = new WebApp.Browser("w6user", User.Type.USER);
		String page = user.get("/test?mod=admin");
		assertTrue(page, page.contains("Access denied."));
	}
}
