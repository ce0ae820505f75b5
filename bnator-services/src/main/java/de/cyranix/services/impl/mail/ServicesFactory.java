/*
 * Builds the mail service for the service registry. It declares DatabaseService as its one
 * dependency, fetches it from the registry, and returns a single-entry map that binds
 * MailServerService to a new MailServerServiceImpl sharing that registry.
 */
package de.cyranix.services.impl.mail;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.mail.MailServerService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServicesFactory implements ServiceFactory {

	public Collection<Class<?>> getDependantServices() {
		return Arrays.<Class<?>> asList(DatabaseService.class);
	}

	@Override
	public Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config) {
		DatabaseService dbService = serviceRegistry.getService(DatabaseService.class);

		Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
		services.put(MailServerService.class, new MailServerServiceImpl(dbService, serviceRegistry));
		return services;
	}

}
