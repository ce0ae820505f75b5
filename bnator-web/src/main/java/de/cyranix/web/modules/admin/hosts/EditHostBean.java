/*
 * Holds the data for one host edit page as plain properties: the host, the servers of each kind
 * linked to it, its harddisks and services, option lists such as Exchange server types and all BES
 * servers, and four maps that tie Domino servers to their tasks and replication monitorings, and
 * tie monitorings to their targets and candidate servers. Every getter returns the stored
 * reference itself, so a caller that changes a returned list, array or map changes the bean's
 * state. isShowSNMP is the only value worked out from other fields.
 */
package de.cyranix.web.modules.admin.hosts;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.domino.DominoReplicationMonitoring;
import de.cyranix.materials.domino.DominoReplicationTarget;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.drarivel.bnator.materials.host.Harddisk;
import de.drarivel.bnator.materials.host.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditHostBean {
	private String activeTab;

	private HostDBBean host;

	/**
	 * BES database servers are held twice, as this array and as the besDatabases list; each has
	 * its own setter and nothing here keeps the two in step.
	 */
	private BESSqlServerDBBean[] databaseServers;

	/**
	 * This array is separate from the allBESServers list, and isShowSNMP reads only this array.
	 */
	private BESServerDBBean[] besServers;

	private ExchangeServer[] exchangeServers;

	private List<DominoServer> dominoServers;

	private List<IdokorroServer> idokorroServers;

	/**
	 * These two server kinds are plain flags, not collections of servers like the others.
	 */
	private boolean lcsServers;

	private boolean paperIQServers;

	private List<IQSuiteServer> iqSuiteServers;

	private List<Harddisk> harddisks;

	private Service[] services;

	/**
	 * The four Domino maps start as empty HashMaps, so their getters return a usable map until a
	 * setter replaces it; passing null to a setter makes the getter return null.
	 */
	private Map<DominoServer, Set<DominoTask>> dominoProcesses = new HashMap<DominoServer, Set<DominoTask>>();

	private Map<DominoServer, Set<DominoReplicationMonitoring>> dominoReplicationMonitorings = new HashMap<DominoServer, Set<DominoReplicationMonitoring>>();

	/**
	 * Keyed by monitoring, not by server, so a lookup needs a monitoring object equal (by equals
	 * and hashCode) to one taken from the dominoReplicationMonitorings sets.
	 */
	private Map<DominoReplicationMonitoring, Set<DominoReplicationTarget>> dominoReplicationTargets = new HashMap<DominoReplicationMonitoring, Set<DominoReplicationTarget>>();

	private Map<DominoReplicationMonitoring, Set<DominoServer>> availReplicationMonitoringServers = new HashMap<DominoReplicationMonitoring, Set<DominoServer>>();

	private ExchangeServer.Type[] exchangeServerTypes;

	private List<BESServerDBBean> allBESServers;

	private List<BESSqlServerDBBean> besDatabases;

	private String[] otherIPs;

	private Map<Long, HostDBBean> hosts;

	public String getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(String activeTab) {
		this.activeTab = activeTab;
	}

	public HostDBBean getHost() {
		return host;
	}

	public void setHost(HostDBBean h) {
		host = h;
	}

	public String[] getOtherIPs() {
		return otherIPs;
	}

	public void setOtherIPs(String[] otherIPs) {
		this.otherIPs = otherIPs;
	}

	/**
	 * True when there is at least one BES server or at least one Domino server; a null array or
	 * list counts as empty, so if both are null the result is false. Only these two kinds decide
	 * it: a host that has only Exchange servers, for example, gives false.
	 */
	public boolean isShowSNMP() {
		return (besServers != null && besServers.length > 0)
				|| (dominoServers != null && dominoServers.size() > 0);
	}

	public Service[] getServices() {
		return services;
	}

	public void setServices(Service[] services) {
		this.services = services;
	}

	public List<Harddisk> getHarddisks() {
		return harddisks;
	}

	public void setHarddisks(List<Harddisk> harddisks) {
		this.harddisks = harddisks;
	}

	public BESSqlServerDBBean[] getDatabaseServers() {
		return databaseServers;
	}

	public void setDatabaseServers(BESSqlServerDBBean[] databaseServers) {
		this.databaseServers = databaseServers;
	}

	public BESServerDBBean[] getBesServers() {
		return besServers;
	}

	public void setBesServers(BESServerDBBean[] besServers) {
		this.besServers = besServers;
	}

	public List<DominoServer> getDominoServers() {
		return dominoServers;
	}

	public void setDominoServers(List<DominoServer> dominoServers) {
		this.dominoServers = dominoServers;
	}

	public ExchangeServer[] getExchangeServers() {
		return exchangeServers;
	}

	public void setExchangeServers(ExchangeServer[] exchangeServers) {
		this.exchangeServers = exchangeServers;
	}

	public List<IdokorroServer> getIdokorroServers() {
		return idokorroServers;
	}

	public void setIdokorroServers(List<IdokorroServer> idokorroServers) {
		this.idokorroServers = idokorroServers;
	}

	public boolean isLcsServers() {
		return lcsServers;
	}

	public void setLcsServers(boolean lcsServers) {
		this.lcsServers = lcsServers;
	}

	public boolean isPaperIQServers() {
		return paperIQServers;
	}

	public void setPaperIQServers(boolean paperIQServers) {
		this.paperIQServers = paperIQServers;
	}

	/**
	 * Under the JavaBeans rule that keeps a name whose first two letters are capitals, the
	 * property is named IQSuiteServers, so property lookups must use that spelling.
	 */
	public List<IQSuiteServer> getIQSuiteServers() {
		return iqSuiteServers;
	}

	public void setIQSuiteServers(List<IQSuiteServer> is) {
		this.iqSuiteServers = is;
	}

	public Map<DominoServer, Set<DominoTask>> getDominoProcesses() {
		return dominoProcesses;
	}

	public void setDominoProcesses(Map<DominoServer, Set<DominoTask>> dominoProcesses) {
		this.dominoProcesses = dominoProcesses;
	}

	public Map<DominoReplicationMonitoring, Set<DominoServer>> getAvailReplicationMonitoringServers() {
		return availReplicationMonitoringServers;
	}

	public void setAvailReplicationMonitoringServers(Map<DominoReplicationMonitoring, Set<DominoServer>> availReplicationMonitoringServers) {
		this.availReplicationMonitoringServers = availReplicationMonitoringServers;
	}

	public Map<DominoServer, Set<DominoReplicationMonitoring>> getDominoReplicationMonitorings() {
		return dominoReplicationMonitorings;
	}

	public void setDominoReplicationMonitorings(Map<DominoServer, Set<DominoReplicationMonitoring>> dominoReplicationMonitorings) {
		this.dominoReplicationMonitorings = dominoReplicationMonitorings;
	}

	public Map<DominoReplicationMonitoring, Set<DominoReplicationTarget>> getDominoReplicationTargets() {
		return dominoReplicationTargets;
	}

	public void setDominoReplicationTargets(Map<DominoReplicationMonitoring, Set<DominoReplicationTarget>> dominoReplicationTargets) {
		this.dominoReplicationTargets = dominoReplicationTargets;
	}

	public ExchangeServer.Type[] getExchangeServerTypes() {
		return exchangeServerTypes;
	}

	public void setExchangeServerTypes(ExchangeServer.Type[] exchangeServerTypes) {
		this.exchangeServerTypes = exchangeServerTypes;
	}

	public List<BESSqlServerDBBean> getBesDatabases() {
		return besDatabases;
	}

	public void setBesDatabases(List<BESSqlServerDBBean> besDatabases) {
		this.besDatabases = besDatabases;
	}

	public Map<Long, HostDBBean> getHosts() {
		return hosts;
	}

	public void setHosts(Map<Long, HostDBBean> hosts) {
		this.hosts = hosts;
	}

	public List<BESServerDBBean> getAllBESServers() {
		return allBESServers;
	}

	public void setAllBESServers(List<BESServerDBBean> servers) {
		allBESServers = servers;
	}
}
