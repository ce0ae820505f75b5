/*
 * Extends the shared Server type with an Integer id and DominoServer-specific permissions. It adds
 * DIIOP connection settings, version and release strings, a data folder and a log cutoff time. It
 * also owns three child collections: tasks, log entries and replication monitorings. These
 * collections start as empty HashSets, so their getters return a usable set until a setter
 * replaces it.
 */
package de.cyranix.materials.domino;

import de.cyranix.materials.Server;
import de.cyranix.materials.ServerPermissions;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DominoServer extends
		Server<Integer, ServerPermissions<DominoServer, Integer>> {

	private static final long serialVersionUID = -687980617271527448L;

	private boolean diiopEnabled;
	private String diiopAccount;
	private String diiopPassword;
	private int diiopPort;
	private String version;
	private String release;
	private String notesVersion;
	private String dataFolder;
	private Date logCutoffTime;

	/**
	 * Each setter for these sets stores the given reference as is, which may be null. A caller
	 * that later changes the passed set also changes this server's set.
	 */
	private Set<DominoTask> tasks = new HashSet<DominoTask>();
	private Set<DominoLogEntry> logs = new HashSet<DominoLogEntry>();
	private Set<DominoReplicationMonitoring> replicationMonitorings = new HashSet<DominoReplicationMonitoring>();
	
	public Set<DominoReplicationMonitoring> getReplicationMonitorings() {
		return replicationMonitorings;
	}

	public void setReplicationMonitorings(
			Set<DominoReplicationMonitoring> replicationMonitorings) {
		this.replicationMonitorings = replicationMonitorings;
	}

	public boolean isDiiopEnabled() {
		return diiopEnabled;
	}

	public void setDiiopEnabled(boolean diiopEnabled) {
		this.diiopEnabled = diiopEnabled;
	}

	public String getDiiopAccount() {
		return diiopAccount;
	}

	public void setDiiopAccount(String diiopAccount) {
		this.diiopAccount = diiopAccount;
	}

	public String getDiiopPassword() {
		return diiopPassword;
	}

	public void setDiiopPassword(String diiopPassword) {
		this.diiopPassword = diiopPassword;
	}

	public int getDiiopPort() {
		return diiopPort;
	}

	public void setDiiopPort(int diiopPort) {
		this.diiopPort = diiopPort;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getNotesVersion() {
		return notesVersion;
	}

	/**
	 * Keeps at most the first 32 characters. A 40-character string is stored as its first 32
	 * characters, a 10-character string is kept whole, and null stays null.
	 */
	public void setNotesVersion(String notesVersion) {
		if (notesVersion != null) {
			this.notesVersion = notesVersion.length() > 32 ? notesVersion.substring(0, 32) : notesVersion;
		} else {
			this.notesVersion = null;
		}
	}

	public String getDataFolder() {
		return dataFolder;
	}

	public void setDataFolder(String dataFolder) {
		this.dataFolder = dataFolder;
	}

	public Set<DominoTask> getTasks() {
		return tasks;
	}

	/**
	 * The parameter name differs, but the value is stored as the tasks set.
	 */
	public void setTasks(Set<DominoTask> processes) {
		this.tasks = processes;
	}

	public Date getLogCutoffTime() {
		return logCutoffTime;
	}

	public void setLogCutoffTime(Date logCutoffTime) {
		this.logCutoffTime = logCutoffTime;
	}

	public Set<DominoLogEntry> getLogs() {
		return logs;
	}

	public void setLogs(Set<DominoLogEntry> logs) {
		this.logs = logs;
	}

}
