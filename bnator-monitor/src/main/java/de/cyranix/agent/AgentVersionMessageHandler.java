/*
 * Handles an agent's version report in two steps. First, when a host is given, it records the
 * reported version on that host and saves it through HostService. Then it reads the newest agent
 * version from the installer jar built for this server's full version. It returns UpdateAgent with
 * that version only when auto update is enabled and the versions differ. A missing or unreadable
 * installer ends with a VoidResponse, so no update is offered.
 */
package de.cyranix.agent;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.Version;
import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.comm.agent.AgentVersionMessage;
import de.cyranix.comm.agent.UpdateAgent;
import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.HostService;
import de.cyranix.utils.AgentMessageHandler;
import de.cyranix.utils.AgentVersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgentVersionMessageHandler extends AgentMessageHandler<AgentVersionMessage>
{
	private final Log logger = LogFactory.getLog(AgentVersionMessageHandler.class);

	private boolean agentAutoUpdate;
	
	public AgentVersionMessageHandler(ServiceRegistry registry, boolean agentAutoupdate){
		super(registry, true);
		this.agentAutoUpdate = agentAutoupdate;
	}
	
	@Override
	protected Response receive(HostDBBean host, AgentVersionMessage message) {
		// The host may be null here. In that case nothing is recorded, but the installer version
		// is still read and compared.
		if(host != null)
		{
			HostService hostService = getServiceRegistry().getService(HostService.class);
			
			logger.info("received agent version from agent on " + host.getHost());
			
			host.setAgentVersion(message.getVersion());
			
			logger.debug("updated agent version info on host " + host.getHost());
			hostService.updateHost(host);
		}
		
		// The path is relative to the working directory, e.g.
		// ../web/agent/BNatorAgentInstall-<full version>.jar, so the process must start one level
		// below the directory that holds web.
		File file = new File(".." + File.separator + "web" + File.separator + "agent" + File.separator + "BNatorAgentInstall-" + Version.getFullVersion() + ".jar");
		if(!file.exists()) {
			logger.error("Agent installer file not found");
			return new VoidResponse();
		}
		
		String newestVersion;
		// try-with-resources closes the installer stream whether reading it succeeds or throws.
		try (InputStream in = new FileInputStream(file)) {
			newestVersion = AgentVersionUtils.getAgentVersion(in);
		} catch (IOException e) {
			logger.error("failed to get agent version from installer file", e);
			return new VoidResponse();
		} 
		
		// The installer is read before this flag is checked, so a missing file is logged as an
		// error even when auto update is off.
		if(!agentAutoUpdate) {
			//nothing to do here
		}
		else if(!newestVersion.equals(message.getVersion())) {
			logger.info("notifying agent to update");
			return new UpdateAgent(newestVersion);
		}
		return new VoidResponse();
	}
}
