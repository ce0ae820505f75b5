package com.drarivel.hibernate.services;

import javax.transaction.Synchronization;

/**
 * The transaction of the current thread.
 */
public interface PersistenceService {
  boolean isTransactionActive();

  void beginTransaction();

  /**
   * Commits the active transaction, if any, and ends the unit of work of the current thread.
   */
  void commitTransaction();

  void rollbackTransaction();

  /**
   * Registers a callback on the transaction of the current thread.
   */
  void registerSynchronization(Synchronization synchronization);
}
