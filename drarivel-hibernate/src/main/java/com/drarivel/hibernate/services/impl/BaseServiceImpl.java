package com.drarivel.hibernate.services.impl;

import com.drarivel.hibernate.utils.PersistenceWrapper;

import org.hibernate.Session;

/**
 * Base of the services working on the database.
 */
public abstract class BaseServiceImpl {
  private final DatabaseService databaseService;

  protected BaseServiceImpl(DatabaseService databaseService) {
    this.databaseService = databaseService;
  }

  /**
   * One unit of work on the session of the current thread. It runs in the active transaction; when
   * none is active it runs in a transaction of its own, committed after doWork and rolled back when
   * doWork fails.
   */
  public static abstract class SessionWrapper<T> {
    private final BaseServiceImpl service;

    public SessionWrapper(BaseServiceImpl service) {
      this.service = service;
    }

    protected abstract T doWork(Session session);

    public T work() {
      final DatabaseService databaseService = service.databaseService;
      return new PersistenceWrapper<T>() {
        @Override
        protected T doWork() {
          return SessionWrapper.this.doWork(databaseService.getSession());
        }
      }.work(databaseService);
    }
  }
}
