/*
 * A mutable data holder for one escalation case about a BES server and the Domino mail servers
 * behind it. It has only plain getters and setters, with no checks or derived values. A caller
 * fills it in and then hands it to DominoEscalationReportGenerator. That generator reads the
 * server name, versions, SRP identifier, user count, SQL server details, recent changes and the
 * Domino server list.
 */
package de.cyranix.web.modules.escalation;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;

import java.util.ArrayList;

public class DominoEscalationBean {
	
	private BESServerDBBean.Id besId;
	private String besName;
	private String email;
	/**
	 * Starts as the empty string rather than null, so getMessage returns "" until a setter
	 * replaces it.
	 */
	private String message = "";
	
	private String srpIdentifier;
	/**
	 * Has no default, so it stays null until set. The report generator iterates this list without
	 * a null check, so it must be set before a report is built. An empty list is accepted and
	 * gives a mail server table with only its title row.
	 */
	private ArrayList<DominoServerInfoBean> dominoServerInfo;
	private String besWindowsVersion;
	private String besVersion;
	/**
	 * The report prints this as a plain decimal number, so 250 appears as "250".
	 */
	private int besUserCount;
	private int besCount;

	/**
	 * The report calls getDbVersion and getMsdeVersion on this object directly, so it must be
	 * non-null when a report is generated.
	 */
	private BESSqlServerDBBean besSqlServer;
	/**
	 * mdacStyle and networkSpeedStyle both default to "" rather than null.
	 */
	private String mdacStyle = "";
	private String networkSpeed;
	private String networkSpeedStyle = "";

	private String additionalSoftware;

	/**
	 * The report leaves out its recent-changes row only when this is exactly ""; any other value,
	 * null included, produces the row.
	 */
	private String recentChanges;

	public String getAdditionalSoftware() {
		return this.additionalSoftware;
	}

	public void setAdditionalSoftware(final String additionalSoftware) {
		this.additionalSoftware = additionalSoftware;
	}

	/**
	 * @return Returns the besCount.
	 */
	public int getBesCount() {
		return this.besCount;
	}

	/**
	 * @param besCount The besCount to set.
	 */
	public void setBesCount(final int besCount) {
		this.besCount = besCount;
	}

	/**
	 * @return Returns the besUserCount.
	 */
	public int getBesUserCount() {
		return this.besUserCount;
	}

	/**
	 * @param besUserCount The besUserCount to set.
	 */
	public void setBesUserCount(final int besUserCount) {
		this.besUserCount = besUserCount;
	}

	/**
	 * @return Returns the besVersion.
	 */
	public String getBesVersion() {
		return this.besVersion;
	}

	/**
	 * @param besVersion The besVersion to set.
	 */
	public void setBesVersion(final String besVersion) {
		this.besVersion = besVersion;
	}

	/**
	 * @return Returns the besWindowsVersion.
	 */
	public String getBesWindowsVersion() {
		return this.besWindowsVersion;
	}

	/**
	 * @param besWindowsVersion The besWindowsVersion to set.
	 */
	public void setBesWindowsVersion(final String besWindowsVersion) {
		this.besWindowsVersion = besWindowsVersion;
	}

	/**
	 * @return Returns the networkSpeed.
	 */
	public String getNetworkSpeed() {
		return this.networkSpeed;
	}

	/**
	 * @param networkSpeed The networkSpeed to set.
	 */
	public void setNetworkSpeed(final String networkSpeed) {
		this.networkSpeed = networkSpeed;
	}

	/**
	 * @return Returns the recentChanges.
	 */
	public String getRecentChanges() {
		return this.recentChanges;
	}

	/**
	 * @param recentChanges The recentChanges to set.
	 */
	public void setRecentChanges(final String recentChanges) {
		this.recentChanges = recentChanges;
	}

	public String getSrpIdentifier() {
		return this.srpIdentifier;
	}

	public void setSrpIdentifier(final String srpIdentifier) {
		this.srpIdentifier = srpIdentifier;
	}

	public String getBesName() {
		return this.besName;
	}

	public void setBesName(final String besName) {
		this.besName = besName;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public BESServerDBBean.Id getBesId() {
		return this.besId;
	}

	public void setBesId(final BESServerDBBean.Id besId) {
		this.besId = besId;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this bean.
	 */
	public ArrayList<DominoServerInfoBean> getDominoServerInfo() {
		return this.dominoServerInfo;
	}

	public void setDominoServerInfo(final ArrayList<DominoServerInfoBean> dominoServerInfo) {
		this.dominoServerInfo = dominoServerInfo;
	}

	public String getMdacStyle() {
		return this.mdacStyle;
	}

	public void setMdacStyle(final String mdacStyle) {
		this.mdacStyle = mdacStyle;
	}

	public String getNetworkSpeedStyle() {
		return this.networkSpeedStyle;
	}

	public void setNetworkSpeedStyle(final String networkSpeedStyle) {
		this.networkSpeedStyle = networkSpeedStyle;
	}

	public BESSqlServerDBBean getBesSqlServer() {
		return this.besSqlServer;
	}

	public void setBesSqlServer(final BESSqlServerDBBean besSqlServer) {
		this.besSqlServer = besSqlServer;
	}


}
