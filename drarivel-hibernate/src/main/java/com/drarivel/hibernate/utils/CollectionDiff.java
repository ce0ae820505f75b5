/*
 * Splits old and new collections into new, retained and deleted elements, matched by equals and
 * hashCode through hash sets.
 */
package com.drarivel.hibernate.utils;

import java.util.Collection;
import java.util.HashSet;

public class CollectionDiff<T> {
    private Collection<T> newObjects = new HashSet<>();
    private Collection<T> retainedObjects = new HashSet<>();
    private Collection<T> deletedObjects;

    public CollectionDiff(Collection<T> oldCollection, Collection<T> newCollection) {
        // Begins as all old elements; each match in the new collection is removed, leaving only
        // deleted ones.
        deletedObjects = new HashSet<>(oldCollection);

        for (T object : newCollection) {
            if (deletedObjects.contains(object)) {
                retainedObjects.add(object);
                // A repeat of a matched element then misses here and lands in newObjects.
                deletedObjects.remove(object);
            }
            else {
                newObjects.add(object);
            }
        }
    }

    public Collection<T> getNewObjects() { return newObjects; }

    public Collection<T> getRetainedObjects() { return retainedObjects; }

    public Collection<T> getDeletedObjects() { return deletedObjects; }
}
