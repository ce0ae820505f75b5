/*
 * Message-flow average for one hour value, tagged with the mail server it belongs to.
 */
package de.cyranix.materials.mail;

import de.cyranix.materials.MessageFlowAverage;

public class MailServerMessageFlowAverage extends MessageFlowAverage {

	private Long mailServerId;
	
	public MailServerMessageFlowAverage(int hourTime, Long mailServerId, long runtimeSeconds, long runtimeCount){
		// The hour, runtime seconds and runtime count go to the base class; only the server id is
		// stored here.
		super(hourTime, runtimeSeconds, runtimeCount);
		this.mailServerId = mailServerId;
	}
	
	/**
	 * @return the mailServerId
	 */
	public Long getMailServerId() {
		return mailServerId;
	}

	/**
	 * @param mailServerId the mailServerId to set
	 */
	public void setMailServerId(Long mailServerId) {
		this.mailServerId = mailServerId;
	}
	
}
