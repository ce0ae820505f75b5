/*
 * User modification action with only the inherited identifier and id; getDesc returns just the
 * identifier.
 */
package de.cyranix.comm.actions.buac;

public class ResendServiceBookAction extends UserModificationAction {

	private static final long serialVersionUID = -8711896128172779361L;

	public ResendServiceBookAction(String identifier, long userId) {
		super(identifier, userId);
	}

	@Override
	public String getDesc() {
		return getIdentifier();
	}

}
