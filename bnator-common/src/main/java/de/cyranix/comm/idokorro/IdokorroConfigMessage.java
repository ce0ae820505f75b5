/*
 * Bundles an Idokorro server's licence and host data into one serializable message whose fields
 * stay null or 0 until the sender sets them.
 */
package de.cyranix.comm.idokorro;

import de.cyranix.comm.Message;
import java.util.List;

/**
 * Sent from an agent to the server with the configuration of an Idokorro server: licence, version, managed hosts and users.
 */
public class IdokorroConfigMessage extends Message {

	private static final long serialVersionUID = 1L;

	private String serial;
	private String version;
	/**
	 * Nothing here compares this count with the size of managedHosts; any such check lies with the
	 * receiver.
	 */
	private int licensedHosts;
	/**
	 * Both lists are stored as the caller's own list objects, so changes made to a list after the
	 * setter call show through the getter.
	 */
	private List<String> managedHosts;
	private List<String> users;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getLicensedHosts() {
		return licensedHosts;
	}

	public void setLicensedHosts(int licensedHosts) {
		this.licensedHosts = licensedHosts;
	}

	public List<String> getManagedHosts() {
		return managedHosts;
	}

	public void setManagedHosts(List<String> managedHosts) {
		this.managedHosts = managedHosts;
	}

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
