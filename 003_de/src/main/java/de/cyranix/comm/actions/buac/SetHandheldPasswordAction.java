package de.cyranix.comm.actions.buac;

public class SetHandheldPasswordAction extends UserModificationAction {

	/**
	 * This has the same value as the one in SetEAPasswordAction.
	 */
	private static final long serialVersionUID = 3540778090707263422L;
	
	private String handheldPassword;

	/**
	 * The parameter named activationPassword is stored as the handheld password.
	 */
	public SetHandheldPasswordAction(String identifier, long userId, String activationPassword) {
		super(identifier, userId);

		handheldPassword = activationPassword;
	}
	
	public String getHandheldPassword() {
		return handheldPassword;
	}

	@Override
	public String getDesc() {
		return getIdentifier();
	}
}
