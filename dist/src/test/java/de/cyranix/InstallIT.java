package de.cyranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import de.cyranix.utils.SSLContextHelper;
import stubs.updateserver.UpdateServer;

/**
 * The installers' runs as "java -jar" runs them: the runnables the wizards start,
 * loaded from the installer jars alone (Unzipper extracts the tree from the jar its classes come
 * from), with the settings the wizard pages produce; "Yes" to the question to start the service.
 * Around them: the database stand-in (H2), the update server stand-in, the real Tomcat 9 with a
 * manager-script user, and procrun, cmd and NET as the stand-ins of stubs/bin (PATH, NET_SERVICES
 * from the pom). One run follows the other: monitor installation into an empty folder, its update,
 * agent installation, its update. Needs an X display (.ci/with-display).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InstallIT {

	private static final File DIR = new File("").getAbsoluteFile();
	private static final File NET_SERVICES = new File(System.getenv("NET_SERVICES"));
	private static final File MONITOR = new File(DIR, "monitor/BNator");
	private static final File AGENT = new File(DIR, "agent/BNator");
	private static int dbPort;
	private static int tomcatPort;
	private static int updatePort;
	private static Server database;
	private static UpdateServer updateServer;
	private static Process tomcat;

	@BeforeClass
	public static void start() throws Exception {
		assertFalse("no X display: run the build under .ci/with-display (Xvfb)", GraphicsEnvironment.isHeadless());
		for (String folder : new String[] {"monitor", "agent", "tomcat", "net-services"}) {
			delete(new File(DIR, folder));
		}
		dbPort = freePort();
		database = Server.createTcpServer("-tcpPort", "" + dbPort, "-baseDir", new File(DIR, "monitor/h2").getPath(), "-ifNotExists").start();
		updatePort = freePort();
		updateServer = new UpdateServer(updatePort);
		tomcat = startTomcat();
		Thread yes = new Thread(InstallIT::answerYesToStartService);
		yes.setDaemon(true);
		yes.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		for (String service : new String[] {"BNator", "BNatorAgent"}) {
			service(service).ifPresent(ProcessHandle::destroyForcibly);
		}
		if (tomcat != null) {
			tomcat.destroy();
			tomcat.waitFor();
		}
		updateServer.stop();
		database.stop();
	}

	@Test
	public void i2NewMonitorInstallation() throws Exception {
		Properties settings = monitorSettings();
		// not asked by the wizard: this machine's update server stand-in and a free broker port
		settings.setProperty("updateServer", "http://127.0.0.1:" + updatePort);
		settings.setProperty("monitor.port", "" + freePort());

		assertTrue(run(new File(System.getProperty("installer")), "install.NewInstallationRunnable", settings).endsWith("finished installation"));

		assertEquals("localhost:" + dbPort, load(new File(MONITOR, "conf/BNator.properties")).getProperty("sqlHost"));
		SSLContextHelper.initialize(new File(MONITOR, "conf").getPath());
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
		try (Connection connection = DriverManager.getConnection("jdbc:jtds:sqlserver://localhost:" + dbPort + "/BNator", "sa", "sa")) {
			assertTrue(connection.getMetaData().getTables(null, null, "config", null).next());
		}
		assertTrue(read(new File(NET_SERVICES, "BNator.service")).contains("StartParams=de.drarivel.bnator.BNatorPlatform;BNator"));
		awaitLicenceGate(0);
		assertTrue(get("/bnator/BNator").contains("Invalid licence"));
	}

	@Test
	public void i3MonitorUpdate() throws Exception {
		// the Domino jar the user put into the web application
		File ncso = new File(MONITOR, "web/WEB-INF/lib/NCSO.jar");
		Files.copy(new File(MONITOR, "web/WEB-INF/lib/stub-domino-2.1.7.jar").toPath(), ncso.toPath());
		long monitor = service("BNator").get().pid();
		int licenceGates = licenceGates();
		Properties settings = monitorSettings();
		// the detector takes the installation's settings over
		settings.putAll(load(new File(MONITOR, "conf/BNator.properties")));

		assertTrue(run(new File(System.getProperty("installer")), "install.UpdateRunnable", settings).endsWith("finished update"));

		assertTrue(new File(MONITOR, "backup/lib/BNatorMonitorPlatform-2.1.7.jar").exists());
		assertTrue(new File(MONITOR, "backup/conf/keystore").exists());
		assertTrue(ncso.exists());
		assertFalse(ProcessHandle.of(monitor).isPresent());
		awaitLicenceGate(licenceGates);
		assertTrue(get("/bnator/BNator").contains("Invalid licence"));
	}

	@Test
	public void i5aNewAgentInstallation() throws Exception {
		// the agent installer as the web application serves it, started by hand: without the session
		// of a logged-in administrator (behind the licence gate nobody logs in) KeystoreDownloadTask
		// is skipped without a word, and the agent lacks its keystore until the user copies it
		File installer = new File(DIR, "agent/BNatorAgentInstall-2.1.7.jar");
		installer.getParentFile().mkdirs();
		try (InputStream in = new URL("http://localhost:" + tomcatPort + "/bnator/agent/BNatorAgentInstall-2.1.7.jar").openStream()) {
			Files.copy(in, installer.toPath());
		}
		Properties settings = agentSettings();
		settings.setProperty("bnator", "http://localhost:" + tomcatPort + "/bnator");

		assertTrue(run(installer, "install.AgentNewInstallationRunnable", settings).endsWith("finished installation"));

		assertTrue(new File(AGENT, "agent/lib/BNatorAgent-2.1.7.jar").exists());
		assertEquals(settings.getProperty("bnator"), load(new File(AGENT, "agent/conf/BNatorAgent.properties")).getProperty("bnator"));
		assertFalse(new File(AGENT, "agent/conf/keystore").exists());
		assertTrue(read(new File(NET_SERVICES, "BNatorAgent.service")).contains("StartParams=de.drarivel.bnator.agent.BNatorAgentPlatform;BNatorAgent"));
	}

	@Test
	public void i5bAgentUpdate() throws Exception {
		// the user's setup after the installation: the monitor's keystore
		Files.copy(new File(MONITOR, "conf/keystore").toPath(), new File(AGENT, "agent/conf/keystore").toPath());
		Properties settings = agentSettings();
		settings.putAll(load(new File(AGENT, "agent/conf/BNatorAgent.properties")));

		assertTrue(run(new File(DIR, "agent/BNatorAgentInstall-2.1.7.jar"), "install.AgentUpdateRunnable", settings).endsWith("finished update"));

		assertTrue(new File(AGENT, "agent/backup/lib/BNatorAgent-2.1.7.jar").exists());
		assertTrue(new File(AGENT, "agent/lib/BNatorAgent-2.1.7.jar").exists());
		// the agent runs and tries the broker, which the monitor opens only behind its licence gate
		File log = new File(AGENT, "agent/logs/BNatorAgent_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		for (int i = 0; i < 1200 && !read(log).contains("failed to start JMS connection, retrying every 5 seconds"); i++) {
			Thread.sleep(200);
		}
		assertTrue(read(log), read(log).contains("failed to start JMS connection, retrying every 5 seconds"));
		assertTrue(service("BNatorAgent").isPresent());
	}

	@Test
	public void i6InstallLog() throws Exception {
		// the log of the last run, in the working folder
		String log = read(new File(DIR, "install.log"));
		assertTrue(log, log.contains("running command [cmd, /C, bnatoragent.exe, //US//BNatorAgent, "));
		assertTrue(log, log.contains("command finished with exitValue 6"));
		assertTrue(log, log.endsWith("update complete" + System.lineSeparator()));
	}

	/** what InstallGUI, the database page (SQL login) and the Tomcat page put into the settings */
	private static Properties monitorSettings() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("bnator.suffix", "");
		settings.setProperty("temp.installPath", MONITOR.getPath());
		settings.setProperty("sqlDB", "BNator");
		settings.setProperty("jmx.port", "" + freePort());
		settings.setProperty("sqlHost", "localhost:" + dbPort);
		settings.setProperty("sqlUser", "sa");
		settings.setProperty("sqlPass", "sa");
		settings.setProperty("tomcat.port", "" + tomcatPort);
		settings.setProperty("tomcat.admin", "admin");
		settings.setProperty("temp.tomcat.password", "admin");
		return settings;
	}

	/** what AgentInstallGUI puts into the settings; no proxy */
	private static Properties agentSettings() {
		Properties settings = new Properties();
		settings.setProperty("bnator.suffix", "");
		settings.setProperty("temp.installPath", AGENT.getPath());
		return settings;
	}

	/** runs an installer's runnable from its jar alone, as java -jar loads it; returns its messages */
	private static String run(File jar, String runnable, Properties settings) throws Exception {
		StringBuilder messages = new StringBuilder();
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
			Class<?> callback = loader.loadClass("install.utils.MessageCallback");
			Object messageCallback = Proxy.newProxyInstance(loader, new Class<?>[] {callback}, (proxy, method, args) -> {
				messages.append((Boolean) args[1] ? "\n" : "").append(args[0]);
				return null;
			});
			Object installer = loader.loadClass(runnable).getConstructor().newInstance();
			installer.getClass().getMethod("run", callback, Properties.class).invoke(installer, messageCallback, settings);
		} catch (InvocationTargetException e) {
			throw new AssertionError(messages.toString(), e.getCause());
		}
		return messages.toString();
	}

	/** StartServiceTask asks whether to start the service: the user says yes */
	private static void answerYesToStartService() {
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && "Start service?".equals(((JDialog) window).getTitle())) {
					try {
						SwingUtilities.invokeAndWait(() -> button(window, "Yes").doClick());
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** the real Tomcat 9 in a base folder of its own, with the manager application and a manager-script user */
	private static Process startTomcat() throws Exception {
		File home = new File(System.getProperty("tomcat"));
		File base = new File(DIR, "tomcat");
		new File(base, "webapps").mkdirs();
		for (String folder : new String[] {"conf", "webapps/manager"}) {
			try (Stream<Path> paths = Files.walk(new File(home, folder).toPath())) {
				for (Path path : (Iterable<Path>) paths::iterator) {
					Files.copy(path, base.toPath().resolve(home.toPath().relativize(path)));
				}
			}
		}
		new File(base, "logs").mkdir();
		new File(base, "temp").mkdir();
		tomcatPort = freePort();
		Path serverXml = new File(base, "conf/server.xml").toPath();
		Files.write(serverXml, read(serverXml.toFile()).replace("port=\"8005\"", "port=\"-1\"")
				.replace("port=\"8080\"", "port=\"" + tomcatPort + "\"").getBytes("UTF-8"));
		Files.write(new File(base, "conf/tomcat-users.xml").toPath(),
				"<tomcat-users><user username=\"admin\" password=\"admin\" roles=\"manager-script\"/></tomcat-users>".getBytes("UTF-8"));
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dcatalina.home=" + home, "-Dcatalina.base=" + base, "-Djava.io.tmpdir=" + new File(base, "temp"),
				"-Djava.util.logging.manager=org.apache.juli.ClassLoaderLogManager",
				"-Djava.util.logging.config.file=" + new File(base, "conf/logging.properties"),
				"-cp", new File(home, "bin/bootstrap.jar") + File.pathSeparator + new File(home, "bin/tomcat-juli.jar"),
				"org.apache.catalina.startup.Bootstrap", "start")
				.redirectErrorStream(true).redirectOutput(new File(base, "logs/catalina.out")).start();
		for (int i = 0; i < 600; i++) {
			assertTrue(read(new File(base, "logs/catalina.out")), process.isAlive());
			try {
				if (get("/manager/text/list").startsWith("OK")) {
					return process;
				}
			} catch (java.io.IOException e) {
				Thread.sleep(200);
			}
		}
		throw new AssertionError("Tomcat did not start: " + read(new File(base, "logs/catalina.out")));
	}

	/** waits until the installed monitor's log tells of its licence gate once more than before */
	private static void awaitLicenceGate(int before) throws Exception {
		for (int i = 0; i < 1200 && licenceGates() <= before; i++) {
			assertTrue(read(new File(MONITOR, "logs/stdout.log")), service("BNator").isPresent());
			Thread.sleep(200);
		}
		assertTrue(read(new File(MONITOR, "logs/stdout.log")), licenceGates() > before);
	}

	private static int licenceGates() throws Exception {
		File log = new File(MONITOR, "logs/monitor/BNator_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		return read(log).split("ERROR \\[BNator\\] invalid license", -1).length - 1;
	}

	/** the running process of a service that NET started */
	private static Optional<ProcessHandle> service(String name) throws Exception {
		File pid = new File(NET_SERVICES, name + ".pid");
		return pid.exists() ? ProcessHandle.of(Long.parseLong(read(pid).trim())) : Optional.empty();
	}

	private static String get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + tomcatPort + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes("UTF-8")));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static AbstractButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			AbstractButton button = component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())
					? (AbstractButton) component : component instanceof Container ? button((Container) component, text) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	private static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	private static void delete(File file) throws Exception {
		if (file.exists()) {
			try (Stream<Path> paths = Files.walk(file.toPath())) {
				paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
			}
		}
	}
}
