/*
 * Abstract base for actions aimed at a single user. It holds the user's identifier string and
 * numeric id, which are fixed at construction and exposed only through getters.
 */
package de.cyranix.comm.actions.buac;

public abstract class UserModificationAction extends BESUserAdminClientAction {

	private static final long serialVersionUID = -8480425023782462080L;
	
	
	private String identifier;
	private long userId;
	
	/**
	 * Neither value is checked, so a null identifier is stored as given.
	 */
	protected UserModificationAction(String identifier, long userId) {
		this.identifier = identifier;
		this.userId = userId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public long getUserId() {
		return userId;
	}
}
