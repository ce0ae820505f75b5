/*
 * Memoizes Provider results per key in an unsynchronized HashMap; because the lookup checks
 * containsKey, a null result is cached too.
 */
package de.cyranix.utils;

import java.util.HashMap;
import java.util.Map;

public class Cache<K, V> {

	private Provider<K, V> provider;

	private Map<K, V> cache = new HashMap<K, V>();

	public Cache(Provider<K, V> provider) {
		super();
		this.provider = provider;
	}

	public V get(K key) {
		if (cache.containsKey(key)) {
			return cache.get(key);
		} else {
			V value = provider.get(key);
			cache.put(key, value);

			return value;
		}
	}

	public interface Provider<K, E> {
		public E get(K key);
	}

}
