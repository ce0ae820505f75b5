package de.cyranix.agent.hostmonitor.wmi;

import de.cyranix.agent.services.Win32Service;
import de.cyranix.agent.services.Win32ServicesService;
import de.cyranix.agent.services.Win32ServicesServiceException;
import de.cyranix.agent.services.Win32ServicesServiceFactory;
import de.cyranix.comm.ExceptionResponse;
import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.Response;
import de.cyranix.comm.actions.services.ServiceAction;
import de.cyranix.comm.actions.services.ServiceAction.ServiceActionType;
import de.cyranix.comm.actions.services.ServiceResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responds to requests for changing the state of windows services. 
 */
class ServiceActionHandler implements MessageHandler<ServiceAction> {
	private Win32ServicesServiceFactory servicesServiceFactory;

	/**
	 * Constructor
	 * @param servicesServiceFactory Factory to create {@link Win32ServicesService}s
	 */
	ServiceActionHandler(Win32ServicesServiceFactory servicesServiceFactory) {
		this.servicesServiceFactory = servicesServiceFactory;
	}

	/**
	 * Receive method for messages
	 * @param sender Sender of the message
	 * @param action {@link ServiceAction} message
	 */
	@Override
	public Response receive(String sender, ServiceAction action) {
		Map<String, String> serviceStates = new HashMap<String, String>();
		Map<String, Win32Service> services = new HashMap<String, Win32Service>();
		try {
			// Get local services
			Win32ServicesService servicesService = servicesServiceFactory.buildWin32ServicesService();
			for (Win32Service service : servicesService.getServices()) {
				// Names are keyed exactly as reported, so a requested name with different case is
				// reported "Missing".
				services.put(service.getName(), service);
			}
			
			// Lookup services requested by the action, add them to the result if they're missing
			List<String> serviceNames = action.getServiceNames();
			List<Win32Service> availableServices = new ArrayList<Win32Service>();
			for (String serviceName : serviceNames) {
				if (services.containsKey(serviceName)) {
					availableServices.add(services.get(serviceName));
				} else {
					// Missing services go straight into the result and take no part in stopping or
					// starting.
					serviceStates.put(serviceName, "Missing");
				}
			}

			// If we should stop or restart, we stop the services and remove ones we can't stop from the list
			// The service status after the stop attempt is added to the result
			if (action.getAction() == ServiceActionType.STOP_SERVICE || action.getAction() == ServiceActionType.RESTART_SERVICE) {
				// Iterates over a copy because services that fail to stop are removed from
				// availableServices during the loop.
				for (Win32Service service : new ArrayList<Win32Service>(availableServices)) {
					// A service that cannot be stopped is left out of the later start, so a
					// restart never starts it.
					if (!service.stop()) {
						availableServices.remove(service);
					}
					serviceStates.put(service.getName(), service.getState().getString());
				}
			}
			// Reverse list if we just stopped services so we start them in reverse order
			if (action.getAction() == ServiceActionType.RESTART_SERVICE) {
				// Restart starts services in the reverse of the requested stop order, e.g. stop A
				// then B, start B then A.
				Collections.reverse(availableServices);
			}

			// If we should start or restart, we start the services
			// The service status after the start attempt is added to the result
			if (action.getAction() == ServiceActionType.START_SERVICE || action.getAction() == ServiceActionType.RESTART_SERVICE) {
				for (Win32Service service : availableServices) {
					service.start();
					// A start result is not checked; the reported state reflects whatever state
					// follows the attempt.
					serviceStates.put(service.getName(), service.getState().getString());
				}
			}
		} catch (Win32ServicesServiceException e) {
			// Any service error discards partial states and answers with the exception instead.
			return new ExceptionResponse(e);
		}
		
		return new ServiceResult(serviceStates);
	}
}
