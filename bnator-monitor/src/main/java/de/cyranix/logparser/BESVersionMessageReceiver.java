/*
 * Handles version messages from an agent host by storing the reported version on the BES server
 * record linked to that host; a host without a BES server is skipped silently.
 */
package de.cyranix.logparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.bes.BESVersionInfo;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.module.ModuleMessageHandler;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;

class BESVersionMessageReceiver extends ModuleMessageHandler<BESVersionInfo> {

	public BESVersionMessageReceiver(AgentLogParser agentLogParser,
			ServiceRegistry registry) {
		super(agentLogParser, registry);
	}

	@Override
	protected Response receiveMessage(HostDBBean host, BESVersionInfo message) {
		BESService besService = this.getServiceRegistry().getService(BESService.class);
		try {
			BESServerDBBean bes = besService.getBESServerByHostId(host.getId());
			
			bes.setVersion(message.getVersion());
		} catch (ItemNotFoundException e) {}
		
		// No response is sent back, whether or not a server was found.
		return null;
	}

}
