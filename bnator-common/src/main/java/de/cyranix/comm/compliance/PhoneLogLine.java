/*
 * Holds one parsed entry of a phone call log as a mutable, serializable bean, with the log time
 * passed to LogLine and every other field filled through setters. The inherited toString prints
 * only that time.
 */
package de.cyranix.comm.compliance;

import de.cyranix.logs.LogLine;
import java.util.Date;

/**
 * One line of the BES phone call log: an "Add" or "Update" command for the call with the uid.
 */
public class PhoneLogLine extends LogLine {

	/**
	 * An explicit serialVersionUID keeps earlier serialized lines readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String uid;
	private String command;
	private String typeOfCall;
	private String name;
	private String phoneNumber;
	/**
	 * Separate from the inherited log time; the setter stores the given Date instance itself
	 * rather than a copy.
	 */
	private Date startDate;
	/**
	 * A plain long with no unit or range check; it stays 0 until set.
	 */
	private long elapsedTime;
	private String memo;

	public PhoneLogLine(Date time) {
		super(time);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getTypeOfCall() {
		return typeOfCall;
	}

	public void setTypeOfCall(String typeOfCall) {
		this.typeOfCall = typeOfCall;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
