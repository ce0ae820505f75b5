/*
 * Holds one maintenance time window for the form: the host it belongs to, how it repeats, start
 * and end times as text, and day, month and year parts, with no logic beyond getters and setters.
 */
package de.cyranix.web.modules.admin;

public class MaintenanceTimeBean {

	/**
	 * Long rather than long, so it can be null when no host is set, while the other numbers
	 * default to 0.
	 */
	private Long hostId;
	private int repeatType;
	/**
	 * Start and end are kept as unparsed Strings, so their format is not checked here.
	 */
	private String starttime;
	private String endtime;
	private long dayOfWeek;
	private long dayOfMonth;
	private long month;
	private long year;
	
	public Long getHostId() {
		return hostId;
	}
	public void setHostId(Long hostId) {
		this.hostId = hostId;
	}
	public long getDayOfMonth() {
		return dayOfMonth;
	}
	public void setDayOfMonth(long dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public long getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(long dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public long getMonth() {
		return month;
	}
	public void setMonth(long month) {
		this.month = month;
	}
	public int getRepeatType() {
		return repeatType;
	}
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public long getYear() {
		return year;
	}
	public void setYear(long year) {
		this.year = year;
	}
	
}
