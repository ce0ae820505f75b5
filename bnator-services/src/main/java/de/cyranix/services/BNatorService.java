/*
 * Generic helpers that count a collection and return an offset/limit slice of it, optionally
 * ordered by a field string.
 */
package de.cyranix.services;

import java.util.Collection;
import java.util.List;

public interface BNatorService
{
	public <E> long getCollectionSize(Collection<E> collection);

	public <E> List<E> filterCollection(Collection<E> collection, int offset, int limit);
	public <E> List<E> filterCollection(Collection<E> collection, int offset, int limit, String orderingFields);
}
