/*
 * User modification action that turns a flag on or off for one user, who is identified by a name
 * and a numeric id. Its description is just the identifier.
 */
package de.cyranix.comm.actions.buac;

public class ChangeMDSAction extends UserModificationAction {

	private static final long serialVersionUID = 4050765987634493241L;
	
	private boolean enableMDS;

	public ChangeMDSAction(String identifier, long userId, boolean enableMDS) {
		super(identifier, userId);
		this.enableMDS = enableMDS;
	}

	public boolean isEnableMDS() {
		return enableMDS;
	}

	/**
	 * The flag can still change after construction, whereas the inherited identifier and id
	 * cannot.
	 */
	public void setEnableMDS(boolean enableMDS) {
		this.enableMDS = enableMDS;
	}

	@Override
	public String getDesc() {
		return getIdentifier();
	}
	
	
}
