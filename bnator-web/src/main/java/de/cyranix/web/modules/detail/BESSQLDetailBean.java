/*
 * Holds what the SQL-server host detail page shows. That is the host, the BES servers whose
 * databases it hosts, its SQL-server databases with their versions, and the host, service and
 * hard-disk sections made by the detail creators. BESSQLDetailServlet fills it and hands it to the
 * JSP.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;

public class BESSQLDetailBean {
	/**
	 * Starts as an empty string, so the page has a non-null name even when the host lookup fails.
	 */
	private String hostName = new String();
	/**
	 * Holds the host of each BES server that uses any database on this host. A host running
	 * several such BES servers appears once per server.
	 */
	private HostDBBean[] affectedBesServers;
	private BESSqlServerDBBean[] databases;
	
	private HostDBBean hostDBBean;
	/**
	 * Holds the last non-null version found across the databases, or "" when none has one. The
	 * same applies to msdeVersion.
	 */
	private String dbVersion;
	private String msdeVersion;
	/**
	 * The three detail beans below come from HostDetailCreator, ServicesDetailCreator and
	 * HarddiskDetailCreator.
	 */
	private HostDetailBean hostDetails;
	private ServicesDetailBean servicesDetails;

	private HarddiskDetailBean harddiskDetails;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public HostDBBean[] getAffectedBesServers() {
		return affectedBesServers;
	}

	public void setAffectedBesServers(HostDBBean[] affectedBesServers) {
		this.affectedBesServers = affectedBesServers;
	}

	public BESSqlServerDBBean[] getDatabases() {
		return databases;
	}

	public void setDatabases(BESSqlServerDBBean[] databases) {
		this.databases = databases;
	}

	public HostDBBean getHostDBBean() {
		return hostDBBean;
	}

	public void setHostDBBean(HostDBBean hostDBBean) {
		this.hostDBBean = hostDBBean;
	}

	public ServicesDetailBean getServicesDetails() {
		return servicesDetails;
	}

	public void setServicesDetails(ServicesDetailBean servicesDetails) {
		this.servicesDetails = servicesDetails;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getMsdeVersion() {
		return msdeVersion;
	}

	public void setMsdeVersion(String msdeVersion) {
		this.msdeVersion = msdeVersion;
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
}
