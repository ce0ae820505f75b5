/*
 * Reconciles items with info records matched by a natural id that subclasses extract from both.
 * Matched items are updated, and unmatched infos create new items. Items left without an info are
 * removed only where allowRemove agrees.
 */
package de.cyranix.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class CollectionUpdater<T, S, I> {

	public void sync(Collection<T> items, Collection<S> infos) {
		Map<I, T> itemMap = new HashMap<I, T>();
		for (T item : items) {
			// With duplicate ids, the last item overwrites earlier ones in the map, so those
			// earlier items are neither updated nor removed.
			itemMap.put(getNaturalIdFromItem(item), item);
		}

		for (S info : infos) {
			I naturalId = getNaturalIdFromInfo(info);

			T item;
			if (itemMap.containsKey(naturalId)) {
				item = itemMap.get(naturalId);
			} else {
				item = newItem(naturalId);
				items.add(item);
			}

			updateItem(item, info);

			// item is already in @collection and find-able in @itemMap
			itemMap.remove(naturalId);
		}

		for (T item : itemMap.values()) {
			if (!allowRemove(item)) {
				continue;
			}

			items.remove(item);
		}
	}

	protected abstract I getNaturalIdFromItem(T item);

	protected abstract I getNaturalIdFromInfo(S info);

	protected abstract T newItem(I naturalId);

	protected abstract void updateItem(T item, S info);

	protected abstract boolean allowRemove(T item);
}
