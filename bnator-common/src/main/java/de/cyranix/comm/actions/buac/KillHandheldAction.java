/*
 * User modification action with no data beyond the inherited identifier and id; it is described by
 * the identifier alone.
 */
package de.cyranix.comm.actions.buac;

public class KillHandheldAction extends UserModificationAction {

	private static final long serialVersionUID = 388631952483917987L;
	

	public KillHandheldAction(String identifier, long userId) {
		super(identifier, userId);

	}

	@Override
	public String getDesc() {
		return getIdentifier();
	}
}
