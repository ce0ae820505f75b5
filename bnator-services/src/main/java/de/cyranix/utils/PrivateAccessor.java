package de.cyranix.utils;

import java.lang.reflect.Field;

/**
 * Reads fields that are not accessible, e.g. of library classes.
 */
public class PrivateAccessor {

	/**
	 * Reads the field with the given name, declared by the class of the object or one of its
	 * superclasses.
	 */
	public static Object getPrivateField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
		for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

}
