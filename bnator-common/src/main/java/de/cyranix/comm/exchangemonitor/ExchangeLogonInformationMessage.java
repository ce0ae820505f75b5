/*
 * Bean carrying two strings, filled in through setters after the no-argument constructor; each
 * stays null until its own setter is called.
 */
package de.cyranix.comm.exchangemonitor;

import de.cyranix.comm.Message;

public class ExchangeLogonInformationMessage extends Message {
	
	private static final long serialVersionUID = -2296474997817216671L;
	
	private String mailboxLegacyDN;
	private String clientVersion;
	
	public String getMailboxLegacyDN() {
		return mailboxLegacyDN;
	}
	public void setMailboxLegacyDN(String mailboxLegacyDN) {
		this.mailboxLegacyDN = mailboxLegacyDN;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}		
}
