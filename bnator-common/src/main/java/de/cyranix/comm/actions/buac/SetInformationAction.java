package de.cyranix.comm.actions.buac;

/**
 * Sets the owner information (full name and info text) of a user's handheld.
 */
public class SetInformationAction extends UserModificationAction {

	private static final long serialVersionUID = 1L;

	private String fullName;
	private String info;

	public SetInformationAction(String identifier, Long userId, String fullName, String info) {
		super(identifier, userId);
		this.fullName = fullName;
		this.info = info;
	}

	public String getFullName() {
		return fullName;
	}

	public String getInfo() {
		return info;
	}

	@Override
	public String getDesc() {
		return getIdentifier() + ", " + fullName;
	}
}
