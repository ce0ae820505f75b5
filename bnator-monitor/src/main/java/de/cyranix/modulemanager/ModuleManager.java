/*
 * Starts, watches and restarts the monitoring modules, each on a thread of its own.
 * startModuleManager creates a default config for each of ten types that has none, starts the
 * active modules, then waits on this manager's monitor until every started module has reported its
 * first state change. One shared listener takes each state change under the manager lock: it
 * clears the starting flag and calls notify, schedules a ModuleWatcher while a periodic module
 * works, and on STOPPED drops the entry and may restart the module. The modules map, the runtime
 * records and the running flag are all guarded by this instance's lock.
 */
package de.cyranix.modulemanager;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.besdbparser.BES40DBParser;
import de.cyranix.comm.MessageServer;
import de.cyranix.dominomonitor.DominoMonitor;
import de.cyranix.exchangemonitor.ExchangeMonitor;
import de.cyranix.hostmonitor.HostMonitor;
import de.cyranix.logparser.AgentLogParser;
import de.cyranix.mailroundtrip.MailRoundTripMonitor;
import de.cyranix.maintenance.Maintainer;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleState;
import de.cyranix.module.ModuleStateChangeListener;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModule;
import de.cyranix.network.NetworkMonitor;
import de.cyranix.notification.NotificationMonitor;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ModuleService;
import de.cyranix.services.ModuleServiceException;
import de.cyranix.snmp.SnmpCollector;
import de.cyranix.trafficpusher.TrafficPusher;
import de.cyranix.utils.Logging;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class ModuleManager implements ModuleManagerMBean {

	/**
	 * Limit on work runs that did not end in a normal return to SLEEPING; at this count a stopped
	 * module is not restarted, and a watcher whose forceStop reaches it sends a hanging
	 * notification.
	 */
	private static final int MAX_MODULE_CRASHES = 3;

	private final Logger logger = Logger.getLogger(ModuleManager.class);

	private static ModuleManager instance;

	/**
	 * getInstance only asserts that instance is non-null, so with assertions off it returns null
	 * until this has run; each call builds a new manager and tries to register it as an MBean.
	 */
	public static void initialize(ServiceRegistry registry, int monitorId,
			MessageServer messageServer) {
		instance = new ModuleManager(registry, monitorId, messageServer);
	}

	public static ModuleManager getInstance() {
		assert (instance != null);
		return instance;
	}

	/**
	 * Bookkeeping for one running module, stored in modules under its config id; starting is true
	 * from thread start until the first state change, and workStarts counts SLEEPING to WORKING
	 * moves since the last normal WORKING to SLEEPING.
	 */
	private class ModuleRuntimeInfo {
		private Module module;
		private Thread thread;
		private Future<?> watcher;
		private boolean starting;
		private int workStarts;
	}

	private boolean running = false;
	private final ServiceRegistry registry;
	private final int monitorId;
	private final MessageServer messageServer;
	/**
	 * Read and changed only while holding this manager's lock: the listener, the watcher,
	 * startModule, getModule and stopModuleManager all synchronize on it.
	 */
	private Map<Long, ModuleRuntimeInfo> modules = new HashMap<Long, ModuleRuntimeInfo>();
	private ModuleStateChangeListener moduleStateChangeListener;
	private ObjectName objectName;

	/**
	 * Runs on the scheduled executor until the next state change cancels it; progress -1 means no
	 * baseline yet, and forceStop counts checks in a row with no progress gain.
	 */
	private class ModuleWatcher implements Runnable {
		private ModuleRuntimeInfo moduleRuntimeInfo;
		private float progress = -1.0f;
		private int forceStop = 0;

		public ModuleWatcher(ModuleRuntimeInfo moduleRuntimeInfo) {
			this.moduleRuntimeInfo = moduleRuntimeInfo;
		}

		@Override
		public void run() {
			synchronized (ModuleManager.this) {
				// cancel(false) in the listener does not interrupt a run already waiting for this
				// lock, so these checks turn such a late run into a no-op.
				if (moduleRuntimeInfo.watcher == null) {
					return;
				}
				if (moduleRuntimeInfo.watcher.isCancelled()) {
					return;
				}

				Module module = moduleRuntimeInfo.module;

				// The first run only records a baseline. With a max worktime of 60000 ms: at about
				// 60 s progress 40 is stored; about 15 s later still 40 gives forceStop 1 and an
				// interrupt; next 2 and Thread.stop; next 3, a notification and stop again. Any
				// gain in progress resets forceStop to 0.
				if (progress < 0.0f) {
					logger.warn("starting to watch module "
							+ module.getId()
							+ "'s progress because it takes too long");
					progress = module.getWorkProgressPercent();
				} else {
					if (module.getWorkProgressPercent() > progress) {
						// ok, work
						progress = module.getWorkProgressPercent();
						forceStop = 0;
					} else {
						forceStop++;
						if (forceStop == 1) {
							logger.warn("interrupting thread of module "
									+ module.getId()
									+ " because it seems to be stuck");
							moduleRuntimeInfo.thread.interrupt();
						} else {
							if (forceStop == MAX_MODULE_CRASHES) {
								Notificator.getInstance()
										.addBNatorModuleHangingNotification(
												module.getModuleConfig());
							}
							logger.warn("stopping module " + module.getId());
							moduleRuntimeInfo.thread.stop();
						}
					}
				}
			}
		}
	}

	public ModuleManager(ServiceRegistry registry, int monitorId,
			MessageServer messageServer) {
		this.registry = registry;
		this.monitorId = monitorId;
		this.messageServer = messageServer;

		// Meant to be called on the module's own thread; the thread check below stops the module
		// when it is not.
		moduleStateChangeListener = new ModuleStateChangeListener() {
			@Override
			public void stateChanged(Module module, ModuleState state) {
				logger.debug("received state change for module "
						+ module.getId() + " to " + state.toString());
				synchronized (ModuleManager.this) {
					ModuleRuntimeInfo moduleRuntimeInfo = modules.get(module
							.getId());

					// A module with no entry, such as one already removed, is told to stop unless
					// it is already reporting STOPPED.
					if (moduleRuntimeInfo == null) {
						if (state != ModuleState.STOPPED) {
							logger.warn("State change on unknown module, stopping");
							module.stopModule();
						}
						return;
					}

					Thread moduleThread = moduleRuntimeInfo.thread;
					// Only the thread this manager started for the entry may drive its state; a
					// change reported from any other thread stops the module instead.
					if (Thread.currentThread().equals(moduleThread) == false) {
						if (state != ModuleState.STOPPED) {
							logger.warn("State change on module which's thread is unknown, stopping");
							module.stopModule();
						}
						return;
					}

					// Every state change ends the current watch period, so a watcher only runs
					// while one WORKING phase lasts.
					Future<?> task = moduleRuntimeInfo.watcher;

					if (task != null) {
						task.cancel(false);
						moduleRuntimeInfo.watcher = null;
					}

					// First state change after start; wakes startModuleManager, which rechecks
					// isAnyModuleStarting.
					if (moduleRuntimeInfo.starting) {
						moduleRuntimeInfo.starting = false;
						ModuleManager.this.notify();
					}

					// module.getState() is read as the previous state and state as the new one, so
					// these branches only match if the module reports before it stores the new
					// state.
					if (module instanceof PeriodicModule) {
						// a periodic module
						if (module.getState() == ModuleState.SLEEPING
								&& state == ModuleState.WORKING) {
							// start the watcher task because the module
							// starts working
							ScheduledExecutorService executorService = registry
									.getService(ScheduledExecutorService.class);
							PeriodicModule periodicModule = (PeriodicModule) module;
							Runnable runnable = new ModuleWatcher(
									moduleRuntimeInfo);
							// First check after maxWorktime ms, then every maxWorktime / 4 ms with
							// integer division; below 4 the delay would be 0, which
							// scheduleWithFixedDelay rejects with IllegalArgumentException.
							task = executorService.scheduleWithFixedDelay(
									runnable, periodicModule.getMaxWorktime(),
									periodicModule.getMaxWorktime() / 4,
									TimeUnit.MILLISECONDS);

							moduleRuntimeInfo.watcher = task;
							// A run that never gets back to SLEEPING leaves this raised, so it
							// counts as a crash when STOPPED arrives.
							moduleRuntimeInfo.workStarts++;
						} else if (module.getState() == ModuleState.WORKING
								&& state == ModuleState.SLEEPING) {
							// work ended normally, reset the work start counter
							moduleRuntimeInfo.workStarts = 0;
						}
					}

					// The entry is removed and nulled first so startModule's already-running check
					// lets the restart through; a new entry under the same id inherits workStarts,
					// so crashes add up across restarts. Counts 1 and 2 restart with a warning; at
					// 3 no restart and a stopped notification.
					if (state == ModuleState.STOPPED) {
						modules.remove(module.getId());
						moduleRuntimeInfo.module = null;
						moduleRuntimeInfo.thread = null;
						// A clean stop while SLEEPING has workStarts 0, so it restarts without a
						// warning.
						if (moduleRuntimeInfo.workStarts < MAX_MODULE_CRASHES) {
							if (moduleRuntimeInfo.workStarts > 0) {
								logger.warn("module " + module.getId()
										+ " stopped during work");
							}
							restartIfRequired(module.getModuleConfig());
							ModuleRuntimeInfo restarted = modules.get(module.getId());
							if (restarted != null) {
								restarted.workStarts = moduleRuntimeInfo.workStarts;
							}
						} else {
							logger.error("module "
									+ module.getId()
									+ " stopped during work more then "
									+ MAX_MODULE_CRASHES
									+ " times, not restarting module");
							if (moduleRuntimeInfo.workStarts == MAX_MODULE_CRASHES) {
								Notificator
										.getInstance()
										.addBNatorModuleStoppedNotification(
												module.getModuleConfig(),
												moduleRuntimeInfo.workStarts);
							}
						}
					}
				}
			}
		};

		// Errors are swallowed, so a second manager in the same JVM, whose ObjectName is the same,
		// stays unregistered without notice.
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		try {
			objectName = new ObjectName("com.drarivel.bnator:type="
					+ this.getClass().getSimpleName());
			mbs.registerMBean(this, objectName);
		} catch (Exception e) {
			// registration failures are ignored
		}
		logger.debug("ModuleManager created");
	}

	/**
	 * running is set first so modules stopping during startup may restart; wait releases the lock
	 * so listeners can run, and a module that never reports a state change keeps this waiting
	 * forever.
	 */
	public synchronized void startModuleManager() throws Exception {
		running = true;
		checkModules();
		startModules();

		while (isAnyModuleStarting()) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * ORs the flags over all entries; an empty map gives false, so startup does not wait when
	 * nothing started.
	 */
	private boolean isAnyModuleStarting() {
		boolean startingModules = false;
		for (ModuleRuntimeInfo moduleRuntimeInfo : modules.values()) {
			startingModules |= moduleRuntimeInfo.starting;
		}
		return startingModules;
	}

	/**
	 * running is cleared first so the STOPPED callbacks do not restart anything; the listeners run
	 * on module threads and block on this lock, so the map is not changed during this loop.
	 */
	public synchronized void stopModuleManager() {
		running = false;
		for (ModuleRuntimeInfo moduleRuntimeInfo : modules.values()) {
			moduleRuntimeInfo.module.stopModule();
		}
	}

	/**
	 * Adds one autostart config for each listed type that has none stored; intervals are in
	 * milliseconds, e.g. 1000 * 60 * 5 = 300000 (5 min) and 1000 * 60 * 60 * 6 = 21600000 (6 h).
	 * Not synchronized, and BES40DBPARSER gets no default.
	 */
	public void checkModules() throws ModuleServiceException {
		ModuleService moduleService = registry.getService(ModuleService.class);

		if (moduleService.getModulesByType(ModuleType.NETWORKMONITOR).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.NETWORKMONITOR);
			moduleBean.setUpdateInterval(1000L * 60 * 5);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.NOTIFICATIONMONITOR).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.NOTIFICATIONMONITOR);
			moduleBean.setUpdateInterval(1000L * 60 * 5);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.TRAFFICPUSHER).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.TRAFFICPUSHER);
			moduleBean.setUpdateInterval(1000L * 60 * 60 * 6);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.SNMPCOLLECTOR).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.SNMPCOLLECTOR);
			moduleBean.setUpdateInterval(1000L * 60 * 5);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.HOSTMONITOR).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.HOSTMONITOR);
			moduleBean.setUpdateInterval(1000L * 60 * 5);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.EXCHANGEMONITOR).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.EXCHANGEMONITOR);
			moduleBean.setUpdateInterval(1000L * 60 * 60);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.MAINTAINER).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.MAINTAINER);
			moduleBean.setUpdateInterval(1000L * 60 * 5);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.AGENTLOGPARSER).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.AGENTLOGPARSER);
			moduleBean.setUpdateInterval(-1L);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.DOMINOMONITOR).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.DOMINOMONITOR);
			moduleBean.setUpdateInterval(1000L * 60 * 60 * 2);
			moduleService.addModule(moduleBean);
		}

		if (moduleService.getModulesByType(ModuleType.MAILROUNDTRIPCHECKER).length == 0) {
			ModuleConfig moduleBean = new ModuleConfig();
			moduleBean.setAutostart(true);
			moduleBean.setType(ModuleType.MAILROUNDTRIPCHECKER);
			moduleBean.setUpdateInterval(1000L * 60 * 10);
			moduleService.addModule(moduleBean);
		}
	}

	/**
	 * Called from startModuleManager with the lock held, so each synchronized startModule call
	 * re-enters it and no listener can act until startup waits.
	 */
	private void startModules() throws Exception {
		final ModuleService moduleService = registry
				.getService(ModuleService.class);
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				ModuleConfig[] modules = moduleService.getActiveModules();
				for (ModuleConfig module : modules) {
					startModule(module);
				}
				return null;
			}
		}.work(registry);
	}

	private synchronized void startModule(ModuleConfig moduleConfig)
			throws ServiceException {
		if (modules.containsKey(moduleConfig.getId())) {
			ModuleRuntimeInfo runtimeInfo = modules.get(moduleConfig.getId());
			if (runtimeInfo.module != null) {
				logger.warn("trying to start already running module with id "
						+ moduleConfig.getId());
				return;
			}
		}
		Module module = getModule(moduleConfig);

		// getModule returns null for an unhandled type, and a module that reports stopped right
		// after construction gets no entry or thread.
		if (module != null && !module.isStopped()) {
			// Listener and entry are set up before thread.start so the first state change finds
			// the entry and clears starting.
			module.addStateChangeListener(this.moduleStateChangeListener);

			ModuleRuntimeInfo moduleRuntimeInfo = new ModuleRuntimeInfo();
			moduleRuntimeInfo.module = module;
			Thread thread = new Thread(module);
			thread.setName(module.getClass().getSimpleName());
			moduleRuntimeInfo.thread = thread;
			moduleRuntimeInfo.starting = true;
			modules.put(moduleConfig.getId(), moduleRuntimeInfo);
			thread.start();
			logger.info("Module " + moduleConfig.getId() + " started");
		}
	}

	/**
	 * Called from the listener on the stopped module's thread with the lock held. Re-reads the
	 * config so edits apply; a deleted config means no restart, any other failure falls back to
	 * the old config.
	 */
	private void restartIfRequired(final ModuleConfig oldModuleConfig) {
		if (running == false) {
			return;
		}

		final ModuleService moduleService = registry
				.getService(ModuleService.class);
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				ModuleConfig moduleConfig;
				try {
					moduleConfig = moduleService.getModule(oldModuleConfig
							.getId());
				} catch (ItemNotFoundException e) {
					return null;
				} catch (Exception e) {
					moduleConfig = oldModuleConfig;
				}
				if (moduleConfig.isAutostart()) {
					startModule(moduleConfig);
				}
				return null;
			}
		}.work(registry);
	}

	/**
	 * Maps each type to its module class; an unhandled type is logged and gives null, which
	 * startModule skips.
	 */
	private Module getModule(ModuleConfig moduleBean) throws ServiceException {
		switch (moduleBean.getType()) {
		case BES40DBPARSER:
			return new BES40DBParser(moduleBean, registry);

		case SNMPCOLLECTOR:
			return new SnmpCollector(moduleBean, registry);

		case NETWORKMONITOR:
			return new NetworkMonitor(moduleBean, monitorId, registry);

		case HOSTMONITOR:
			return new HostMonitor(moduleBean, registry, messageServer);

		case EXCHANGEMONITOR:
			return new ExchangeMonitor(moduleBean, registry, messageServer);

		case MAINTAINER:
			return new Maintainer(moduleBean, registry);

		case AGENTLOGPARSER:
			return new AgentLogParser(moduleBean, registry, messageServer);

		case TRAFFICPUSHER:
			return new TrafficPusher(moduleBean, registry);

		case NOTIFICATIONMONITOR:
			return new NotificationMonitor(moduleBean, registry);

		case DOMINOMONITOR:
			return new DominoMonitor(moduleBean, registry);

		case MAILROUNDTRIPCHECKER:
			return new MailRoundTripMonitor(moduleBean, registry, messageServer);

		default:
			logger.error("trying to start module " + moduleBean.getId()
					+ " with not existing type " + moduleBean.getType());
		}
		return null;
	}

	/**
	 * Returns the running module with a given id.
	 * 
	 * @param id
	 *            The module id.
	 * @return The module, or null if no module with this id is running.
	 */
	public synchronized Module getModule(Long id) {
		// Returns null for an id that was never started or whose entry was removed on STOPPED.
		ModuleRuntimeInfo moduleRuntimeInfo = modules.get(id);
		if (moduleRuntimeInfo == null) {
			return null;
		} else {
			return moduleRuntimeInfo.module;
		}
	}

	/**
	 * Returns at once; any failure, including an unknown id, is only logged on the new thread.
	 */
	public void startModule(final long id) {
		logger.debug("received start request for module " + id);
		// the module is started asynchronously in a separate thread

		new Thread(new Runnable() {
			@Override
			public void run() {
				final ModuleService moduleService = registry
						.getService(ModuleService.class);

				try {
					new PersistenceWrapper<Void>() {
						@Override
						protected Void doWork() {
							try {
								ModuleConfig moduleBean = moduleService
										.getModule(id);
								// Unlike restartIfRequired, this does not check autostart; an
								// already running module only logs a warning.
								startModule(moduleBean);
							} catch (ItemNotFoundException e) {
								logger.error(
										"module with id " + id + " not found",
										e);
							}
							return null;
						}

					}.work(registry);
				} catch (Exception e) {
					logger.error("failed to start module", e);
				}
			}
		}).start();
	}

	/**
	 * Only logs and hands the level string to Logging; this manager keeps no state for it.
	 */
	public void changeLogLevel(String logLevel) {
		logger.info("changing log level to " + logLevel);
		Logging.changeLogLevel(logLevel);
	}

}
