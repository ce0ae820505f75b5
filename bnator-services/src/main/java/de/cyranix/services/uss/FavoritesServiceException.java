/*
 * Checked exception for favorites failures that carries a message and a cause.
 */
package de.cyranix.services.uss;

public class FavoritesServiceException extends Exception {

	private static final long serialVersionUID = -7592143466334217156L;

	public FavoritesServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
