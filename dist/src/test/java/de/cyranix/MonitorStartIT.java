package de.cyranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.daemon.DaemonController;
import org.h2.tools.Server;
import org.junit.Test;

import de.cyranix.jmx.BNatorConnectorClient;
import de.cyranix.utils.SSLContextHelper;
import install.tasks.db.CreateDatabaseSchemaTask;
import stubs.updateserver.UpdateServer;

/**
 * The monitor started from the product tree as procrun starts it (Procrun, BNatorPlatform,
 * BNator in the tree's lib folder) on the database stand-in: it runs its start up to the licence
 * gate and is stopped through the DaemonController MBean over its JMX connector.
 */
public class MonitorStartIT {

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed before returning, so
	 * the caller can bind that port later.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A tree of its own: lib and web linked to the built tree's files, conf and logs its own. */
	private static File testTree(File tree) throws Exception {
		// For target/BNator the copy lands in target/it/BNator, and a copy left by an earlier run
		// is removed first.
		File copy = new File(tree.getParentFile(), "it/BNator");
		if (copy.exists()) {
			// Sorting the paths in reverse order puts each child before its parent, so every
			// folder is empty by the time it is deleted.
			try (Stream<Path> paths = Files.walk(copy.toPath())) {
				paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
			}
		}
		for (String folder : new String[] {"lib", "web", "conf"}) {
			Path from = new File(tree, folder).toPath();
			try (Stream<Path> paths = Files.walk(from)) {
				for (Path path : (Iterable<Path>) paths::iterator) {
					Path to = copy.toPath().resolve(tree.toPath().relativize(path));
					if (Files.isDirectory(path)) {
						Files.createDirectories(to);
					} else if (folder.equals("conf")) {
						Files.copy(path, to);
					} else {
						// Hard links share the built tree's lib and web files without copying
						// them. Conf is copied instead because BNator.properties is rewritten
						// below, and with a link that rewrite would change the built tree's file
						// too.
						Files.createLink(to, path);
					}
				}
			}
		}
		// The logs folder must exist before the process starts, because stdout.log is redirected
		// into it.
		new File(copy, "logs").mkdir();
		return copy;
	}

	@Test
	public void startsUpToTheLicenceGateAndStops() throws Exception {
		File tree = testTree(new File("target/BNator").getAbsoluteFile());
		int dbPort = freePort();
		int updatePort = freePort();
		int jmxPort = freePort();
		Server database = Server.createTcpServer("-tcpPort", "" + dbPort, "-baseDir",
				Files.createTempDirectory("h2").toString(), "-ifNotExists").start();
		UpdateServer updateServer = new UpdateServer(updatePort);
		Process monitor = null;
		try {
			Properties settings = new Properties();
			File conf = new File(tree, "conf/BNator.properties");
			try (InputStream in = new FileInputStream(conf)) {
				settings.load(in);
			}
			// Only the port is replaced, so ":1433/" in the stored URL becomes, for example,
			// ":51234/", and the host and database name stay as they are.
			settings.setProperty("sqlURL", settings.getProperty("sqlURL").replace(":1433/", ":" + dbPort + "/"));
			settings.setProperty("updateServer", "http://127.0.0.1:" + updatePort);
			settings.setProperty("jmx.port", "" + jmxPort);
			settings.setProperty("monitor.port", "" + freePort());
			try (OutputStream out = new FileOutputStream(conf)) {
				settings.store(out, null);
			}
			// the database as the installer makes it
			settings.put("temp.installDir", tree);
			// temp.installDir is put in only after the store, so it reaches the schema task but
			// never the conf file.
			new CreateDatabaseSchemaTask(settings).run();

			File output = new File(tree, "logs/stdout.log");
			// The class path entries are bare file names, resolved against lib, the working
			// directory set on this process.
			monitor = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					"BNatorMonitorPlatform-2.1.7.jar" + File.pathSeparator + "commons-daemon-1.0.1.jar",
					"de.drarivel.bnator.Procrun", "de.drarivel.bnator.BNatorPlatform", "BNator")
					.directory(new File(tree, "lib")).redirectErrorStream(true).redirectOutput(output).start();

			File log = new File(tree, "logs/monitor/BNator_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
			// This waits up to 600 × 200 ms, about two minutes. Each round asserts the process is
			// alive, so an early exit fails at once with its output.
			for (int i = 0; i < 600 && !(log.exists() && read(log).contains("invalid license")); i++) {
				assertTrue(read(output), monitor.isAlive());
				Thread.sleep(200);
			}
			assertTrue(read(output), read(log).contains("ERROR [BNator] invalid license"));
			assertTrue(updateServer.getRefused().get(0).startsWith("GET /new_update.php?"));

			// stopped as procrun stops it, through the DaemonController MBean
			SSLContextHelper.initialize(new File(tree, "conf").getPath());
			BNatorConnectorClient.initialize(jmxPort);
			DaemonController controller = null;
			// The MBean may not be registered yet, so the lookup is retried up to 300 times, about
			// a minute, until it yields a controller.
			for (int i = 0; i < 300 && controller == null; i++) {
				controller = BNatorConnectorClient.getMBean("org.apache.commons.daemon:type=DaemonController,service=BNator",
						DaemonController.class);
				Thread.sleep(200);
			}
			controller.shutdown();
			// waitFor returns false if the process has not ended within 120 seconds.
			assertTrue(monitor.waitFor(120, TimeUnit.SECONDS));
			assertEquals(0, monitor.exitValue());
			assertFalse(read(output), read(output).contains("Exception"));
		} finally {
			if (monitor != null) {
				monitor.destroyForcibly();
			}
			updateServer.stop();
			database.stop();
		}
	}

	/**
	 * A missing file reads as "", so polling can start before the log exists.
	 */
	private static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}
}
