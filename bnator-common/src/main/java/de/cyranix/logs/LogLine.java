package de.cyranix.logs;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of a log, with the time it was written.
 */
public class LogLine implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date time;

	public LogLine(Date time) {
		this.time = time;
	}

	public Date getTime() {
		return time;
	}

	@Override
	public String toString() {
		return String.valueOf(time);
	}
}
