/*
 * User modification action that assigns a group to one user. Unlike the policy action, its
 * description leaves out the new value.
 */
package de.cyranix.comm.actions.buac;

public class SetUserGroupAction extends UserModificationAction {
	
	private static final long serialVersionUID = -8841419294378731964L;
	
	private String group;
	
	public SetUserGroupAction(String identifier, long userId, String group) {
		super(identifier, userId);
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	@Override
	public String getDesc() {
		return getIdentifier();
	}
	
}
