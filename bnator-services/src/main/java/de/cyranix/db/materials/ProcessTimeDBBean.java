package de.cyranix.db.materials;

import java.util.GregorianCalendar;

/**
 * One timed processor time reading of a named process on a host (table processtime), with the
 * fields of the agent's ProcessTime message.
 */
public class ProcessTimeDBBean {
	private Long id;
	private Long hostId;
	private String processName;
	private long processTime;
	private GregorianCalendar timeStamp;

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
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public long getProcessTime() {
		return processTime;
	}
	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}
	public GregorianCalendar getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(GregorianCalendar timeStamp) {
		this.timeStamp = timeStamp;
	}
}
