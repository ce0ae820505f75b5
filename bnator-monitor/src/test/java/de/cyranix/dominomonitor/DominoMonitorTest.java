package de.cyranix.dominomonitor;

import static org.junit.Assert.*;

import de.cyranix.TestMonitor;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;
import de.cyranix.services.domino.DominoServerService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The Domino monitor logs in over DIIOP (stubs/domino: a NotesFactory on the data folder
 * ../domino beside conf, one folder per server address) and stores the server's Notes version and
 * its running tasks.
 */
public class DominoMonitorTest {

	@Test
	public void versionAndTasksAreStored() throws Exception {
		DominoServerService dominoServerService = TestMonitor.start().getService(DominoServerService.class);
		File server = new File("../domino/127.0.0.6");
		// The port here must equal the DIIOP port set below; the version's trailing space is
		// expected to be trimmed, as the assertion shows.
		write(new File(server, "server.properties"), "name=CN=m12/O=Example\nversion=Release 8.5.3FP6 \nport=63148\n");
		// Two distinct program names, one of them listed twice, give the wait condition of two
		// tasks, with counts 1 and 2.
		write(new File(server, "tasks.txt"), "Router: Router\nReplica: Replicator\nReplica: Replicator\n");
		write(new File(server, "names.nsf/P1.txt"), "Type: Person\nFullName: CN=Domino Admin/O=Example\nShortName: dadmin\n"
				+ "HTTPPassword: secret\n");
		HostDBBean host = TestMonitor.addHost("m12-domino", "127.0.0.6");
		// The server settings are changed inside a transaction; only its id leaves it, for the
		// lookups below.
		Integer id = TestMonitor.inTransaction(() -> {
			DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(host);
			dominoServer.setDiiopEnabled(true);
			dominoServer.setDiiopPort(63148);
			dominoServer.setDiiopAccount("dadmin");
			dominoServer.setDiiopPassword("secret");
			return dominoServer.getId();
		});

		assertTrue(TestMonitor.runUntil("DominoMonitor", () -> TestMonitor.inTransaction(
				() -> dominoServerService.getObject(id).getTasks().size() == 2)));
		Map<String, Integer> tasks = new HashMap<String, Integer>();
		String version = TestMonitor.inTransaction(() -> {
			DominoServer dominoServer = dominoServerService.getObject(id);
			for (DominoTask task : dominoServer.getTasks()) {
				tasks.put(task.getProgramName(), task.getCount());
			}
			return dominoServer.getNotesVersion();
		});
		assertEquals("Release 8.5.3FP6", version);
		assertEquals(Integer.valueOf(1), tasks.get("Router"));
		assertEquals(Integer.valueOf(2), tasks.get("Replica"));
	}

	private static void write(File file, String text) throws Exception {
		// Creates folders such as names.nsf first; Files.write replaces a file left by an earlier
		// run.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
