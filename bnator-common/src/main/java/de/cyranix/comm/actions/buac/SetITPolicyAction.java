/*
 * User modification action that assigns an IT policy name to one user.
 */
package de.cyranix.comm.actions.buac;

public class SetITPolicyAction extends UserModificationAction {

	private static final long serialVersionUID = -5500633667884843181L;
	
	private String itPolicy;

	public SetITPolicyAction(String identifier, long userId, String itPolicy) {
		super(identifier, userId);
		this.itPolicy = itPolicy;
	}

	public String getItPolicy() {
		return itPolicy;
	}

	@Override
	public String getDesc() {
		// Joins the identifier and the policy; for example, "u1" with policy "P" gives "u1, P".
		return getIdentifier() + ", " + itPolicy;
	}
}
