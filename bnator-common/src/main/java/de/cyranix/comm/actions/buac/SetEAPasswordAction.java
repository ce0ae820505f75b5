/*
 * User modification action carrying a new activation password, and optionally an expiry time, for
 * one user.
 */
package de.cyranix.comm.actions.buac;

public class SetEAPasswordAction extends UserModificationAction {

	private static final long serialVersionUID = 3540778090707263422L;
	
	private String activationPassword;
	/**
	 * Remains 0 when the three-argument constructor is used.
	 */
	private int activationExpiryTime;
	

	public SetEAPasswordAction(String identifier, long userId, String activationPassword) {
		super(identifier, userId);
		
		this.activationPassword = activationPassword;
	}

	public SetEAPasswordAction(String identifier, long userId, String activationPassword, int activationExpiryTime) {
		// Delegates first so that the identifier, id and password are set, then records the expiry
		// time.
		this(identifier, userId, activationPassword);
		this.activationExpiryTime = activationExpiryTime;
	}
	
	public String getActivationPassword() {
		return activationPassword;
	}

	@Override
	public String getDesc() {
		return getIdentifier();
	}

	public int getActivationExpiryTime() {
		return activationExpiryTime;
	}
}
