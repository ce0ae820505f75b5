/*
 * Response subclass used as the base for action results; it offers no popup text and returns null.
 */
package de.cyranix.comm.actions;

import de.cyranix.comm.Response;

public class Result extends Response {

	private static final long serialVersionUID = 3258688789055617334L;

	public String[] getPopup() {
		return null;
	}
}
