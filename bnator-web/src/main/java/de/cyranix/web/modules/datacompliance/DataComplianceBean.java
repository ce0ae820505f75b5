package de.cyranix.web.modules.datacompliance;

import de.cyranix.materials.bes.BESPINLogEntry;
import de.cyranix.materials.bes.BESPhoneLogEntry;
import de.cyranix.materials.bes.BESSMSLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;

import java.util.List;

public class DataComplianceBean {

	private List<String> 			complianceBlacklist;
	
	private BESUserDBBean			besUser;
	
	private List<BESPhoneLogEntry>	phoneLogEntries;
	private List<BESSMSLogEntry>	smsLogEntries;
	private List<BESPINLogEntry>	pinLogEntries;

	
	public List<String> getComplianceBlacklist() {
		return complianceBlacklist;
	}

	public void setComplianceBlacklist(List<String> complianceBlacklist) {
		this.complianceBlacklist = complianceBlacklist;
	}

	public BESUserDBBean getBESUser() {
		return besUser;
	}

	public void setBESUser(BESUserDBBean besUser) {
		this.besUser = besUser;
	}

	public List<BESPhoneLogEntry> getPhoneLogEntries() {
		return phoneLogEntries;
	}

	public void setPhoneLogEntries(List<BESPhoneLogEntry> phoneLogEntries) {
		this.phoneLogEntries = phoneLogEntries;
	}

	public List<BESSMSLogEntry> getSmsLogEntries() {
		return smsLogEntries;
	}

	public void setSmsLogEntries(List<BESSMSLogEntry> smsLogEntries) {
		this.smsLogEntries = smsLogEntries;
	}

	public List<BESPINLogEntry> getPinLogEntries() {
		return pinLogEntries;
	}

	public void setPinLogEntries(List<BESPINLogEntry> pinLogEntries) {
		this.pinLogEntries = pinLogEntries;
	}
}
