/*
 * Adapts a Hibernate Criteria to Iterable by scrolling its results; each call to iterator() runs
 * criteria.scroll() again and returns an iterator over a fresh cursor.
 */
package de.cyranix.services.impl.hibernate;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.hibernate.Criteria;
import org.hibernate.ScrollableResults;

public class CriteriaIterable<T> implements Iterable<T> {

    private static class CriteriaIterator<T> implements Iterator<T> {

        private ScrollableResults scrollableResults;
        // result of a look-ahead done by hasNext(), null if none is pending
        private Boolean hasNext;
        
        private CriteriaIterator(ScrollableResults scrollableResults) {
            this.scrollableResults = scrollableResults;
        }

        /**
         * The look-ahead result is cached, so repeated hasNext calls do not move the cursor past
         * unread rows.
         */
        public boolean hasNext() {
            if (hasNext == null)
                hasNext = scrollableResults.next();
            return hasNext;
        }

        @SuppressWarnings("unchecked")
        public T next() {
            // Without a pending look-ahead, next advances the cursor itself; otherwise it consumes
            // the step hasNext already took. A null row past the end becomes
            // NoSuchElementException.
            if (hasNext == null)
                scrollableResults.next();
            else
                hasNext = null;
            
            Object[] next = scrollableResults.get();
            if(next == null)
                throw new NoSuchElementException("trying to get element after end of results");
            
            // A one-column row is unwrapped to its single value; a wider row is returned as the
            // whole Object array.
            if(next.length == 1)
                return (T) next[0];
            
            return (T) next;
        }

        public void remove() {   
        }


    }

    private Criteria criteria;

    public CriteriaIterable(Criteria criteria) {
        this.criteria = criteria;
    }

    public Iterator<T> iterator() {
        return new CriteriaIterator<T>(criteria.scroll());
    }

}
