package com.drarivel.serviceregistry;

/**
 * Marker interface for services.
 * When service-registry is destroyed it will try to clean up the services that implements this interface.
 */
public interface DestroyableService {
  /**
   * Destroy the service.
   */
  void destroy();
}
