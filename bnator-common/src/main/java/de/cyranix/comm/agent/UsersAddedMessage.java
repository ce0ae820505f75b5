/*
 * Adds nothing to DatabaseChangedMessage; its distinct type alone sets it apart from other
 * subclasses.
 */
package de.cyranix.comm.agent;

public class UsersAddedMessage extends
		DatabaseChangedMessage {
	
	private static final long serialVersionUID = 3036572313885289047L;

	public UsersAddedMessage(String besName) {
		super(besName);
	}
}
