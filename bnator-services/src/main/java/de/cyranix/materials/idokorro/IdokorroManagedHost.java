/*
 * A host managed by an IdokorroServer, with an optional Long id, a hostname and its own log
 * entries. Its equals and hashCode let a host with an id match an unsaved host that has the same
 * hostname and server.
 */
package de.cyranix.materials.idokorro;

import java.io.Serializable;
import java.util.Set;

public class IdokorroManagedHost implements Serializable {

	private static final long serialVersionUID = 4244094385035661351L;
	
	private Long id;
	
	private IdokorroServer server;
	
	private String hostname;
	
	private Set<IdokorroLogEntry> logs;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * When both ids are set, only the ids decide. Otherwise hostname and server must each match,
	 * and null matches only null. For example, a host with id 7 equals a host with a null id when
	 * both have hostname "a" and the same server.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof IdokorroManagedHost)) {
			return false;
		}
		IdokorroManagedHost host = (IdokorroManagedHost) obj;
		if (this.getId() != null && host.getId() != null) {
			return this.getId().equals(host.getId());
		}
		// The XOR is true when exactly one hostname is null, and that case is never equal.
		if (this.getHostname() == null ^ host.getHostname() == null) {
			return false;
		} else if (this.getHostname() != null
				&& !this.getHostname().equals(host.getHostname())) {
			return false;
		}
		if (this.getServer() == null ^ host.getServer() == null) {
			return false;
		} else if (this.getServer() != null
				&& !this.getServer().equals(host.getServer())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sums the hostname and server hashes, which a stored host and an unsaved one that equals it
	 * share; the id is left out.
	 */
	public int hashCode() {
		int hashCode = 0;
		if (this.getHostname() != null) {
			hashCode += this.getHostname().hashCode();
		}
		if (this.getServer() != null) {
			hashCode += this.getServer().hashCode();
		}
		return hashCode;
	}

	public IdokorroServer getServer() {
		return server;
	}

	public void setServer(IdokorroServer server) {
		this.server = server;
	}

	public Set<IdokorroLogEntry> getLogs() {
		return logs;
	}

	public void setLogs(Set<IdokorroLogEntry> logs) {
		this.logs = logs;
	}

}
