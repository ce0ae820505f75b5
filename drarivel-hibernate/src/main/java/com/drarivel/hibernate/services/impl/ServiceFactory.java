package com.drarivel.hibernate.services.impl;

import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.serviceregistry.ServiceRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.cfg.Configuration;

/**
 * Builds the {@link DatabaseService}, registered as DatabaseService and PersistenceService, from
 * the config keys:
 * <ul>
 * <li>databaseservice.name: the Hibernate configuration is read from the class path resource
 * "/&lt;name&gt;.cfg.xml" (properties and mappings) when it exists;</li>
 * <li>databaseservice.hibernate.&lt;x&gt; (String): sets the Hibernate property hibernate.&lt;x&gt;,
 * e.g. databaseservice.hibernate.dialect;</li>
 * <li>databaseservice.hibernate.configurationmodifier: a {@link HibernateConfigurationModifier}
 * applied last, before the session factory is built.</li>
 * </ul>
 * It depends on no other service; the registry may be null.
 */
public class ServiceFactory implements com.drarivel.serviceregistry.ServiceFactory {
  private static final String PREFIX = "databaseservice.hibernate.";
  private static final String MODIFIER = PREFIX + "configurationmodifier";

  public Collection<Class<?>> getDependantServices() {
    return Collections.emptyList();
  }

  public Map<Class<?>, ?> buildServices(ServiceRegistry serviceRegistry, Map<String, ?> config) {
    Configuration cfg = new Configuration();
    String resource = "/" + config.get("databaseservice.name") + ".cfg.xml";
    if (ServiceFactory.class.getResource(resource) != null) {
      cfg.configure(resource);
    }
    for (Map.Entry<String, ?> entry : config.entrySet()) {
      if (entry.getKey().startsWith(PREFIX) && entry.getValue() instanceof String) {
        cfg.setProperty("hibernate." + entry.getKey().substring(PREFIX.length()), (String) entry.getValue());
      }
    }
    HibernateConfigurationModifier modifier = (HibernateConfigurationModifier) config.get(MODIFIER);
    if (modifier != null) {
      modifier.configure(cfg);
    }

    DatabaseService databaseService = new DatabaseService(cfg);
    Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    services.put(DatabaseService.class, databaseService);
    services.put(PersistenceService.class, databaseService);
    return services;
  }
}
