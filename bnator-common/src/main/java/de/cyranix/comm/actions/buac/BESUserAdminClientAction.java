/*
 * Abstract base for user-admin actions that adds settings shared by every subclass: a service
 * name, an admin password and a mail store type code. No constructor sets them; they are filled
 * through the setters after construction. Any value left unset stays null, or 0 for the type code.
 */
package de.cyranix.comm.actions.buac;

import de.cyranix.comm.actions.Action;

public abstract class BESUserAdminClientAction extends Action {

	private static final long serialVersionUID = 3257004337090672692L;
	
	private String besServiceName;
	/**
	 * BES user admin password
	 */
	private String besUserAdminPassword;
	/**
	 * mail store type
	 */
	private int mailStoreType;

	public String getBesServiceName() {
		return besServiceName;
	}

	public void setBesServiceName(String besServiceName) {
		this.besServiceName = besServiceName;
	}

	public String getBesUserAdminPassword() {
		return besUserAdminPassword;
	}

	public void setBesUserAdminPassword(String besUserAdminPassword) {
		this.besUserAdminPassword = besUserAdminPassword;
	}

	public int getMailStoreType() {
		return mailStoreType;
	}

	public void setMailStoreType(int mailstoreType) {
		this.mailStoreType = mailstoreType;
	}
	
	

}
