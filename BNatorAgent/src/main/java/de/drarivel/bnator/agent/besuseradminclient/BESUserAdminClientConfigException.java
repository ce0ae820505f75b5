/*
 * Checked exception for an invalid client configuration, constructible only within this package.
 */
package de.drarivel.bnator.agent.besuseradminclient;

public class BESUserAdminClientConfigException extends Exception {
	private static final long serialVersionUID = 4781050568201936359L;

	BESUserAdminClientConfigException(String message) {
		super(message);
	}
}
