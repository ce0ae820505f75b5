/*
 * Stores and fetches the registry as a servlet context attribute named after the ServiceRegistry
 * interface, so code sharing one ServletContext sees the same instance.
 */
package com.drarivel.serviceregistry.j2ee;

import com.drarivel.serviceregistry.ServiceRegistry;

import javax.servlet.ServletContext;

public class Utils {
  public static ServiceRegistry getServiceRegitry(ServletContext servletContext) {
    return getServiceRegistry(servletContext);
  }

  public static ServiceRegistry getServiceRegistry(ServletContext servletContext) {
    assert servletContext != null;
    // Returns null when no registry has been set, and the cast throws if the attribute holds
    // another type.
    return (ServiceRegistry) servletContext.getAttribute(ServiceRegistry.class.getName());
  }

  public static void setServiceRegistry(ServletContext servletContext, ServiceRegistry serviceRegistry) {
    assert servletContext != null;
    assert serviceRegistry != null;
    servletContext.setAttribute(ServiceRegistry.class.getName(), serviceRegistry);
  }
}
