/*
 * Extends the shared Server type with an Integer id and IdokorroPermissions. It stores serial,
 * version, the licensed host count, the install path and a monitoring flag, plus sets of users,
 * managed hosts and log entries.
 */
package de.cyranix.materials.idokorro;

import de.cyranix.materials.Server;

import java.util.Set;

public class IdokorroServer extends Server<Integer, IdokorroPermissions> {

	private static final long serialVersionUID = -5622900823351535206L;
	
	/**
	 * Serial and version read "-" until they are set.
	 */
	private String serial = "-";
	
	private String version = "-";
	
	private int licensedHosts;
	
	/**
	 * These three sets start null, unlike the pre-filled sets in DominoServer, so a caller must
	 * check for null or set them first.
	 */
	private Set<IdokorroUser> users;
	
	private Set<IdokorroManagedHost> managedHosts;
	
	private Set<IdokorroLogEntry> logEntries;

	private boolean monitoring;
	
	private String installPath;
	
	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public Set<IdokorroUser> getUsers() {
		return users;
	}

	public void setUsers(Set<IdokorroUser> users) {
		this.users = users;
	}

	public Set<IdokorroManagedHost> getManagedHosts() {
		return managedHosts;
	}

	public void setManagedHosts(Set<IdokorroManagedHost> managedHosts) {
		this.managedHosts = managedHosts;
	}

	public Set<IdokorroLogEntry> getLogEntries() {
		return logEntries;
	}

	public void setLogEntries(Set<IdokorroLogEntry> logEntries) {
		this.logEntries = logEntries;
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

	public boolean isMonitoring() {
		return monitoring;
	}

	public void setMonitoring(Boolean monitoring) {
		// A null argument is stored as false, so the flag is never unset.
		this.monitoring = monitoring != null ? monitoring : false;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

}
