package de.cyranix.materials.idokorro;

import de.cyranix.materials.bes.BESUserDBBean;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of an Idokorro server's log, tied to the user and managed host it names; the BES user
 * is the one found by the line's PIN and may be null.
 */
public class IdokorroLogEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private IdokorroServer server;

	private IdokorroManagedHost host;

	private IdokorroUser user;

	private BESUserDBBean besUser;

	private Date time;

	private String service;

	private String line;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public IdokorroServer getServer() {
		return server;
	}

	public void setServer(IdokorroServer server) {
		this.server = server;
	}

	public IdokorroManagedHost getHost() {
		return host;
	}

	public void setHost(IdokorroManagedHost host) {
		this.host = host;
	}

	public IdokorroUser getUser() {
		return user;
	}

	public void setUser(IdokorroUser user) {
		this.user = user;
	}

	public BESUserDBBean getBesUser() {
		return besUser;
	}

	public void setBesUser(BESUserDBBean besUser) {
		this.besUser = besUser;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}
}
