/*
 * Abstract message type whose subclasses each supply a short text that describes the request.
 */
package de.cyranix.comm.actions;

import de.cyranix.comm.Message;

public abstract class Action extends Message {

	private static final long serialVersionUID = -5364091055008647158L;
	
	abstract public String getDesc();
}
