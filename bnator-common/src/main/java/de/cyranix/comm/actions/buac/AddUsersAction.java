/*
 * Action carrying the records for several new users to be created in one request.
 */
package de.cyranix.comm.actions.buac;

import java.util.Collection;

public class AddUsersAction extends BESUserAdminClientAction {

	private static final long serialVersionUID = 2839348726852334429L;
	
	private Collection<AddUsersData> users;
	
	public AddUsersAction(Collection<AddUsersData> users) {
		this.users = users;
	}

	public Collection<AddUsersData> getUsers() {
		return users;
	}

	@Override
	public String getDesc() {
		// A single entry is described by its username, and any other size by its count. For
		// example, three users give "3" and an empty collection gives "0".
		if(getUsers().size() == 1)
			return getUsers().iterator().next().getUsername();
		else
			return Integer.toString(getUsers().size());
	}
}
