/*
 * Base for a long-running monitor module that runs as a Runnable. run registers the instance as a
 * platform MBean, sets it to SLEEPING, calls the subclass's doWork until that returns or throws,
 * then unregisters it and marks it STOPPED. Subclasses wrap each unit of work in startWorking and
 * finishedWorking. These switch the state between WORKING and SLEEPING, refresh the persisted
 * last-activity time, and open or drop a Progress object. stopModule only sets a flag, so work
 * ends only where the subclass polls isStopped.
 */
package de.cyranix.module;

import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleConfig;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ModuleService;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public abstract class Module implements Runnable, ModuleMBean {
	private final Logger logger = Logger.getLogger(getClass());
	private ModuleConfig moduleConfig;
	private ServiceRegistry serviceRegistry;
	private ObjectName objectName;
	private ModuleState state;
	/**
	 * Written by stopModule from other threads and read by the worker thread through isStopped,
	 * hence volatile.
	 */
	private volatile boolean stop;
	private List<ModuleStateChangeListener> stateChangeListener;
	/**
	 * Null outside a work phase: startWorking creates it and finishedWorking drops it.
	 */
	private Progress progress;
	private long maxWorktime;

	public Module(ModuleConfig moduleConfig, ServiceRegistry serviceRegistry) {
		this.moduleConfig = moduleConfig;
		this.serviceRegistry = serviceRegistry;

		state = ModuleState.NEW;
		stateChangeListener = new LinkedList<ModuleStateChangeListener>();
	}

	public final Long getId() {
		return moduleConfig.getId();
	}

	public final ModuleConfig getModuleConfig() {
		return moduleConfig;
	}

	protected final ServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}

	protected abstract void doWork() throws Exception;

	public final void run() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		try {
			// The identity hash keeps names distinct when two instances share a config id. If
			// naming or registration fails, the module still runs, just without an MBean.
			objectName = new ObjectName("com.drarivel.bnator:type=Module,subtype=" + getClass().getSimpleName()
					+ "," + "id=" + moduleConfig.getId() + "," + "instance=" + System.identityHashCode(this));
			mbs.registerMBean(this, objectName);
		} catch (Exception e) {
		}

		logger.info("[" + getId() + "] Module started");
		setModuleState(ModuleState.SLEEPING);
		try {
			doWork();
			logger.info("[" + getId() + "] Module stopped");
		} catch (Throwable t) {
			logger.warn("[" + getId() + "] Module died", t);
		} finally {
			// Runs whether doWork returned or threw, so the MBean is released and listeners see
			// STOPPED even after a failure.
			if (objectName != null)
				try {
					ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
				} catch (Exception e) {
				}
			setModuleState(ModuleState.STOPPED);
		}
	}

	public void reconfigure() throws Exception {
	}

	public void stopModule() {
		this.stop = true;
	}

	public final boolean isStopped() {
		return this.stop;
	}

	public void updateModuleConfig() {
		final PersistenceService persistenceService = getServiceRegistry().getService(
				PersistenceService.class);
		final ModuleService moduleService = getServiceRegistry().getService(ModuleService.class);

		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				try {
					// If the module was deleted, the previous config object stays in use.
					moduleConfig = moduleService.getModule(getId());
				} catch (ItemNotFoundException e) {
					// Module deleted
				}
				return null;
			}
		}.work(persistenceService);
	}

	/**
	 * Clears autostart on a freshly loaded config inside the persistence wrapper, then sets the
	 * stop flag; a deleted module is simply stopped.
	 */
	protected final void disableModule() {
		final PersistenceService persistenceService = getServiceRegistry().getService(
				PersistenceService.class);
		final ModuleService moduleService = getServiceRegistry().getService(ModuleService.class);

		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				try {
					ModuleConfig moduleConfig = moduleService.getModule(getId());
					if (moduleConfig.isAutostart()) {
						moduleConfig.setAutostart(false);
					}
				} catch (ItemNotFoundException e) {
					// Module deleted
				}
				return null;
			}
		}.work(persistenceService);

		stopModule();
	}

	/**
	 * Listeners run before the field is assigned, so a listener calling getState still sees the
	 * previous state.
	 */
	private void setModuleState(ModuleState state) {
		for (ModuleStateChangeListener listener : stateChangeListener) {
			listener.stateChanged(this, state);
		}
		this.state = state;
	}

	public ModuleState getState() {
		return state;
	}

	public String getStateName() {
		return state.toString();
	}

	public void addStateChangeListener(ModuleStateChangeListener listener) {
		stateChangeListener.add(listener);
	}

	public void removeStateChangeListener(ModuleStateChangeListener listener) {
		stateChangeListener.remove(listener);
	}

	protected void startWorking(long maxWorktime) {
		logger.info("[" + getId() + "] starting work");
		this.maxWorktime = maxWorktime;
		// Done before the state switch; if the module has been deleted, this call already sets the
		// stop flag.
		setLastActivity();
		setModuleState(ModuleState.WORKING);
		progress = new Progress();
	}

	protected void finishedWorking() {
		logger.info("[" + getId() + "] finished work");
		setModuleState(ModuleState.SLEEPING);
		progress = null;
	}

	protected void setLastActivity() {
		final ModuleService moduleService = serviceRegistry.getService(ModuleService.class);
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				try {
					ModuleConfig module = moduleService.getModule(getId());
					module.setLastActivity(new Date());
					// The local copy is updated too, so getLastActivity shows the new time without
					// a reload.
					moduleConfig.setLastActivity(new Date());
				} catch (ItemNotFoundException e) {
					// Module deleted
					stopModule();
				}
				return null;
			}
		}.work(serviceRegistry);
	}

	public Date getLastActivity() {
		return moduleConfig.getLastActivity();
	}

	protected Progress getProgress() {
		return progress;
	}

	public float getWorkProgressPercent() {
		// NaN means no work phase is running; otherwise the Progress fraction is scaled to
		// percent.
		if (progress == null)
			return Float.NaN;
		return progress.getProgress() * 100;
	}

	public long getMaxWorktime() {
		return maxWorktime;
	}

	public abstract String getDescription();

	public abstract ModuleType getType();
}
