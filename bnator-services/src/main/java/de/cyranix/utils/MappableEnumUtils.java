/*
 * Returns the constant whose mapped value equals value, or null if none matches; a null value
 * throws NullPointerException.
 */
package de.cyranix.utils;

import com.drarivel.hibernate.materials.MappableEnum;

import java.io.Serializable;

public class MappableEnumUtils {

	public static <T extends MappableEnum<S>, S extends Serializable> T getEnum(T[] enums, S value) {
		for (T e : enums) {
			if (value.equals(e.getMappedValue())) {
				return e;
			}
		}

		return null;
	}

}
