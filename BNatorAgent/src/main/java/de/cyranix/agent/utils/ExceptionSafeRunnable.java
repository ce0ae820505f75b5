/*
 * Wraps a task so any Exception it throws is logged under a logger named for the task's class
 * instead of leaving run; Errors still propagate.
 */
package de.cyranix.agent.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ExceptionSafeRunnable implements Runnable {
	private final Log logger;
	private Runnable runnable;

	public ExceptionSafeRunnable(Runnable runnable) {
		this.runnable = runnable;
		this.logger = LogFactory.getLog(runnable.getClass());
	}

	@Override
	public void run() {
		try {
			runnable.run();
		} catch (Exception e) {
			logger.error("Error running task", e);
		}
	}
}
