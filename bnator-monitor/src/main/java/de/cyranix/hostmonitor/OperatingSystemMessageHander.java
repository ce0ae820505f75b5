/*
 * Stores the operating system reported by a host on its host record when it differs from the
 * stored value. No reply is sent.
 */
package de.cyranix.hostmonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.hostmonitor.OperatingSystemMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.module.Module;
import de.cyranix.module.ModuleMessageHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class OperatingSystemMessageHander extends
		ModuleMessageHandler<OperatingSystemMessage> {
	
	private final Log logger = LogFactory.getLog(OperatingSystemMessageHander.class);
	
	OperatingSystemMessageHander(Module module, ServiceRegistry serviceRegistry) {
		super(module, serviceRegistry);
	}

	@Override
	public Response receiveMessage(HostDBBean host, OperatingSystemMessage message) {

		logger.info("getting operating system information for host " + host.getHost());
		
		// equals is called on the message value, so a host with no stored operating system gets
		// the reported one set.
		if (!message.getOperatingSystem().equals(host.getOperatingSystem()))
			host.setOperatingSystem(message.getOperatingSystem());
		return null;
	}
}
