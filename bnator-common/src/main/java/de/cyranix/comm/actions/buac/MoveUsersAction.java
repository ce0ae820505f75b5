/*
 * Action that moves users, held as string arrays plus numeric ids, to a named target. Its
 * description shows how many users there are and where they go.
 */
package de.cyranix.comm.actions.buac;

import java.util.Collection;

public class MoveUsersAction extends BESUserAdminClientAction {

	private static final long serialVersionUID = -291788166871202329L;
	
	/**
	 * The target BES's name
	 */
	private String targetBESName;
	private Collection<String[]> users;
	private Collection<Long> userIds;

	public MoveUsersAction(String targetBESName, Collection<String[]> users, Collection<Long> userIds) {
		this.targetBESName = targetBESName;
		this.users = users;
		this.userIds = userIds;
	}

	public String getTargetBESName() {
		return targetBESName;
	}
	public Collection<String[]> getUsers() {
		return users;
	}
	public Collection<Long> getUserIds() {
		return userIds;
	}

	@Override
	public String getDesc() {
		// Reads the fields directly; for example, two users moving to "B" give "count: 2 >>> B". A
		// null target prints as "null".
		return "count: " + users.size() + " >>> " + targetBESName;
	}
}
