/*
 * Carries one name string, fixed in the constructor and read back through getBesName; subclasses
 * pass their name up unchanged.
 */
package de.cyranix.comm.agent;

import de.cyranix.comm.Message;

public class DatabaseChangedMessage extends Message {
	
	private static final long serialVersionUID = -3132069034367073493L;

	private String besName;

	public DatabaseChangedMessage(String besName) {
		this.besName = besName;		
	}

	public String getBesName() {
		return besName;
	}
}
