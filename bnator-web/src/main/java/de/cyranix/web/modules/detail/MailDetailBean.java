/*
 * Holds what a mail server detail page shows: the host record and the generic MailServer record.
 * It also holds type-specific ExchangeServer or DominoMailServer data, storage groups, the
 * affected BES hosts, a state picture, Domino task data and the three host sections shared with
 * the other detail beans. The class sets no field itself, so each field stays null until a caller
 * sets it. Setters store the given array and object references and getters return the same
 * references.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.StorageGroup;
import de.cyranix.web.tags.DominoTasks;

public class MailDetailBean {
	private HostDBBean hostDBBean;
	private MailServer mailServerDBBean;
	private ExchangeServer exchangeBean;
	private DominoMailServer dominoBean;
	/**
	 * The hosts of BES servers linked to this mail server, kept as an array as given.
	 */
	private HostDBBean[] affectedBesServers;
	private StorageGroup[] storagegroups;
	/**
	 * A plain string kept alongside both typed fields. Nothing in this class ties it to whether
	 * exchangeBean or dominoBean is set, so callers must keep them consistent.
	 */
	private String mailServerType;
	private String statePic;
	private HostDetailBean hostDetails;
	private ServicesDetailBean servicesDetails;
	private HarddiskDetailBean harddiskDetails;
	/**
	 * Holds the DominoTasks object from the web tags package, set by whoever builds the bean.
	 */
	private DominoTasks dominoTasks;

	public HostDBBean getHostDBBean() {
		return hostDBBean;
	}

	public void setHostDBBean(HostDBBean hostDBBean) {
		this.hostDBBean = hostDBBean;
	}

	public HostDBBean[] getAffectedBesServers() {
		return affectedBesServers;
	}

	public void setAffectedBesServers(HostDBBean[] affectedBesServers) {
		this.affectedBesServers = affectedBesServers;
	}

	public ExchangeServer getExchangeBean() {
		return exchangeBean;
	}

	public void setExchangeBean(ExchangeServer exchangeBean) {
		this.exchangeBean = exchangeBean;
	}

	public StorageGroup[] getStoragegroups() {
		return storagegroups;
	}

	public void setStoragegroups(StorageGroup[] storagegroups) {
		this.storagegroups = storagegroups;
	}

	public DominoMailServer getDominoBean() {
		return dominoBean;
	}

	public void setDominoBean(DominoMailServer dominoBean) {
		this.dominoBean = dominoBean;
	}

	public String getMailServerType() {
		return mailServerType;
	}

	public void setMailServerType(String mailServerType) {
		this.mailServerType = mailServerType;
	}

	public ServicesDetailBean getServicesDetails() {
		return servicesDetails;
	}

	public void setServicesDetails(ServicesDetailBean servicesDetails) {
		this.servicesDetails = servicesDetails;
	}

	public HarddiskDetailBean getHarddiskDetails() {
		return harddiskDetails;
	}

	public void setHarddiskDetails(HarddiskDetailBean harddiskDetails) {
		this.harddiskDetails = harddiskDetails;
	}

	public HostDetailBean getHostDetails() {
		return hostDetails;
	}

	public void setHostDetails(HostDetailBean hostDetails) {
		this.hostDetails = hostDetails;
	}

	public String getStatePic() {
		return statePic;
	}

	public void setStatePic(String statePic) {
		this.statePic = statePic;
	}

	public MailServer getMailServerDBBean() {
		return mailServerDBBean;
	}

	public void setMailServerDBBean(MailServer mailServerDBBean) {
		this.mailServerDBBean = mailServerDBBean;
	}

	public DominoTasks getDominoTasks() {
		return dominoTasks;
	}

	public void setDominoTasks(DominoTasks dominoTasks) {
		this.dominoTasks = dominoTasks;
	}

}
