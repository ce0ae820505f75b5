/*
 * Builds a registry by loading every ServiceFactory visible to this class's class loader through
 * ServiceLoader, then running the factories in dependency order. Each pass builds the factories
 * whose dependencies are all registered and removes them from the set. A pass that builds nothing
 * throws, so unmet dependencies fail instead of looping forever.
 */
package com.drarivel.serviceregistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

public final class ServiceRegistryFactory {
  public static ServiceRegistry buildServiceRegistry() {
    return buildServiceRegistry(new HashMap<String, String>());
  }

  public static ServiceRegistry buildServiceRegistry(Map<String, ?> config) {
    ServiceRegistryImpl serviceRegistry = new ServiceRegistryImpl();

    ClassLoader classLoader = ServiceRegistryFactory.class.getClassLoader();
    Iterator<ServiceFactory> iter = ServiceLoader.load(ServiceFactory.class, classLoader).iterator();
    Set<ServiceFactory> factories = new HashSet<ServiceFactory>();
    while (iter.hasNext()) {
      factories.add(iter.next());
    }

    // Repeatedly build the factories whose dependencies are already registered.
    while (factories.size() > 0) {
      boolean servicesAdded = false;
      Iterator<ServiceFactory> iterator = factories.iterator();
      while (iterator.hasNext()) {
        ServiceFactory factory = iterator.next();
        // A factory with no dependencies passes at once, since containsAll of an empty collection
        // is true.
        if (!serviceRegistry.getInterfaces().containsAll(factory.getDependantServices())) {
          continue;
        }
        Map<Class<?>, ?> services = factory.buildServices(serviceRegistry, config);
        addServices(serviceRegistry, services);
        iterator.remove();
        servicesAdded = true;
      }

      // Example: if A depends on B and B depends on A, neither passes the check, so the first pass
      // adds nothing and this throws.
      if (!servicesAdded) {
        throw new RuntimeException("Not all services could be created because dependent services are not built");
      }
    }

    return serviceRegistry;
  }

  private static <T> void addServices(ServiceRegistryImpl serviceRegistry, Map<Class<?>, ?> services) {
    for (Map.Entry<Class<?>, ?> service : services.entrySet()) {
      serviceRegistry.addService((Class<T>) service.getKey(), (T) service.getValue());
    }
  }
}
