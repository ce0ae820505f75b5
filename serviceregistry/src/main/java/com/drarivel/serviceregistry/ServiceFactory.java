package com.drarivel.serviceregistry;

import java.util.Collection;
import java.util.Map;

/**
 * <p/>
 * ServiceFactory is responsible for creating one or more services. Factories are discovered as service providers
 * and can depend on services built by other factories.
 */
public interface ServiceFactory {
  /**
   * Fetch the service interfaces this factory depends on. These must be built by other factories first.
   *
   * @return a collection of the dependent services.
   */
  Collection<Class<?>> getDependantServices();

  /**
   * Creates the services of this factory. The services must be created with configuration from the given configuration.
   *
   * @param serviceRegistry   Access to other services.
   * @param config            configuration for the services.
   * @return the service instances, keyed by their interface.
   */
  Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config);
}
