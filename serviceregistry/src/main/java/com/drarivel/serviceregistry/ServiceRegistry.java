package com.drarivel.serviceregistry;

/**
 * Service registry will contain a set of services.
 */
public interface ServiceRegistry {
  /**
   * Get the service registered for the given interface.
   *
   * @return The service, or null if none is registered.
   */
  <T> T getService(Class<T> iface);

  /**
   * Destroys all registered services that implement {@link DestroyableService}.
   */
  void destroy();
}
