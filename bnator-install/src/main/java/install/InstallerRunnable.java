/*
 * Base class for install flows: subclasses build an ordered task array and hand it to runTasks.
 * runTasks reports each task's progress through the message callback and stops at the first
 * RuntimeException.
 */
package install;

import install.tasks.InstallTask;
import install.utils.MessageCallback;

import java.util.Properties;

public abstract class InstallerRunnable {

	public abstract void run(MessageCallback m, Properties settings);
	
	protected void runTasks(MessageCallback m, InstallTask[] tasks) {
		for (InstallTask task : tasks) {
			boolean skipped = false;
			try {
				// skipped is true while skip() runs, so if skip() itself throws, the task header
				// is still printed before "failed".
				skipped = true;
				if (task.skip()) {
					continue;
				}
				skipped = false;
				m.addMessage(task.getTaskMessage() + "... ", true);
				task.run();
				m.addMessage("done.", false);
			} catch (RuntimeException e) {
				if (skipped) {
					m.addMessage(task.getTaskMessage() + "... ", true);
				}
				m.addMessage("failed", false);
				m.addMessage("", true);
				Throwable e2 = e;
				// Prints the message of each exception in the cause chain, then rethrows so that
				// later tasks do not run.
				while (e2 != null) {
					m.addMessage(e2.getMessage(), true);
					e2 = e2.getCause();
				}
				throw e;
			}
		}
	}
	
}
