package de.cyranix.utils;

/**
 * Holds an object that is set later, e.g. to hand out a value before it exists or to return a
 * value out of an anonymous class.
 */
public class Reference<T> {

	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

}
