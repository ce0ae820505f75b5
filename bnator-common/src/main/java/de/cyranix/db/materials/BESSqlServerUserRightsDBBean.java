/*
 * Holds a user's view, admin and notify flags for one SQL server id. The set is narrower than
 * BESServerUserRightsDBBean, which adds a server id and VIP and EA flags.
 */
package de.cyranix.db.materials;

public class BESSqlServerUserRightsDBBean {

	private Long userId;
	private Long besSqlServerId;

	/**
	 * The explicit false values match the Java default, so nothing is granted until a setter or
	 * the full constructor sets a flag.
	 */
	private boolean allowView = false;
	private boolean allowAdmin = false;
	private boolean allowNotify = false;

	public BESSqlServerUserRightsDBBean() {
	}

	/**
	 * The booleans come in the order view, admin, notify. Each is kept independent, so admin does
	 * not imply view.
	 */
	public BESSqlServerUserRightsDBBean(Long userId, Long besSqlServerId, boolean allowView,
							boolean allowAdmin, boolean allowNotify) {
		this.userId = userId;
		this.besSqlServerId = besSqlServerId;
		this.allowView = allowView;
		this.allowAdmin = allowAdmin;
		this.allowNotify = allowNotify;
	}

	public boolean isAllowAdmin() {
		return allowAdmin;
	}

	/**
	 * Writes only this flag, without validation.
	 */
	public void setAllowAdmin(boolean allowAdminParam) {
		allowAdmin = allowAdminParam;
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
