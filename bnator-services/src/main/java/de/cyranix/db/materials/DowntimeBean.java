package de.cyranix.db.materials;

import java.util.GregorianCalendar;

/**
 * One downtime of a host (table downtime). The end stays null while the host is still down.
 */
public class DowntimeBean {
	private Long id;
	private Long hostId;
	private GregorianCalendar start;
	private GregorianCalendar end;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getHostId() {
		return hostId;
	}
	public void setHostId(Long hostId) {
		this.hostId = hostId;
	}
	public GregorianCalendar getStart() {
		return start;
	}
	public void setStart(GregorianCalendar start) {
		this.start = start;
	}
	public GregorianCalendar getEnd() {
		return end;
	}
	public void setEnd(GregorianCalendar end) {
		this.end = end;
	}
}
