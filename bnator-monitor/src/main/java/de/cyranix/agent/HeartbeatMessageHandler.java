/*
 * Handles an agent heartbeat by logging the agent's reported uptime and stamping the host's last
 * contact time with the server's current time. The host is then saved through HostService, and the
 * method answers with null instead of a response object.
 */
package de.cyranix.agent;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.agent.HeartbeatMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.HostService;
import de.cyranix.utils.AgentMessageHandler;
import de.cyranix.utils.TimesHelper;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HeartbeatMessageHandler extends AgentMessageHandler<HeartbeatMessage>
{
	private final Log logger = LogFactory.getLog(HeartbeatMessageHandler.class);
	
	public HeartbeatMessageHandler(ServiceRegistry registry){
		super(registry);
	}
	
	@Override
	protected Response receive(HostDBBean host, HeartbeatMessage message) {
		HostService hostService = getServiceRegistry().getService(HostService.class);
		// The uptime is formatted by TimesHelper only for this log line; it is not stored on the
		// host.
		logger.info("received heartbeat from agent on " + host.getHost() + " (uptime: " + TimesHelper.getDurationString(message.getUptime()) + ")");
		// The contact time is the server clock at receipt, not a time supplied by the agent.
		host.setAgentLastContact(new Date());
		hostService.updateHost(host);
		return null;
	}
}
