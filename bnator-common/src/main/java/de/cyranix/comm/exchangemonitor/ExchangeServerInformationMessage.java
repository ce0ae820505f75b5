/*
 * Bean with three strings set after construction; toString appends all three, labelled, to the
 * superclass's text.
 */
package de.cyranix.comm.exchangemonitor;

import de.cyranix.comm.Message;

public class ExchangeServerInformationMessage extends Message {

	private static final long serialVersionUID = -7003303746186346787L;
	
	private String exchangeVersion;
	private String administrativeGroup;
	private String fqdn;
	
	public void setExchangeVersion(String exchangeVersion) {
		this.exchangeVersion = exchangeVersion;
	}
	
	public void setAdministrativeGroup(String administrativeGroup) {
		this.administrativeGroup = administrativeGroup;
	}
	
	public void setFqdn(String fqdn) {
		this.fqdn = fqdn;
	}

	public String getExchangeVersion() {
		return exchangeVersion;
	}
	
	public String getAdministrativeGroup() {
		return administrativeGroup;
	}
	
	public String getFqdn() {
		return fqdn;
	}
	
	@Override
	public String toString() {
		// Unset fields print as null; a fresh object yields the superclass text followed by ",
		// exchangeVersion = null, administrativeGroup = null, fqdn = null".
		return super.toString() + ", " + 
			"exchangeVersion = " + exchangeVersion + ", " +
			"administrativeGroup = " + administrativeGroup + ", " +
			"fqdn = " + fqdn;
	}
}
