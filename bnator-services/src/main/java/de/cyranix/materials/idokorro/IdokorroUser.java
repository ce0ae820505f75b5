/*
 * A user account on an IdokorroServer with a long id, a username and its own log entries. Here an
 * id of 0 stands for an unsaved user. The equals and hashCode methods let a saved user match an
 * unsaved user with the same username and server.
 */
package de.cyranix.materials.idokorro;

import java.io.Serializable;
import java.util.Set;

public class IdokorroUser implements Serializable {
	
	private static final long serialVersionUID = 8890703446627728562L;

	private long id;
	
	private IdokorroServer server;
	
	private String username;
	
	private Set<IdokorroLogEntry> logs;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Throws NullPointerException while no server is set.
	 */
	public Integer getServerId() {
		return server.getId();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Leaves out the server, so two users on different servers can print alike.
	 */
	public String toString() {
		return "IdokorroUser[id: " + id + ", username: " + username + "]";
	}
	
	/**
	 * When both ids are nonzero, only the ids decide. Otherwise username and server must each
	 * match, with null matching only null. For example, a user with id 3 equals a user with id 0
	 * when both have username "x" and the same server.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof IdokorroUser)) {
			return false;
		}
		IdokorroUser user = (IdokorroUser) obj;
		if (this.getId() != 0 && user.getId() != 0) {
			return this.getId() == user.getId();
		}
		// The XOR is true when exactly one username is null, and that case is never equal.
		if ((this.getUsername() != null) ^ (user.getUsername() != null)) {
			return false;
		} else if (this.getUsername() != null
				&& !this.getUsername().equals(user.getUsername())) {
			return false;
		}
		if ((this.getServer() == null) ^ (user.getServer() == null)) {
			return false;
		} else if (this.getServer() != null
				&& !this.getServer().equals(user.getServer())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sums the username and server hashes, which a saved user and an unsaved one that equals it
	 * share; the id is left out.
	 */
	public int hashCode() {
		int hashCode = 0;
		if (this.getUsername() != null) {
			hashCode += this.getUsername().hashCode();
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
