/*
 * Base for message handlers bound to a module. receive is final: it first records module activity,
 * which persists a timestamp and stops the module if it was deleted, and only then hands the
 * message to receiveMessage.
 */
package de.cyranix.module;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Message;
import de.cyranix.comm.Response;
import de.cyranix.materials.HostDBBean;
import de.cyranix.utils.AgentMessageHandler;

public abstract class ModuleMessageHandler<T extends Message> extends AgentMessageHandler<T> {
	private Module module;

	protected ModuleMessageHandler(Module module, ServiceRegistry registry) {
		super(registry);
		this.module = module;
	}

	@Override
	public final Response receive(HostDBBean host, T message) {
		module.setLastActivity();
		return receiveMessage(host, message);
	}

	protected abstract Response receiveMessage(HostDBBean host, T message);
}
