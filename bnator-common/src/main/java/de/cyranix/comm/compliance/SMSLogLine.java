/*
 * Holds one parsed entry of an SMS log as a mutable, serializable bean; the log time goes to
 * LogLine through the constructor and all other fields are set afterwards, starting as null or 0.
 * The inherited toString prints only the log time.
 */
package de.cyranix.comm.compliance;

import de.cyranix.logs.LogLine;
import java.util.Date;

/**
 * One line of the BES SMS log: an "Add" or "Update" command for the message with the uid.
 */
public class SMSLogLine extends LogLine {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setId is called; no code here ties it to uid.
	 */
	private long id;
	private String uid;
	private String command;
	private String typeOfMessage;
	private String from;
	private String to;
	/**
	 * The callback number is kept as text, so no format is checked.
	 */
	private String callBackPhoneNumber;
	private String body;
	/**
	 * Named sendReceivedDate, unlike sendReceiveDate in PINLogLine, so code that maps both classes
	 * by property name needs two names; the setter keeps the caller's Date instance.
	 */
	private Date sendReceivedDate;
	private String overallMessageStatus;

	public SMSLogLine(Date time) {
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

	public String getTypeOfMessage() {
		return typeOfMessage;
	}

	public void setTypeOfMessage(String typeOfMessage) {
		this.typeOfMessage = typeOfMessage;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCallBackPhoneNumber() {
		return callBackPhoneNumber;
	}

	public void setCallBackPhoneNumber(String callBackPhoneNumber) {
		this.callBackPhoneNumber = callBackPhoneNumber;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getSendReceivedDate() {
		return sendReceivedDate;
	}

	public void setSendReceivedDate(Date sendReceivedDate) {
		this.sendReceivedDate = sendReceivedDate;
	}

	public String getOverallMessageStatus() {
		return overallMessageStatus;
	}

	public void setOverallMessageStatus(String overallMessageStatus) {
		this.overallMessageStatus = overallMessageStatus;
	}
}
