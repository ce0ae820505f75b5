/*
 * Extends DatabaseChangedMessage with a collection of user ids; the single-id constructor
 * autoboxes the id and wraps it in a fixed-size one-element list.
 */
package de.cyranix.comm.agent;

import java.util.Arrays;
import java.util.Collection;

public class UsersChangedMessage extends DatabaseChangedMessage {
	
	private static final long serialVersionUID = 4708966346967050391L;

	private Collection<Long> userIds;	
	
	public UsersChangedMessage(String besName, long userId) {
		this(besName, Arrays.asList(userId));
	}

	public UsersChangedMessage(String besName, Collection<Long> userIds) {
		super(besName);
		// Stored as given, so later changes to the caller's collection show through here.
		this.userIds = userIds;
	}

	public Collection<Long> getUserIds() {	
		return userIds;
	}
}
