/*
 * Looks up a single Windows service by name, or lists every service.
 */
package de.cyranix.agent.services;

import java.util.List;

public interface Win32ServicesService {
	public Win32Service getService(String serviceName) throws Win32ServicesServiceException;
	public List<Win32Service> getServices() throws Win32ServicesServiceException;
}
