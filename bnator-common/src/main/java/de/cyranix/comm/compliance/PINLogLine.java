/*
 * Holds one parsed entry of a PIN message log as a mutable, serializable bean; every field but the
 * inherited time starts at null or zero and is filled through setters. The log time goes to
 * LogLine through the constructor, and since toString is not overridden a line prints only that
 * time.
 */
package de.cyranix.comm.compliance;

import de.cyranix.logs.LogLine;
import java.util.Date;

/**
 * One line of the BES PIN message log: an "Add" or "Update" command for the message with the uid.
 */
public class PINLogLine extends LogLine {

	private static final long serialVersionUID = 1L;

	/**
	 * A numeric id kept apart from uid; it stays 0 until setId is called.
	 */
	private long id;
	private String uid;
	private String command;
	private String typeOfMessage;
	private String from;
	private String to;
	private String cc;
	private String bcc;
	private String subject;
	private String body;
	/**
	 * Separate from the inherited time given to the constructor; the setter stores the caller's
	 * Date instance itself, so later changes to that Date show through this line.
	 */
	private Date sendReceiveDate;
	private String overallMessageStatus;

	public PINLogLine(Date time) {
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

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getSendReceiveDate() {
		return sendReceiveDate;
	}

	public void setSendReceiveDate(Date sendReceiveDate) {
		this.sendReceiveDate = sendReceiveDate;
	}

	public String getOverallMessageStatus() {
		return overallMessageStatus;
	}

	public void setOverallMessageStatus(String overallMessageStatus) {
		this.overallMessageStatus = overallMessageStatus;
	}
}
