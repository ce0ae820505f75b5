/*
 * User modification action carrying a new handheld password for one user. The description returns
 * only the identifier, so the password stays out of it.
 */
package de.cyranix.comm.actions.buac;

public class SetHandheldPasswordAction extends UserModificationAction {

	private static final long serialVersionUID = 3540778090707263422L;
	
	private String handheldPassword;

	public SetHandheldPasswordAction(String identifier, long userId, String handheldPassword) {
		super(identifier, userId);

		this.handheldPassword = handheldPassword;
	}
	
	public String getHandheldPassword() {
		return handheldPassword;
	}

	@Override
	public String getDesc() {
		return getIdentifier();
	}
}
