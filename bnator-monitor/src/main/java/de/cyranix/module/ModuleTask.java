/*
 * Base for one unit of work inside a TaskModule. Subclasses implement doWork per session and
 * target, while TaskModule sets the package-private scheduling counters and the shared Progress.
 */
package de.cyranix.module;

import de.cyranix.materials.ModuleTaskConfig;

public abstract class ModuleTask<T, S> {
	private ModuleTaskConfig config;
	private int cycleInterval;
	/**
	 * A value of 1 means due on the current cycle; any other value is counted down once per cycle.
	 */
	private int waitCycles;
	private Progress progress;

	public ModuleTask(ModuleTaskConfig config) {
		this.config = config;
	}

	public ModuleTaskConfig getConfig() {
		return config;
	}

	int getWaitCycles() {
		return waitCycles;
	}

	void setWaitCycles(int waitCycles) {
		this.waitCycles = waitCycles;
	}

	int getCycleInterval() {
		return cycleInterval;
	}

	void setCycleInterval(int cycleInterval) {
		this.cycleInterval = cycleInterval;
	}

	protected Progress getProgress() {
		return progress;
	}

	void setProgress(Progress progress) {
		this.progress = progress;
	}

	public abstract void doWork(T session, S workTarget);
}
