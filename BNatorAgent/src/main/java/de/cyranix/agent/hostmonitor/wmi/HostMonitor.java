/*
 * Agent module for host monitoring, enabled by the hostmonitoring.enabled setting. start creates
 * the Win32 services factory, registers a ServiceActionHandler with the message server for
 * ServiceAction requests and listens for message-client availability. When the client becomes
 * available, the operating system data is sent once and the disk and service reports repeat every
 * 300 seconds. When it becomes unavailable, or on stop, those repeating reports are cancelled.
 */
package de.cyranix.agent.hostmonitor.wmi;

import de.cyranix.agent.Module;
import de.cyranix.agent.ModuleEnvironment;
import de.cyranix.agent.services.Win32ServicesServiceFactory;
import de.cyranix.agent.services.com4j.Win32ServicesServiceFactoryImpl;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageServer;
import de.cyranix.comm.StatusListener;
import de.cyranix.comm.actions.services.ServiceAction;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HostMonitor implements Module, StatusListener {
	private final Log logger = LogFactory.getLog(HostMonitor.class);
	/**
	 * Package-private so the WMI senders in this package query the same namespace.
	 */
	static final String NAMESPACE_CIMV2 = "root\\cimv2";

	private Win32ServicesServiceFactory win32ServicesServiceFactory;
	private ScheduledExecutorService executor;
	private MessageServer messageServer;
	private MessageClient messageClient;
	private Set<ScheduledFuture<?>> futures = new HashSet<ScheduledFuture<?>>();
	
	public boolean start(ModuleEnvironment env) {
		Properties settings = env.getConfig();
		if (!Boolean.valueOf(settings.getProperty("hostmonitoring.enabled"))) {
			return false;
		}
		// One factory is shared by the action handler and every ServicesSender created later.
		win32ServicesServiceFactory = new Win32ServicesServiceFactoryImpl();
		executor = env.getExecutorService();
		messageClient = env.getMessageClient();
		messageClient.addStatusListener(this);
		messageServer = env.getMessageServer();
		messageServer.registerMessageHandler(ServiceAction.class, new ServiceActionHandler(win32ServicesServiceFactory));
		logger.info("host monitoring started");
		return true;
	}

	/**
	 * Cancels the periodic reports first, then drops the ServiceAction handler and the status
	 * listener.
	 */
	public void stop() {
		notifyMessageSystemUnavailable();
		messageServer.unregisterMessageHandler(ServiceAction.class);
		messageClient.removeStatusListener(this);
	}
	
	@Override
	public synchronized void notifyMessageSystemAvailable() {
		// The operating system report runs once per availability notice through execute. It is not
		// in futures, so it cannot be cancelled.
		executor.execute(new OperatingSystemSender(messageClient));
		Runnable harddiskUpdate = new HarddiskSender(messageClient);
		// The disk and service reports both start immediately and repeat every 300 seconds.
		futures.add(executor.scheduleAtFixedRate(harddiskUpdate, 0, 300, TimeUnit.SECONDS));
		Runnable servicesUpdate = new ServicesSender(win32ServicesServiceFactory, messageClient);
		futures.add(executor.scheduleAtFixedRate(servicesUpdate, 0, 300, TimeUnit.SECONDS));
	}

	@Override
	public synchronized void notifyMessageSystemUnavailable() {
		for (ScheduledFuture<?> future : futures) {
			// cancel(false) lets a report that is already running finish.
			future.cancel(false);
		}
		futures.clear();
	}
}
