package com.drarivel.hibernate.services.impl;

import org.hibernate.cfg.Configuration;

/**
 * Changes the Hibernate configuration before the session factory is built (config key
 * "databaseservice.hibernate.configurationmodifier").
 */
public interface HibernateConfigurationModifier {
  void configure(Configuration cfg);
}
