/*
 * Action requesting a start, stop or restart of one or more named services, with the operation
 * held as an enum value. The single-name constructor wraps the name in a new one-element list. The
 * list constructor keeps the caller's list reference, so any later change to that list shows
 * through here.
 */
package de.cyranix.comm.actions.services;

import de.cyranix.comm.actions.Action;

import java.util.ArrayList;
import java.util.List;

public class ServiceAction extends Action {

	private static final long serialVersionUID = -1622499501520090840L;
	
	private List<String> serviceNames;
	private ServiceActionType action;	

	public enum ServiceActionType {	START_SERVICE, STOP_SERVICE, RESTART_SERVICE }
	
	public ServiceAction(String serviceName, ServiceActionType action) {
		this.serviceNames = new ArrayList<String>(1);
		this.serviceNames.add(serviceName);
		this.action = action;
	}
	public ServiceAction(List<String> serviceNames, ServiceActionType action) {
		this.serviceNames = serviceNames;
		this.action = action;
	}
	
	public ServiceActionType getAction() {
		return action;
	}
	
	public List<String> getServiceNames() {
		return serviceNames;
	}

	@Override
	public String getDesc() {
		StringBuffer desc = new StringBuffer();
		// Adds the ", " separator only once the buffer already holds text, so no comma comes
		// first. For example, names a and b give "a, b". The requested operation is not part of
		// the description.
		for(String serviceName : serviceNames) {
			if(desc.length() > 0)
				desc.append(", ");
			desc.append(serviceName);
		}
		
		return desc.toString();
	}
}
