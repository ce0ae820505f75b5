/*
 * Builds a one-entry service map for the service registry. It maps the BBSessionService type to
 * the object passed in the config, and it declares no dependencies on other services.
 */
package de.cyranix.web.listeners;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.drarivel.bnatorrc.shared.services.BBSessionService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceFactory implements com.drarivel.serviceregistry.ServiceFactory {

    @Override
    public Collection<Class<?>> getDependantServices() {
        return Collections.emptySet();
    }

    @Override
    public Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config) {
        Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
        // Reads the same "bbSessionService" key that StartupListener copies from the servlet
        // context. Under the Map contract, a missing entry is stored as null.
        services.put(BBSessionService.class, config.get("bbSessionService"));
        return services;
    }
}
