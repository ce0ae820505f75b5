/*
 * Result carrying a map of service states keyed by name, both as strings; the caller's map is
 * stored without copying.
 */
package de.cyranix.comm.actions.services;

import de.cyranix.comm.actions.Result;

import java.util.Map;

public class ServiceResult extends Result {
	
	private static final long serialVersionUID = -5696514351668747769L;
	
	private Map<String,String> serviceStates;
	
	public ServiceResult(Map<String,String> serviceStates) {
		this.serviceStates = serviceStates;
	}
	
	public Map<String, String> getServiceStates() {
		return serviceStates;
	}
}
