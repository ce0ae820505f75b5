/*
 * Builds the host-related services for the service registry. Every service gets the one
 * DatabaseService that the registry already holds. Each service is keyed by its interface class,
 * so callers look services up by interface and never by implementation.
 */
package de.cyranix.services.impl.host;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.host.HarddiskService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.MaintenanceTimesService;
import de.cyranix.services.host.PerformanceService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServicesFactory implements ServiceFactory {

	/**
	 * Declares DatabaseService as the only dependency, because buildServices fetches it from the
	 * registry.
	 */
	public Collection<Class<?>> getDependantServices() {
		return Arrays.asList(new Class<?>[] { DatabaseService.class });
	}

	public Map<Class<?>, ?> buildServices(final ServiceRegistry serviceRegistry,
			final Map<String, ?> config) {
		DatabaseService dbService = serviceRegistry
				.getService(DatabaseService.class);
		Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

		// Only HostServiceImpl also receives the registry, which lets it reach other services.
		services.put(HostService.class, new HostServiceImpl(dbService, serviceRegistry));
		services.put(MaintenanceTimesService.class, new MaintenanceTimesServiceImpl(
				dbService));
		services.put(PerformanceService.class, new PerformanceServiceImpl(
				dbService));
		services.put(HarddiskService.class, new HarddiskServiceImpl(dbService));
		return services;
	}
}
