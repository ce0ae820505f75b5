/*
 * Holds one log line as a timestamp plus five text fields. The timestamp is handed to the LogLine
 * superclass; the rest are kept here and exposed only through getters, with no setters.
 */
package de.cyranix.comm.idokorro;

import de.cyranix.logs.LogLine;

import java.io.Serializable;
import java.util.Date;

public class IdokorroLogLine extends LogLine implements Serializable {

	private static final long serialVersionUID = 8294671414690958891L;

	private String service;
	private String user;
	private String pin;
	private String host;
	private String line;

	/**
	 * All values are stored as given, and none is checked for null.
	 */
	public IdokorroLogLine(Date time, String service, String user, String pin,
			String host, String line) {
		super(time);
		this.service = service;
		this.user = user;
		this.pin = pin;
		this.host = host;
		this.line = line;
	}

	public String getHost() {
		return host;
	}

	public String getUser() {
		return user;
	}

	public String getLine() {
		return line;
	}

	public String getService() {
		return service;
	}

	/**
	 * Joins time, service, user, host and line as "key: value" pairs. The pin is not part of this
	 * text and is reachable only through getPin.
	 */
	@Override
	public String toString() {
		return "time: " + getTime() + ", " + "service: " + service + ", " + "user: "
				+ user + ", " + "host: " + host + ", " + "line: " + line;
	}

	public String getPin() {
		return pin;
	}
}
