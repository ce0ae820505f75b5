/*
 * Checked exception for application service failures that carries both a message and a cause.
 */
package de.cyranix.services.uss;

public class ApplicationsServiceException extends Exception {

	private static final long serialVersionUID = 5751140072851409526L;

	public ApplicationsServiceException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
