/*
 * Module that binds four Exchange message types (server, mailbox, storage group and logon
 * information) to their handlers on the shared MessageServer while it runs. doWork registers every
 * handler and then waits on the module's own monitor. stopModule, synchronized on the same object,
 * unregisters the handlers, wakes the waiting thread and then runs the base stop logic. While
 * doWork runs, stopModule can enter only once doWork has released the lock inside wait().
 */
package de.cyranix.exchangemonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.MessageServer;
import de.cyranix.comm.exchangemonitor.ExchangeLogonInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeServerInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleType;

public class ExchangeMonitor extends Module {

	/**
	 * Kept only to hand to each handler constructed in doWork.
	 */
	private ServiceRegistry registry;

	/**
	 * Handlers are registered on this server in doWork and removed from it in stopModule, keyed by
	 * message class.
	 */
	private MessageServer messageServer;

	public ExchangeMonitor(ModuleConfig moduleConfig,
			ServiceRegistry registry, MessageServer messageServer) {
		super(moduleConfig, registry);
		this.registry = registry;
		this.messageServer = messageServer;
	}

	@Override
	protected synchronized void doWork() throws Exception {

		// Each registration replaces nothing here; one handler instance is created per message
		// type per doWork call.
		messageServer.registerMessageHandler(
				ExchangeServerInformationMessage.class,
				new ExchangeServerInformationHandler(this, registry));
		messageServer.registerMessageHandler(
				ExchangeMailboxInformationMessage.class, 
				new ExchangeMailboxInformationHandler(this, registry));
		messageServer
				.registerMessageHandler(
						ExchangeStorageGroupInformationMessage.class,
						new ExchangeStorageGroupInformationHandler(this,
								registry));

			messageServer.registerMessageHandler(
					ExchangeLogonInformationMessage.class,
					new ExchangeLogonInformationHandler(this,
							registry));
			
		// Blocks here until stopModule sets the stop flag and calls notify.
		while (!isStopped())
			wait();
	}

	@Override
	public synchronized void stopModule() {

		// Handlers are removed before the waiting thread is woken, so no new messages reach this
		// module while it shuts down.
		messageServer.unregisterMessageHandler(ExchangeServerInformationMessage.class);
		messageServer.unregisterMessageHandler(ExchangeStorageGroupInformationMessage.class);
		messageServer.unregisterMessageHandler(ExchangeMailboxInformationMessage.class);
		messageServer.unregisterMessageHandler(ExchangeLogonInformationMessage.class);
		// Wakes doWork so that the module ends.
		notify();
		// notify comes first, but the woken doWork cannot resume until this synchronized method
		// returns. By the time it re-checks isStopped, this base stopModule call has already run.
		super.stopModule();
	}

	@Override
	public String getDescription() {

		return "collects Mailbox Information from Exchange Servers";
	}

	@Override
	public ModuleType getType() {

		return ModuleType.EXCHANGEMONITOR;
	}

}
