/*
 * Runs configured tasks against a list of work targets on each periodic cycle. Task configs are
 * reconciled with the module type's defaults when built and on each reload, and each task gets a
 * cycle count derived from its interval. On every cycle, the due tasks run for each target inside
 * a session the subclass creates and destroys. A failing task skips the remaining tasks for that
 * target.
 */
package de.cyranix.module;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.ModuleTaskConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @param <T>
 *            session
 * @param <S>
 *            workTarget
 */
public abstract class TaskModule<T, S> extends PeriodicModule {
	private final Log logger = LogFactory.getLog(getClass());
	/**
	 * Replaced as a whole by initTasks, so a running cycle keeps iterating the list it started
	 * with.
	 */
	private volatile List<ModuleTask<T, S>> moduleTasks;

	public TaskModule(ModuleConfig moduleConfig, ServiceRegistry serviceRegistry) {
		super(moduleConfig, serviceRegistry);
		initTasks();
	}

	private void addTask(List<ModuleTask<T, S>> tasks, ModuleTaskConfig moduleTaskConfig) {
		ModuleTask<T, S> moduleTask = createTask(moduleTaskConfig);
		// Counts whole module cycles between runs using integer division: a 300000 ms task in a
		// 60000 ms module runs every 5th cycle. The wait count of 1 makes the task due on the
		// first cycle.
		moduleTask.setCycleInterval((int) (moduleTaskConfig.getUpdateInterval() / getModuleConfig()
				.getUpdateInterval()));
		moduleTask.setWaitCycles(1);
		tasks.add(moduleTask);
	}

	private void initTasks() {
		logger.debug("initializing tasks");
		// create type->config map of all available tasks
		Map<Integer, ModuleTaskConfig> requiredTasks = new HashMap<Integer, ModuleTaskConfig>();
		for (ModuleTaskConfig moduleTaskConfig : getModuleConfig().getType().getDefaultTaskConfigs())
			requiredTasks.put(moduleTaskConfig.getType(), moduleTaskConfig);
		// load/delete exisiting config
		List<ModuleTask<T, S>> tasks = new ArrayList<ModuleTask<T, S>>();
		// A second config of an already-seen type finds its type gone from the map and is deleted
		// too. Inactive configs stay stored but get no task.
		for (Iterator<ModuleTaskConfig> iterator = getModuleConfig().getTaskConfigs().iterator(); iterator.hasNext();) {
			ModuleTaskConfig moduleTaskConfig = iterator.next();
			if (!requiredTasks.containsKey(moduleTaskConfig.getType())) {
				// delete no longer required tasks
				iterator.remove();
				continue;
			}
			requiredTasks.remove(moduleTaskConfig.getType());
			if (!moduleTaskConfig.isActive())
				continue;
			addTask(tasks, moduleTaskConfig);
		}
		// add new tasks
		for (ModuleTaskConfig defaultTaskConfig : requiredTasks.values()) {
			try {
				// Each missing type gets a clone of its default, marked active and attached to the
				// module config; a clone failure skips that type.
				ModuleTaskConfig moduleTaskConfig = (ModuleTaskConfig) defaultTaskConfig.clone();
				moduleTaskConfig.setActive(true);
				moduleTaskConfig.setModuleConfig(getModuleConfig());
				getModuleConfig().getTaskConfigs().add(moduleTaskConfig);
				addTask(tasks, moduleTaskConfig);
			} catch (CloneNotSupportedException e) {
			}
		}
		moduleTasks = tasks;
		if (moduleTasks.size() == 0) {
			disableModule();
			return;
		}
	}

	@Override
	public void updateModuleConfig() {
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				try {
					TaskModule.super.updateModuleConfig();
					if (!isStopped())
						initTasks();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.work(getServiceRegistry());
	}

	@Override
	public synchronized void forceRun() {
		// Marks all tasks due, so the forced cycle runs each of them.
		for (ModuleTask<T, S> task : moduleTasks)
			task.setWaitCycles(1);
		super.forceRun();
	}

	@Override
	protected final void doPeriodicWork() throws Exception {
		List<ModuleTask<T, S>> activeTasks = new ArrayList<ModuleTask<T, S>>();
		for (ModuleTask<T, S> moduleTask : moduleTasks) {
			if (moduleTask.getWaitCycles() == 1) {
				activeTasks.add(moduleTask);
				moduleTask.setWaitCycles(moduleTask.getCycleInterval());
			} else {
				moduleTask.setWaitCycles(moduleTask.getWaitCycles() - 1);
			}
		}
		if (activeTasks.size() == 0)
			return;
		List<S> workTargets = getWorkTargets();
		// The outer progress task has one step per target; the inner task added per target has one
		// step per active task.
		getProgress().addTask(workTargets.size());
		for (S workTarget : workTargets) {
			T session = createSession(workTarget);
			if (session == null)
				continue;
			getProgress().addTask(activeTasks.size());
			int doneTasks = 0;
			for (ModuleTask<T, S> moduleTask : activeTasks) {
				try {
					moduleTask.setProgress(getProgress());
					moduleTask.doWork(session, workTarget);
				} catch (Exception e) {
					logger.error("error running module task, continuing with next target", e);
					// Fills in the failed and remaining steps. For example, a failure in the
					// second of three tasks adds two steps, so the inner task completes.
					for (int i = doneTasks; i < activeTasks.size(); i++)
						getProgress().doneStep();
					break;
				}
				getProgress().doneStep();
				doneTasks++;
			}
			destroySession(session);
			// Pops the now-full inner task and counts this target on the outer one.
			getProgress().doneStep();
		}
	}

	@Override
	protected long getCurrentRunMaxWorktime() {
		// At least one minute, raised to the largest interval among the tasks due this cycle. This
		// runs before doPeriodicWork counts down, so a wait count of 1 still marks the due tasks.
		long currentRunMaxWorkTime = 60 * 1000;
		for (ModuleTask<T, S> moduleTask : moduleTasks) {
			if (moduleTask.getWaitCycles() == 1) {
				currentRunMaxWorkTime = Math.max(moduleTask.getConfig().getUpdateInterval(), currentRunMaxWorkTime);
			}
		}
		return currentRunMaxWorkTime;
	}

	protected abstract List<S> getWorkTargets();

	protected abstract ModuleTask<T, S> createTask(ModuleTaskConfig config);

	protected abstract T createSession(S workTarget);

	protected abstract void destroySession(T session);
}
