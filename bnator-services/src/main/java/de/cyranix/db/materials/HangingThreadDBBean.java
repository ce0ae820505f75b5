/*
 * Plain holder for one hanging thread row; setters store and getters return each value unchanged,
 * with no checks.
 */
package de.cyranix.db.materials;

import java.util.GregorianCalendar;

/**
 * A hanging thread reported in the log of a BES service (table hangingthreads).
 */
public class HangingThreadDBBean {
	private Long id;
	/**
	 * Both server ids are kept as bare ids; no server objects are loaded here.
	 */
	private Long besServerId;
	private Long besSqlServerId;
	/**
	 * Service, thread and handle are kept as text, so no numeric form or range is checked.
	 */
	private String serviceId;
	private String threadId;
	private String handle;
	/**
	 * An int, so it reads 0 until set, unlike the Long ids, which read null.
	 */
	private int waitCount;
	private String message;
	/**
	 * getInsertTimestamp returns the held calendar itself, not a copy, so changes to it show in
	 * the bean.
	 */
	private GregorianCalendar insertTimestamp;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getBesServerId() {
		return besServerId;
	}
	public void setBesServerId(Long besServerId) {
		this.besServerId = besServerId;
	}
	public Long getBesSqlServerId() {
		return besSqlServerId;
	}
	public void setBesSqlServerId(Long besSqlServerId) {
		this.besSqlServerId = besSqlServerId;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getThreadId() {
		return threadId;
	}
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	public String getHandle() {
		return handle;
	}
	public void setHandle(String handle) {
		this.handle = handle;
	}
	public int getWaitCount() {
		return waitCount;
	}
	public void setWaitCount(int waitCount) {
		this.waitCount = waitCount;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public GregorianCalendar getInsertTimestamp() {
		return insertTimestamp;
	}
	public void setInsertTimestamp(GregorianCalendar insertTimestamp) {
		this.insertTimestamp = insertTimestamp;
	}
}
