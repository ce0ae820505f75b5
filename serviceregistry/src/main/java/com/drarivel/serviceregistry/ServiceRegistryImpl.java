/*
 * Holds services in a map keyed by interface. The factory fills it through addService and uses
 * getInterfaces to check dependencies, while callers use getService and destroy.
 */
package com.drarivel.serviceregistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class ServiceRegistryImpl implements ServiceRegistry {
  private Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

  ServiceRegistryImpl() {
  }

  <T> void addService(Class<T> iface, T service) {
    // A duplicate key is caught only when assertions are enabled; otherwise put replaces the
    // earlier service.
    assert !services.containsKey(iface);
    services.put(iface, service);
  }

  Set<Class<?>> getInterfaces() {
    return services.keySet();
  }

  public <T> T getService(Class<T> iface) {
    return (T) services.get(iface);
  }

  public void destroy() {
    for (Object object : services.values()) {
      if (object instanceof DestroyableService) {
        DestroyableService service = (DestroyableService) object;
        service.destroy();
      }
    }
  }
}
