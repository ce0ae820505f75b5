/*
 * Stands in for the monitor process inside the test JVM. One object implements the module, module
 * manager and daemon controller MBean interfaces, is registered three times on the platform MBean
 * server under fixed object names, and records every call it receives. The class setup stores two
 * module configurations, registers the MBeans, starts the connector server on the port from the
 * configuration directory, and waits for the web application's client to connect. The test then
 * drives the module screens and compares the ordered list of recorded calls with the expected
 * sequence.
 */
package de.cyranix.web.modules.admin;

import static org.junit.Assert.*;

import de.cyranix.jmx.BNatorConnectorClient;
import de.cyranix.jmx.BNatorConnectorServer;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.User;
import de.cyranix.module.ModuleState;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModuleMBean;
import de.cyranix.modulemanager.ModuleManagerMBean;
import de.cyranix.services.ModuleService;
import de.cyranix.web.WebApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Modules: the module list of the administration and the module view, with the module's state
 * read over the monitor's JMX connector (BNatorConnectorServer started here on the web
 * application's jmx.port, as the monitor starts it); activating, intervals, a forced run and the
 * restart of the monitor service reach the monitor's MBeans.
 */
public class AdminModulesTest {

	/** the monitor's DaemonController as far as the web application calls it */
	public interface Controller {
		/**
		 * Declared as its own interface so it can be exposed on its own through StandardMBean
		 * below.
		 */
		void reload();
	}

	/** the monitor side: a network monitor module, the module manager and the daemon controller */
	public static class Monitor implements PeriodicModuleMBean, ModuleManagerMBean, Controller {
		/**
		 * Synchronized because calls arrive on JMX connector threads rather than the test thread;
		 * the entries keep call order, which the final assertion compares.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Set in the class setup to the stored module's id, so getId reports the same id the web
		 * pages use.
		 */
		Long id;

		public Long getId() { return id; }
		public String getDescription() { return "network monitor"; }
		/**
		 * Fixed at SLEEPING, which the module list renders as "Sleeping".
		 */
		public ModuleState getState() { return ModuleState.SLEEPING; }
		public String getStateName() { return getState().name(); }
		public float getWorkProgressPercent() { return 0; }
		public Date getLastActivity() { return new Date(); }
		/**
		 * Each operation only appends its name, plus any argument, to calls; nothing else changes,
		 * so the state getters stay constant.
		 */
		public void updateModuleConfig() { calls.add("updateModuleConfig"); }
		public void stopModule() { calls.add("stopModule"); }
		public long getUpdateInterval() { return 0; }
		public int getOverTimes() { return 0; }
		public long getAverageRuntime() { return 0; }
		public void forceRun() { calls.add("forceRun"); }
		public void startModule(long moduleId) { calls.add("startModule " + moduleId); }
		public void changeLogLevel(String logLevel) { calls.add("changeLogLevel " + logLevel); }
		public void reload() { calls.add("reload"); }
	}

	/**
	 * Static because one instance is registered once for the whole class.
	 */
	private static final Monitor monitor = new Monitor();

	private static ModuleConfig module;

	private static ModuleTaskConfig task;

	@BeforeClass
	public static void monitorWithItsConnector() throws Exception {
		module = new ModuleConfig();
		module.setType(ModuleType.NETWORKMONITOR);
		// 5 * 60 * 1000 = 300000 ms; the page shows this in minutes, hence the value "5" asserted
		// later.
		module.setUpdateInterval(5 * 60 * 1000);
		WebApp.registry().getService(ModuleService.class).addModule(module);
		monitor.id = module.getId();
		// a module of tasks with one of its tasks, as the monitor's TaskModule stores it
		ModuleConfig domino = new ModuleConfig();
		domino.setType(ModuleType.DOMINOMONITOR);
		// The task is linked to its module both ways, through setModuleConfig and the module's
		// task list, before the module is stored.
		task = new ModuleTaskConfig(2, 5 * 60 * 1000);
		task.setActive(true);
		task.setModuleConfig(domino);
		domino.getTaskConfigs().add(task);
		WebApp.registry().getService(ModuleService.class).addModule(domino);

		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// StandardMBean wraps the same object once per interface, so each registration exposes
		// only that interface's operations under its own object name.
		server.registerMBean(new StandardMBean(monitor, PeriodicModuleMBean.class),
				new ObjectName("com.drarivel.bnator:type=Module,subtype=NetworkMonitor,id=" + module.getId()));
		server.registerMBean(new StandardMBean(monitor, ModuleManagerMBean.class),
				new ObjectName("com.drarivel.bnator:type=ModuleManager"));
		server.registerMBean(new StandardMBean(monitor, Controller.class),
				new ObjectName("org.apache.commons.daemon:type=DaemonController,service=BNator"));
		Properties settings = new Properties();
		// The port is read from BNator.properties in the confDir init parameter, so the connector
		// listens where the web application's configuration points.
		try (InputStream in = new FileInputStream(new File(WebApp.servletContext().getInitParameter("confDir"), "BNator.properties"))) {
			settings.load(in);
		}
		BNatorConnectorServer.initialize(Integer.parseInt(settings.getProperty("jmx.port")));
		// the web application's client connects in the background
		for (int i = 0; i < 600 && BNatorConnectorClient.getMBeanServerConnection() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("no connection to the monitor within a minute", BNatorConnectorClient.getMBeanServerConnection());
	}

	@Test
	public void modulesAreRunThroughTheMonitorsMBeans() throws Exception {
		WebApp.Browser admin = new WebApp.Browser("w6admin", User.Type.ADMIN);
		String id = module.getId().toString();
		String page = admin.get("/test?mod=admin&submod=modules");
		// "Sleeping" is the state from getState; the row links the module's name.
		assertTrue(page, page.contains("Network Monitor</a> </td><td>Sleeping GOOD</td>"));
		assertTrue(page, page.contains("name=\"id\" value=\"" + id + "\">\n<input type=\"text\" name=\"updateinterval\" size=\"4\" value=\"5\">"));
		assertTrue(page, page.contains("name=\"task\" value=\"" + task.getId() + "\">\n<input type=\"text\" name=\"updateinterval\" size=\"6\" value=\"5\">"));

		// 15 minutes is stored as 15 * 60 * 1000 = 900000 ms.
		admin.post("/test", "mod", "admin", "submod", "modules", "act", "setupdateinterval", "id", id, "updateinterval", "15");
		ModuleService modules = WebApp.registry().getService(ModuleService.class);
		assertEquals(15 * 60 * 1000, modules.getModule(module.getId()).getUpdateInterval());
		// The task interval of 10 minutes is checked as 600000 ms on the task's module
		// configuration.
		admin.post("/test", "mod", "admin", "submod", "modules", "act", "settaskupdateinterval", "module", String.valueOf(task.getModuleConfig().getId()),
				"task", String.valueOf(task.getId()), "updateinterval", "10");
		assertEquals(10 * 60 * 1000, modules.getModule(task.getModuleConfig().getId()).getUpdateInterval());
		// The order of the following requests matters: activate, startmodule, forcerun, deactivate
		// and restart must appear as updateModuleConfig, startModule with the id, forceRun,
		// stopModule and reload, in that sequence, in the assertion below.
		admin.get("/test?mod=admin&submod=modules&act=activate&id=" + id);
		assertTrue(modules.getModule(module.getId()).isAutostart());
		admin.get("/test?mod=admin&submod=modules&act=startmodule&id=" + id);
		admin.get("/test?mod=admin&submod=modules&act=forcerun&id=" + id);
		page = admin.get("/test?mod=admin&submod=modules&act=deactivate&id=" + id);
		assertFalse(modules.getModule(module.getId()).isAutostart());
		assertTrue(page, page.contains("act=activate\">activate</a>"));
		admin.post("/test", "mod", "admin", "submod", "modules", "act", "restartbnator");
		assertEquals(List.of("updateModuleConfig", "startModule " + id, "forceRun", "stopModule", "reload"), monitor.calls);

		// the module view, open to every user, with the monitor's memory
		WebApp.Browser user = new WebApp.Browser("w6viewer", User.Type.USER);
		// An ordinary user, because the module view is not limited to administrators.
		page = user.get("/test?mod=modules");
		assertTrue(page, page.contains("<h1>Modules</h1>") && page.contains("Network Monitor</a>"));
		assertTrue(page, page.contains("Monitor memory: "));
	}
}
