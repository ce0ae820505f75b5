/*
 * Turns a module into a loop that runs doPeriodicWork once per configured update interval until
 * stopped. Each cycle is wrapped in startWorking and finishedWorking, and the thread then waits on
 * this object's monitor until the next due time. forceRun, stopModule and updateModuleConfig call
 * notify under the same lock to cut that wait short. setNextRun lets a run postpone the following
 * one.
 */
package de.cyranix.module;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleConfig;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public abstract class PeriodicModule extends Module implements PeriodicModuleMBean {
	private final Logger logger = Logger.getLogger(getClass());
	private int overTimes;
	private int totalRuns;
	private long totalRuntime;
	private boolean forceRun;
	private Date nextRun;

	public PeriodicModule(ModuleConfig moduleConfig, ServiceRegistry serviceRegistry) {
		super(moduleConfig, serviceRegistry);
		overTimes = 0;
	}

	@Override
	protected final void doWork() throws Exception {
		try {
			initPeriodicModule();
			while (!isStopped()) {
				long starttime = System.currentTimeMillis();
				startWorking(getCurrentRunMaxWorktime());
				doPeriodicWork();
				finishedWorking();
				long nextRun;
				// A date set through setNextRun during the run takes precedence and skips the
				// statistics. Otherwise the next run is one interval after this run's start: with
				// a 60000 ms interval, a 70000 ms run counts an overtime and its due time has
				// already passed, so there is no sleep.
				if (this.nextRun == null) {
					long runtime = System.currentTimeMillis() - starttime;
					totalRuns++;
					totalRuntime += runtime;
					logger.debug("finished in " + runtime + "ms" + " (average " + getAverageRuntime() + "ms)");
					if (runtime > getModuleConfig().getUpdateInterval()) {
						overTimes++;
						logger.warn("[" + getId() + "] Module took longer than the chosen updateintervall.");
					}
					nextRun = starttime + getModuleConfig().getUpdateInterval();
				} else {
					// delay till one second after due date
					nextRun = this.nextRun.getTime() + 1000;
					logger.debug("next run delayed until "
							+ DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH)
									.format(this.nextRun));
				}
				// A force requested while work was running is cleared here, along with any
				// postponed date.
				forceRun = false;
				this.nextRun = null;
				// Loops because wait can return early; a wake-up without the stop or force flag
				// set simply resumes waiting for the remaining time.
				while (!isStopped() && !isForcedRun() && System.currentTimeMillis() < nextRun) {
					long div = nextRun - System.currentTimeMillis();
					logger.debug("sleeping " + div + "ms");
					synchronized (this) {
						// Rechecked under the lock, so a stop or force made after the loop check is not missed.
						if (div > 0 && !isStopped() && !isForcedRun())
							wait(div);
					}
				}

			}
		} finally {
			shutdownPeriodicModule();
		}
	}

	protected void initPeriodicModule() {
	};

	protected abstract void doPeriodicWork() throws Exception;

	protected void shutdownPeriodicModule() {
	}

	public long getUpdateInterval() {
		return getModuleConfig().getUpdateInterval();
	}

	@Override
	public synchronized void updateModuleConfig() {
		super.updateModuleConfig();
		// Wakes the waiting loop, which keeps the due time already fixed, so the new interval
		// applies from the next cycle on. A zero or negative interval disables the module.
		if (getUpdateInterval() > 0) {
			notify();
		} else
			disableModule();
	}

	protected long getCurrentRunMaxWorktime() {
		return getModuleConfig().getUpdateInterval();
	}

	public final int getOverTimes() {
		return overTimes;
	}

	public long getAverageRuntime() {
		// With no completed run yet, the configured interval is returned.
		if (totalRuns != 0)
			return totalRuntime / totalRuns;
		return getModuleConfig().getUpdateInterval();
	}

	public synchronized void forceRun() {
		forceRun = true;
		notify();
	}

	protected boolean isForcedRun() {
		return forceRun;
	}

	public void setNextRun(Date nextRun) {
		this.nextRun = nextRun;
	}

	@Override
	public final synchronized void stopModule() {
		super.stopModule();
		notify();
	}
}
