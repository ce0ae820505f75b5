/*
 * Runnable that reports the local Windows services to the monitor. Each run builds a fresh
 * services service from the factory, then filters and converts every service into an entry of one
 * ServicesMessage. It sends that message once the loop is done; if reading services fails, nothing
 * is sent.
 */
package de.cyranix.agent.hostmonitor.wmi;

import de.cyranix.agent.services.Win32Service;
import de.cyranix.agent.services.Win32ServicesService;
import de.cyranix.agent.services.Win32ServicesServiceException;
import de.cyranix.agent.services.Win32ServicesServiceFactory;
import de.cyranix.agent.utils.MessageSender;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.hostmonitor.ServicesMessage;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServicesSender extends MessageSender implements Runnable {
	private final Log logger = LogFactory.getLog(ServicesSender.class);
	private Win32ServicesServiceFactory servicesServiceFactory;

	public ServicesSender(Win32ServicesServiceFactory servicesServiceFactory, MessageClient messageClient) {
		super(messageClient);
		this.servicesServiceFactory = servicesServiceFactory;
	}
	
	@Override
	public void run() {
		ServicesMessage message = new ServicesMessage();
		
		try {
			// A new services service is built on every run, so each report reflects the current
			// list.
			Win32ServicesService servicesService = servicesServiceFactory.buildWin32ServicesService();
			List<Win32Service> services = servicesService.getServices();
			for (Win32Service service : services) {
				String name = service.getName();
				String displayName = service.getDisplayName();
				String startName = service.getStartName();
				// getString is called before any null test, so the state object must be non-null;
				// only name, display name and status are checked below.
				String state = service.getState(false).getString();
				String status = service.getStatus(false);
				
				// A service missing its name, display name or status is skipped with a warning. A
				// missing start name does not skip the service; it is reported as "unknown".
				if (name == null) {
					logger.warn("skipping service, name is null");
					continue;
				}
				if (displayName == null) {
					logger.warn("skipping service " + name + ", displayName is null");
					continue;
				}
				if (startName == null) {
					startName = "unknown";
				}
				if (status == null) {
					logger.warn("skipping service " + name + ", status is null");
					continue;
				}
				
				logger.debug("adding service " + name + " with info (" + displayName + ", " + startName + ", " + state + ", " + status + ") to message");
				message.addService(name, displayName, startName, state, status);
			}
			logger.info("sending services information to monitor");
			// Reached only when the whole loop completes, so the monitor never receives a partial
			// list cut short by an exception.
			sendMessage(message);
		} catch (Win32ServicesServiceException e) {
			// Services could not be read, nothing is sent this time
			logger.error("unable to read services information", e);
		}
	}
}
