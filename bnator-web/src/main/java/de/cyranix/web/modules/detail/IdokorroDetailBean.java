/*
 * Holds what the Idokorro detail page shows for one server: the host record, the server, and the
 * host, services and harddisk sections built by the shared creators. It also carries server facts
 * and one page of users, managed hosts or log entries. IdokorroDetailServlet fills it through
 * setters and puts it on the request. Only the list for the chosen sub-view gets set, so the other
 * list fields keep their default null. logs starts as an empty list and grows through addLog.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.idokorro.IdokorroUser;

import java.util.LinkedList;
import java.util.List;

public class IdokorroDetailBean {
	private HostDBBean hostDBBean;
	private IdokorroServer server;

	private HostDetailBean hostDetails;
	private ServicesDetailBean servicesDetails;
	private HarddiskDetailBean harddiskDetails;

	private String serial;
	private String version;
	private int licensedHosts;
	/**
	 * userCount and managedHostCount are totals for the whole server, taken from separate count
	 * queries, not the size of the page held in users or managedHosts.
	 */
	private long userCount;
	private long managedHostCount;
	private List<IdokorroUser> users;
	private List<IdokorroManagedHost> managedHosts;

	/**
	 * Pairs a log entry with the BES user record resolved for it. besuser is null when the entry
	 * has no user reference or the lookup failed, so readers must allow for null. As an inner
	 * class it can only be created with an enclosing bean, which addLog supplies.
	 */
	public class IdokorroLogEntryData {
		private IdokorroLogEntry log;
		private BESUserDBBean besuser;

		public IdokorroLogEntryData(IdokorroLogEntry log, BESUserDBBean besuser) {
			this.log = log;
			this.besuser = besuser;
		}

		public BESUserDBBean getBesuser() {
			return besuser;
		}

		public IdokorroLogEntry getLog() {
			return log;
		}
	}

	/**
	 * showNext is true when the last query returned a full page, meaning more rows may follow.
	 */
	public boolean isShowNext() {
		return showNext;
	}

	public void setShowNext(boolean showNext) {
		this.showNext = showNext;
	}

	/**
	 * showPrev is true whenever start is above zero.
	 */
	public boolean isShowPrev() {
		return showPrev;
	}

	public void setShowPrev(boolean showPrev) {
		this.showPrev = showPrev;
	}

	/**
	 * Log rows keep the order in which addLog was called, which is the order the service returned
	 * them.
	 */
	private List<IdokorroLogEntryData> logs = new LinkedList<IdokorroLogEntryData>();

	/**
	 * pageSize is the number of rows per page and start is the zero-based offset of the first row
	 * shown. Both are passed to the list queries.
	 */
	private int pageSize;
	private int start;
	private boolean showNext;
	private boolean showPrev;

	public ServicesDetailBean getServicesDetails() {
		return servicesDetails;
	}

	public void setServicesDetails(ServicesDetailBean servicesDetails) {
		this.servicesDetails = servicesDetails;
	}

	public HostDBBean getHostDBBean() {
		return hostDBBean;
	}

	public void setHostDBBean(HostDBBean hostDBBean) {
		this.hostDBBean = hostDBBean;
	}

	public HarddiskDetailBean getHarddiskDetails() {
		return harddiskDetails;
	}

	public void setHarddiskDetails(HarddiskDetailBean harddiskDetails) {
		this.harddiskDetails = harddiskDetails;
	}

	public long getUserCount() {
		return userCount;
	}

	public void setUserCount(long userCount) {
		this.userCount = userCount;
	}

	public long getManagedHostCount() {
		return managedHostCount;
	}

	public void setManagedHostCount(long managedHostCount) {
		this.managedHostCount = managedHostCount;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public List<IdokorroUser> getUsers() {
		return users;
	}

	public void setUsers(List<IdokorroUser> users) {
		this.users = users;
	}

	public List<IdokorroManagedHost> getManagedHosts() {
		return managedHosts;
	}

	public void setManagedHosts(List<IdokorroManagedHost> managedHosts) {
		this.managedHosts = managedHosts;
	}

	public List<IdokorroLogEntryData> getLogs() {
		return logs;
	}

	/**
	 * Wraps the entry and its user together so the page can read both from one row.
	 */
	public void addLog(IdokorroLogEntry log, BESUserDBBean besuser) {
		this.logs.add(new IdokorroLogEntryData(log, besuser));
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getLicensedHosts() {
		return licensedHosts;
	}

	public void setLicensedHosts(int licensedHosts) {
		this.licensedHosts = licensedHosts;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public HostDetailBean getHostDetails() {
		return hostDetails;
	}

	public void setHostDetails(HostDetailBean hostDetails) {
		this.hostDetails = hostDetails;
	}

	public IdokorroServer getServer() {
		return server;
	}

	public void setServer(IdokorroServer server) {
		this.server = server;
	}

}
