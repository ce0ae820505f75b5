/*
 * Module that registers handlers for operating system, harddisk and services messages on the
 * MessageServer for as long as it runs. doWork registers them and then waits on the module's
 * monitor until the stop flag is set. The finally block unregisters all three, whether the wait
 * ends normally or by an exception. stopModule, synchronized on the same object, wakes the waiting
 * thread.
 */
package de.cyranix.hostmonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.MessageServer;
import de.cyranix.comm.hostmonitor.HarddiskMessage;
import de.cyranix.comm.hostmonitor.OperatingSystemMessage;
import de.cyranix.comm.hostmonitor.ServicesMessage;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleType;

public class HostMonitor extends Module {

	private ServiceRegistry registry;

	private MessageServer messageServer;

	public HostMonitor(ModuleConfig moduleConfig, ServiceRegistry registry, MessageServer messageServer) {
		super(moduleConfig, registry);
		this.registry = registry;
		this.messageServer = messageServer;
	}

	@Override
	protected synchronized void doWork() throws Exception {

		try {
			messageServer.registerMessageHandler(OperatingSystemMessage.class, new OperatingSystemMessageHander(this, registry));
			messageServer.registerMessageHandler(HarddiskMessage.class, new HarddiskMessageHandler(this, registry));
			messageServer.registerMessageHandler(ServicesMessage.class, new ServicesMessageHandler(this, registry));
			
			// Blocks here until stopModule sets the stop flag and calls notify.
			while (!isStopped()) {
				wait();
			}
		} finally {
			// Unregistration runs on the module's own thread after the loop exits, and also when
			// registering or waiting threw.
			messageServer.unregisterMessageHandler(OperatingSystemMessage.class);
			messageServer.unregisterMessageHandler(HarddiskMessage.class);
			messageServer.unregisterMessageHandler(ServicesMessage.class);
		}
	}

	@Override
	public synchronized void stopModule() {

		// The woken doWork cannot resume before this synchronized method returns, so it re-checks
		// isStopped only after the base stopModule has run.
		notify();
		super.stopModule();
	}

	@Override
	public ModuleType getType() {

		return ModuleType.HOSTMONITOR;
	}

	@Override
	public String getDescription() {

		return "collects host information";
	}

}
