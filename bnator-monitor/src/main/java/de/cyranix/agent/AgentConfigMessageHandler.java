/*
 * Answers an agent's config report by comparing the host's stored agent config version, turned
 * into a decimal string, with the string the agent sent. A mismatch returns an UpdateConfig
 * response and a match returns an empty VoidResponse.
 */
package de.cyranix.agent;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.comm.agent.AgentConfigMessage;
import de.cyranix.comm.agent.UpdateConfig;
import de.cyranix.materials.HostDBBean;
import de.cyranix.utils.AgentMessageHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgentConfigMessageHandler extends AgentMessageHandler<AgentConfigMessage>
{
	private final Log logger = LogFactory.getLog(AgentConfigMessageHandler.class);

	public AgentConfigMessageHandler(ServiceRegistry registry){
		super(registry);
	}
	
	@Override
	protected Response receive(HostDBBean host, AgentConfigMessage message) {
		logger.info("received agent config info from agent on " + host.getHost());
		
		// The comparison is by string, so a reported "7" matches stored version 7, but "07" or "
		// 7" does not and asks the agent to update. A null reported config also asks for an
		// update.
		String currentConfig = Long.toString(host.getAgentConfigVersion());
		if(!currentConfig.equals(message.getConfig())) {
			logger.info("notifying agent to update config");
			return new UpdateConfig();
		}
		else {
			return new VoidResponse();
		}
	}

}
