/*
 * Records one snapshot per server pair and day stamp. It holds the two server ids, version and
 * build strings, two licence counts, a group of strings named after libraries, and one version
 * string per component. Every field is a plain value with a getter and setter; nothing is derived,
 * validated or cross-checked.
 */
package de.cyranix.db.materials;

public class BESSnapshotDBBean {
	
	/**
	 * The three constants have the distinct values 1, 2 and 3, and the static getTYPE_ methods
	 * return them. A new constant needs its own getter to match.
	 */
	public static final int TYPE_EXCHANGE = 1;
	public static final int TYPE_DOMINO = 2;
	public static final int TYPE_GROUPWISE = 3;
	
	/**
	 * The id and both server ids are Long and may be null until set.
	 */
	private Long id;
	
	private Long besServerId;
	
	private Long besSqlServerId;
	
	/**
	 * dayStamp is a free-form String here, unlike the GregorianCalendar in DailyHostStatsDBBean,
	 * and no format is enforced.
	 */
	private String dayStamp;
	
	/**
	 * version and build are separate fields, and nothing combines them.
	 */
	private String version;
	
	/**
	 * build starts as an empty string rather than null, unlike the other strings.
	 */
	private String build = "";
	
	/**
	 * The licence counts are primitives starting at 0, so an unset count reads as 0 rather than
	 * null. The two counts are independent, and no total is computed from them.
	 */
	private long licensesUsed = 0;
	
	private long licensesFree = 0;

	/**
	 * These five strings stay null until set and are returned as stored.
	 */
	private String mdac;
	
	private String msado15dll;
	
	private String cdodll;
	
	private String mapi32dll;
	
	private String emsmdb32dll;
	
	/**
	 * Each component version string stays null until set. The spelling of
	 * databaseConsitencyServiceVersion is shared with its getter and setter, so renaming one means
	 * renaming all three.
	 */
	private String dispatcherVersion;
	
	private String userAdminServiceVersion;
	
	private String attachmentServiceVersion;
	
	private String mdsConnectionServiceVersion;
	
	private String databaseConsitencyServiceVersion;
	
	private String policyServiceVersion;
	
	private String synchronizationServiceVersion;
	
	private String routerVersion;
	
	private String controllerVersion;
	
	private String alertVersion;
	
	private String agentVersion;
	
	/**
	 * Static, so callers can read the type values without an instance.
	 */
	public static int getTYPE_DOMINO() {
		return TYPE_DOMINO;
	}

	public static int getTYPE_EXCHANGE() {
		return TYPE_EXCHANGE;
	}

	public static int getTYPE_GROUPWISE() {
		return TYPE_GROUPWISE;
	}

	public String getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}

	public String getAlertVersion() {
		return alertVersion;
	}

	public void setAlertVersion(String alertVersion) {
		this.alertVersion = alertVersion;
	}

	public String getAttachmentServiceVersion() {
		return attachmentServiceVersion;
	}

	public void setAttachmentServiceVersion(String attachmentServiceVersion) {
		this.attachmentServiceVersion = attachmentServiceVersion;
	}

	public Long getBesServerId() {
		return besServerId;
	}

	public void setBesServerId(Long besServerId) {
		this.besServerId = besServerId;
	}

	public Long getBesSqlServerId() {
		return besSqlServerId;
	}

	public void setBesSqlServerId(Long besSqlServerId) {
		this.besSqlServerId = besSqlServerId;
	}

	public String getBuild() {
		return build;
	}

	/**
	 * Accepts null, which replaces the empty-string default.
	 */
	public void setBuild(String build) {
		this.build = build;
	}

	public String getCdodll() {
		return cdodll;
	}

	public void setCdodll(String cdodll) {
		this.cdodll = cdodll;
	}

	public String getControllerVersion() {
		return controllerVersion;
	}

	public void setControllerVersion(String controllerVersion) {
		this.controllerVersion = controllerVersion;
	}

	public String getDatabaseConsitencyServiceVersion() {
		return databaseConsitencyServiceVersion;
	}

	public void setDatabaseConsitencyServiceVersion(
			String databaseConsitencyServiceVersion) {
		this.databaseConsitencyServiceVersion = databaseConsitencyServiceVersion;
	}

	public String getDispatcherVersion() {
		return dispatcherVersion;
	}

	public void setDispatcherVersion(String dispatcherVersion) {
		this.dispatcherVersion = dispatcherVersion;
	}

	public String getEmsmdb32dll() {
		return emsmdb32dll;
	}

	public void setEmsmdb32dll(String emsmdb32dll) {
		this.emsmdb32dll = emsmdb32dll;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getLicensesFree() {
		return licensesFree;
	}

	/**
	 * Accepts any long, including negatives. setLicensesUsed does not adjust this value.
	 */
	public void setLicensesFree(long licensesFree) {
		this.licensesFree = licensesFree;
	}

	public long getLicensesUsed() {
		return licensesUsed;
	}

	/**
	 * Stored alone; licensesFree is left untouched.
	 */
	public void setLicensesUsed(long licensesUsed) {
		this.licensesUsed = licensesUsed;
	}

	public String getMapi32dll() {
		return mapi32dll;
	}

	public void setMapi32dll(String mapi32dll) {
		this.mapi32dll = mapi32dll;
	}

	public String getMdac() {
		return mdac;
	}

	public void setMdac(String mdac) {
		this.mdac = mdac;
	}

	public String getMdsConnectionServiceVersion() {
		return mdsConnectionServiceVersion;
	}

	public void setMdsConnectionServiceVersion(String mdsConnectionServiceVersion) {
		this.mdsConnectionServiceVersion = mdsConnectionServiceVersion;
	}

	public String getMsado15dll() {
		return msado15dll;
	}

	public void setMsado15dll(String msado15dll) {
		this.msado15dll = msado15dll;
	}

	public String getPolicyServiceVersion() {
		return policyServiceVersion;
	}

	public void setPolicyServiceVersion(String policyServiceVersion) {
		this.policyServiceVersion = policyServiceVersion;
	}

	public String getRouterVersion() {
		return routerVersion;
	}

	public void setRouterVersion(String routerVersion) {
		this.routerVersion = routerVersion;
	}

	public String getSynchronizationServiceVersion() {
		return synchronizationServiceVersion;
	}

	public void setSynchronizationServiceVersion(
			String synchronizationServiceVersion) {
		this.synchronizationServiceVersion = synchronizationServiceVersion;
	}

	public String getUserAdminServiceVersion() {
		return userAdminServiceVersion;
	}

	public void setUserAdminServiceVersion(String userAdminServiceVersion) {
		this.userAdminServiceVersion = userAdminServiceVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDayStamp() {
		return dayStamp;
	}

	/**
	 * Stored as given, with no parsing, so any text is accepted.
	 */
	public void setDayStamp(String dayStamp) {
		this.dayStamp = dayStamp;
	}

}
