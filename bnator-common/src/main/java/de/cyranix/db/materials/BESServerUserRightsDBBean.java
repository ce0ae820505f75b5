/*
 * Holds the same five permission flags as BESServerRightsDBBean, keyed by a user id and two server
 * ids instead of a row id and a group id. Every value is set and returned unchanged.
 */
package de.cyranix.db.materials;

public class BESServerUserRightsDBBean {

	/**
	 * The Long ids may be null; the no-argument constructor leaves all three that way.
	 */
	private Long userId;
	private Long besServerId;
	private Long besSqlServerId;

	/**
	 * The explicit false initialisers match the Java default. An instance made with the empty
	 * constructor therefore grants nothing until a setter runs.
	 */
	private boolean allowView = false;
	private boolean allowAdmin = false;
	private boolean allowNotify = false;
	private boolean allowVIP = false;
	private boolean allowEA = false;

	public BESServerUserRightsDBBean() {
	}

	/**
	 * The booleans come in the order view, admin, notify, VIP, EA, the same as in
	 * BESServerRightsDBBean. Mixing up two adjacent flags compiles without warning.
	 */
	public BESServerUserRightsDBBean(Long userId, Long besServerId, Long besSqlServerId, boolean allowView,
							boolean allowAdmin, boolean allowNotify, boolean allowVIP, boolean allowEA) {
		this.userId = userId;
		this.besServerId = besServerId;
		this.besSqlServerId = besSqlServerId;
		this.allowView = allowView;
		this.allowAdmin = allowAdmin;
		this.allowNotify = allowNotify;
		this.allowVIP = allowVIP;
		this.allowEA = allowEA;
	}

	public boolean isAllowAdmin() {
		return allowAdmin;
	}

	/**
	 * Each setter writes only its own flag, with no check and no effect on the other four.
	 */
	public void setAllowAdmin(boolean allowAdminParam) {
		allowAdmin = allowAdminParam;
	}

	public boolean isAllowEA() {
		return allowEA;
	}

	public void setAllowEA(boolean allowEAParam) {
		allowEA = allowEAParam;
	}

	public boolean isAllowNotify() {
		return allowNotify;
	}

	public void setAllowNotify(boolean allowNotifyParam) {
		allowNotify = allowNotifyParam;
	}

	public boolean isAllowView() {
		return allowView;
	}

	public void setAllowView(boolean allowViewParam) {
		allowView = allowViewParam;
	}

	public boolean isAllowVIP() {
		return allowVIP;
	}

	public void setAllowVIP(boolean allowVIP) {
		this.allowVIP = allowVIP;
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

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

}
