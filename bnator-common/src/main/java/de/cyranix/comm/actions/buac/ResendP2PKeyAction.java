package de.cyranix.comm.actions.buac;

import java.util.List;

/**
 * Resends the peer-to-peer encryption key to the handhelds of the given users.
 */
public class ResendP2PKeyAction extends BESUserAdminClientAction {

	private static final long serialVersionUID = 1L;

	private List<String> users;

	public ResendP2PKeyAction(List<String> users) {
		this.users = users;
	}

	public List<String> getUsers() {
		return users;
	}

	@Override
	public String getDesc() {
		// a single user is named, otherwise the count is shown
		if (users.size() == 1)
			return users.get(0);
		return "count: " + users.size();
	}
}
