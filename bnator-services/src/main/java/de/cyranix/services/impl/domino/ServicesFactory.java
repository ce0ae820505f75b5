/*
 * Registry factory for the Domino services. It declares DatabaseService as its only dependency,
 * then buildServices takes that service from the registry and returns a map with one entry: a
 * DominoServerServiceImpl keyed by the DominoServerService interface. The config map is not read.
 */
package de.cyranix.services.impl.domino;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceFactory;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.domino.DominoServerService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServicesFactory implements ServiceFactory {

    public Collection<Class<?>> getDependantServices() {
        return Arrays.<Class<?>>asList(
            DatabaseService.class);
    }

    public Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config) {
        DatabaseService databaseService = serviceRegistry.getService(DatabaseService.class);
        Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
        services.put(DominoServerService.class, new DominoServerServiceImpl(databaseService, serviceRegistry));
        return services;
    }
}
