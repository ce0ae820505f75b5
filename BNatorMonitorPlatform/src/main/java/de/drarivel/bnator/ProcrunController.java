/*
 * Implements the daemon controller operations on a shared DaemonStatus. Each fail variant records
 * a DaemonFailureError and then wakes the thread waiting on that status. Shutdown only wakes that
 * thread, and reload starts a Windows shell command.
 */
package de.drarivel.bnator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
class ProcrunController implements ProcrunControllerMBean {
    private DaemonStatus daemonStatus;
    
    public ProcrunController(DaemonStatus daemonStatus) {
        this.daemonStatus = daemonStatus;
    }
    
    @Override
	public void fail()
			throws IllegalStateException {
    	// The failure is stored before notifying, so the woken runner finds it and throws.
    	this.daemonStatus.setFailure(new DaemonFailureError());
    	notifyRunner();
	}

	@Override
	public void fail(String message)
			throws IllegalStateException {
    	this.daemonStatus.setFailure(new DaemonFailureError(message));
    	notifyRunner();
	}

	@Override
	public void fail(Exception cause)
			throws IllegalStateException {
    	this.daemonStatus.setFailure(new DaemonFailureError(cause));
    	notifyRunner();
	}

	@Override
	public void fail(String message, Exception cause)
			throws IllegalStateException {
    	this.daemonStatus.setFailure(new DaemonFailureError(message, cause));
    	notifyRunner();
	}

	@Override
	public void reload()
			throws IllegalStateException {
		List<String> args = new ArrayList<String>();
		args.add("cmd.exe");
		args.add("/C");
		// cmd.exe runs this single string, and the & runs net start after net stop whatever net
		// stop returns.
		args.add("net stop " + this.daemonStatus.getServiceName() + " & net start " + this.daemonStatus.getServiceName());
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		try {
			processBuilder.start();
		} catch (IOException e) { }
	}

	@Override
	public void shutdown() throws IllegalStateException {
    	notifyRunner();
	}

	private void notifyRunner() {
		 // notify needs the status monitor held and wakes a single waiting thread.
		 synchronized (this.daemonStatus) {
			 this.daemonStatus.notify();
         }
	}

}
