package de.cyranix.db.materials.identifier;

import java.io.Serializable;

/**
 * Key for actions that belong to no single item; all instances are equal.
 */
public class EmptyIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EmptyIdentifier;
	}

	@Override
	public int hashCode() {
		return 0;
	}
}
