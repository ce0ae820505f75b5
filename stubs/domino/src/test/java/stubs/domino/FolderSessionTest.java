package stubs.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.junit.Test;

public class FolderSessionTest {

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/** The Domino monitor's calls (login, version, tasks, mailbox, log, replication) answered from a data folder. */
	@Test
	public void monitorChecksReadTheDataFolder() throws Exception {
		File server = new File(Files.createTempDirectory("domino").toFile(), "127.0.0.1");
		System.setProperty("domino.data", server.getParent());
		write(new File(server, "server.properties"), "name=CN=mail/O=Acme\nversion=Release 8.5.3 \nport=63148\n");
		write(new File(server, "tasks.txt"), "Router: Router\nReplica: Replicator\nReplica: Replicator\n");
		write(new File(server, "names.nsf/A1.txt"), "Type: Person\nFullName: CN=John Doe/O=Acme\nShortName: jdoe\n"
				+ "HTTPPassword: secret\nInternetAddress: John.Doe@acme.example\nMailFile: mail\\jdoe.nsf\nMailDomain: Acme\n");
		write(new File(server, "mail/jdoe.nsf/database.properties"), "title=John Doe\nreplicaId=C1257A\nsizeQuota=500\n");
		write(new File(server, "mail/jdoe.nsf/M1.txt"), "Form: Memo\n$Modified: 2024-05-02 10:00:00\n");
		write(new File(server, "mail/jdoe.nsf/M2.txt"), "Form: Memo\n");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		write(new File(server, "log.nsf/E1.txt"), "Form: Events\nServer: CN=mail/O=Acme\nFinishTime: " + now + "\n"
				+ "EventList: Router: no route\nEventSeverity: 2\nEventType: 13\nEventTime: " + now + "\nEventStatus: open\n");
		write(new File(server, "log.nsf/E2.txt"), "Form: Events\nFinishTime: 2001-01-01 00:00:00\n");

		try {
			NotesFactory.createSession("127.0.0.1:63148", "jdoe", "wrong");
			fail();
		} catch (NotesException e) {
			assertEquals(4486, e.id);
		}
		Session session = NotesFactory.createSession("127.0.0.1:63148", "jdoe", "secret");
		assertEquals("CN=John Doe/O=Acme", session.getUserName());
		assertEquals("Release 8.5.3", session.getNotesVersion().trim());
		assertEquals(2, session.sendConsoleCommand("", "show tasks only -xml").split("addin=\"Replica\"").length - 1);

		DbDirectory dir = session.getDbDirectory(null);
		DocumentCollection people = dir.openDatabase("names.nsf").search("Type = \"Person\" & @LowerCase(InternetAddress) = \"john.doe@acme.example\"");
		Database mail = dir.openDatabase(people.getFirstDocument().getItemValueString("MailFile"));
		assertEquals(2, mail.getAllDocuments().getCount());
		assertEquals(500, mail.getSizeQuota());
		assertTrue(mail.getSize() > 0);

		Database log = session.getDatabase(null, "log.nsf");
		String cutoff = session.createDateTime(new Date(System.currentTimeMillis() - 3600000)).toString();
		DocumentCollection events = log.search("Form = \"Events\" & (FinishTime > @TextToTime(\"" + cutoff + "\") | @IsNull(FinishTime))");
		assertEquals(1, events.getCount());
		Document event = events.getFirstDocument();
		assertEquals(2.0, event.getItemValue("EventSeverity").get(0));
		assertEquals(now, event.getItemValue("EventTime").get(0).toString());

		Database replica = dir.openDatabaseByReplicaID("C1257A");
		DocumentCollection modified = replica.search("@Modified > @TextToTime(\"2024-05-01 00:00:00\")", null, 0);
		Document memo = modified.getFirstDocument();
		assertEquals("M2", modified.getNextDocument().getUniversalID());
		assertEquals("2024-05-02 10:00:00", ((DateTime) session.evaluate("@Modified", memo).get(0)).toString());
	}
}
