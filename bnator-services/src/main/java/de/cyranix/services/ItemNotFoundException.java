package de.cyranix.services;

/**
 * Thrown when a requested item does not exist.
 */
public class ItemNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ItemNotFoundException() {
	}

	public ItemNotFoundException(String message) {
		super(message);
	}

}
