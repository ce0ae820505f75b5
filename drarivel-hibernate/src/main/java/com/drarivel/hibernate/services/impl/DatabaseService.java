package com.drarivel.hibernate.services.impl;

import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.serviceregistry.DestroyableService;

import javax.transaction.Synchronization;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The database of the services: one Hibernate session per thread, opened on first use and closed
 * when the transaction of the thread is committed or rolled back.
 */
public class DatabaseService implements PersistenceService, DestroyableService {
  private final Configuration configuration;
  private final SessionFactory sessionFactory;
  private final ThreadLocal<Session> session = new ThreadLocal<Session>();

  public DatabaseService(Configuration configuration) {
    this.configuration = configuration;
    this.sessionFactory = configuration.buildSessionFactory();
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  /**
   * @return the session bound to the current thread.
   */
  public Session getSession() {
    Session current = session.get();
    if (current == null || !current.isOpen()) {
      current = sessionFactory.openSession();
      session.set(current);
    }
    return current;
  }

  public boolean isTransactionActive() {
    Session current = session.get();
    return current != null && current.isOpen() && current.getTransaction().isActive();
  }

  public void beginTransaction() {
    getSession().beginTransaction();
  }

  /**
   * Without an active transaction only the session of the thread is closed.
   */
  public void commitTransaction() {
    try {
      if (isTransactionActive()) {
        session.get().getTransaction().commit();
      }
    } finally {
      closeSession();
    }
  }

  public void rollbackTransaction() {
    try {
      if (isTransactionActive()) {
        session.get().getTransaction().rollback();
      }
    } finally {
      closeSession();
    }
  }

  public void registerSynchronization(Synchronization synchronization) {
    getSession().getTransaction().registerSynchronization(synchronization);
  }

  private void closeSession() {
    Session current = session.get();
    session.remove();
    if (current != null && current.isOpen()) {
      current.close();
    }
  }

  public void destroy() {
    sessionFactory.close();
  }
}
