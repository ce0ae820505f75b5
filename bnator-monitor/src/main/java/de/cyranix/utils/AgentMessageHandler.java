/*
 * Turns the sender name of an incoming message into a host record before passing the message on to
 * a subclass. Senders whose name begins with "Agent_" are looked up through HostService inside a
 * PersistenceWrapper run against this handler's registry. Any other sender gets a null response
 * and no lookup. When no host matches, the allowUnknownAgents flag decides the outcome: the
 * subclass receives a null host, or the sender gets a VoidResponse.
 */
package de.cyranix.utils;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Message;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.materials.HostDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrap a MessageHandler in order to resolve the sender beforehand.
 */
public abstract class AgentMessageHandler<T extends Message> implements MessageHandler<T> {
	private final Log logger = LogFactory.getLog(getClass());

	private ServiceRegistry serviceRegistry;
	/**
	 * Stays false when the one-argument constructor is used, so unknown agents are rejected by
	 * default.
	 */
	private boolean allowUnknownAgents;

	protected AgentMessageHandler(ServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	protected AgentMessageHandler(ServiceRegistry serviceRegistry, boolean allowUnknownAgents) {
		this(serviceRegistry);
		this.allowUnknownAgents = allowUnknownAgents;
	}

	public final Response receive(final String sender, final T message) {
		final HostService hostService = serviceRegistry.getService(HostService.class);
		if (sender.startsWith("Agent_")) {
			return new PersistenceWrapper<Response>() {
				@Override
				protected Response doWork() {
					try {
						// substring(6) removes the six-character "Agent_" prefix, so the sender
						// "Agent_42" looks up host "42".
						HostDBBean host = hostService.getHost(sender.substring(6));
						logger.trace("received message from " + sender + " for host " + host.getHost());
						return receive(host, message);
					} catch (ItemNotFoundException e) {
						if (allowUnknownAgents) {
							logger.trace("received message from " + sender + " from unknown source " + sender);
							// Without the cast, a null first argument would fit both receive
							// overloads and fail to compile; the cast picks the host overload.
							return receive((HostDBBean) null, message);
						} else {
							// The logged id is the full sender name, prefix included.
							logger.error("could not find host with id " + sender);
							return new VoidResponse();
						}
					}
				}

			}.work(getServiceRegistry());
		}
		return null;
	}

	/**
	 * Handles a message from the resolved host; the host is null for unknown agents if those are allowed.
	 */
	protected abstract Response receive(HostDBBean host, T message);

	public final ServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}
}
