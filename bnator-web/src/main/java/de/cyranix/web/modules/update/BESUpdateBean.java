/*
 * Holds what the update page shows for one BES server: its ids, name, version string and build,
 * plus the bundle and version update records found for it. UpdateServlet fills it through the
 * setters. It switches either status picture from its green default to yellow when an
 * unacknowledged newer update exists.
 */
package de.cyranix.web.modules.update;

import de.cyranix.materials.SoftwareVersionInformation;

public class BESUpdateBean {

	private Long besServerId;
	private Long besSqlServerId;
	
	private Long besHostId;
	
	private String besName;
	private String besVersion;
	private String besBuild;
	
	/**
	 * Record found for the server's exact version, subversion and service pack; stays null when
	 * the lookup finds none.
	 */
	private SoftwareVersionInformation bundleUpdate;
	/**
	 * Stays green.png unless the bundle record holds a higher bundle than the server and is not
	 * acknowledged.
	 */
	private String bundleStatusPic = "green.png";
	
	/**
	 * UpdateServlet sets this only when the record for version and subversion has a higher service
	 * pack than the server; otherwise it stays null.
	 */
	private SoftwareVersionInformation versionUpdate;
	private String versionStatusPic = "green.png";

	public String getBesVersion() {
		return besVersion;
	}

	public void setBesVersion(String besVersion) {
		this.besVersion = besVersion;
	}

	public String getBesName() {
		return besName;
	}

	public void setBesName(String besName) {
		this.besName = besName;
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

	public SoftwareVersionInformation getBundleUpdate() {
		return bundleUpdate;
	}

	public void setBundleUpdate(SoftwareVersionInformation bundleUpdate) {
		this.bundleUpdate = bundleUpdate;
	}

	public SoftwareVersionInformation getVersionUpdate() {
		return versionUpdate;
	}

	public void setVersionUpdate(SoftwareVersionInformation versionUpdate) {
		this.versionUpdate = versionUpdate;
	}

	public String getBundleStatusPic() {
		return bundleStatusPic;
	}

	public void setBundleStatusPic(String bundleStatusPic) {
		this.bundleStatusPic = bundleStatusPic;
	}

	public String getVersionStatusPic() {
		return versionStatusPic;
	}

	public void setVersionStatusPic(String versionStatusPic) {
		this.versionStatusPic = versionStatusPic;
	}

	public Long getBesHostId() {
		return besHostId;
	}

	public void setBesHostId(Long besHostId) {
		this.besHostId = besHostId;
	}

	public String getBesBuild() {
		return besBuild;
	}

	public void setBesBuild(String besBuild) {
		this.besBuild = besBuild;
	}

}
