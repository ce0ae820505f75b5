/*
 * Registers the favorites and applications services with the service registry. It declares
 * DatabaseService as its dependency, and buildServices builds both implementations over that one
 * database service, returning them keyed by their interface. The config map is not read.
 */
package de.cyranix.services.impl.uss;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.uss.ApplicationsService;
import de.cyranix.services.uss.FavoritesService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServicesFactory implements ServiceFactory {

	public Collection<Class<?>> getDependantServices() {
		// buildServices fetches DatabaseService from the registry, so it is declared here as the
		// only dependency.
		return Arrays.<Class<?>> asList(DatabaseService.class);
	}

	public Map<Class<?>, ?> buildServices(final ServiceRegistry serviceRegistry, final Map<String, ?> config) {
		DatabaseService dbService = serviceRegistry.getService(DatabaseService.class);

		Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
		services.put(FavoritesService.class, new FavoritesServiceImpl(dbService));
		services.put(ApplicationsService.class, new ApplicationsServiceImpl(dbService));
		return services;
	}
}
