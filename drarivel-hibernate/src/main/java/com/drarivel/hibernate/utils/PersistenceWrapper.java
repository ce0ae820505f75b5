package com.drarivel.hibernate.utils;

import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.serviceregistry.ServiceRegistry;

public abstract class PersistenceWrapper<T> {
    protected abstract T doWork();

    /**
     * Only a transaction begun here is committed or rolled back; when one is already active,
     * doWork runs inside it untouched.
     */
    public final T work(PersistenceService persistenceService) {
        //  We may have two cases here:
        //  1. If currently no transaction is opened then we should start private transaction.
        //  2. If currently there is active transaction then we should just do the work and nothing else.
        //     Next three variables are here only for the first case.
        boolean privateTransaction = false;
        boolean error              = true;
        T result;

        try {
            if (!persistenceService.isTransactionActive()) {
                //  No transaction was started previously. Let's start one.
                privateTransaction = true;
                persistenceService.beginTransaction();
            }

            result = doWork();

            if (privateTransaction) {
                persistenceService.commitTransaction();
            }

            // Reached only after doWork and any commit succeed, so an exception from either leaves
            // error true.
            error = false;
        }
        finally {
            try {
                //  Here we will rollback transaction only in case when
                //  2 conditions were met:
                //  1. Transaction was started in this method.
                //  2. An error occurred during doWork() or commit.
                if (privateTransaction && error) {
                    persistenceService.rollbackTransaction();
                }
            }
            catch (Exception e) {
                //  A failed rollback is ignored.
            }
        }

        return result;
    }

    public final T work(ServiceRegistry serviceRegistry) {
        // Fails with a cast exception if the registry returns something other than a
        // PersistenceService.
        PersistenceService persistenceService = serviceRegistry.getService(PersistenceService.class);
        return work(persistenceService);
    }
}
