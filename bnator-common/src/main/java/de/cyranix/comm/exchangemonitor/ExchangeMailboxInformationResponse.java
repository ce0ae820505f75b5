/*
 * Response holding one flag, which stays false until setBlackBerryUser is called.
 */
package de.cyranix.comm.exchangemonitor;

import de.cyranix.comm.Response;

public class ExchangeMailboxInformationResponse extends Response {
	
	private static final long serialVersionUID = 6927570810173290102L;
	
	/**
	 * Package-private, so classes in this package can read or set it directly.
	 */
	boolean isBlackBerryUser;

	public boolean isBlackBerryUser() {
		return isBlackBerryUser;
	}

	public void setBlackBerryUser(boolean isBlackBerryUser) {
		this.isBlackBerryUser = isBlackBerryUser;
	}	
}
