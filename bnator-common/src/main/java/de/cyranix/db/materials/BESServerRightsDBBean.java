/*
 * Holds one row of permission flags that links a group id to two server ids under its own row id.
 * Nothing is derived; each value goes in through a setter or the full constructor and comes back
 * unchanged.
 */
package de.cyranix.db.materials;

public class BESServerRightsDBBean {

	/**
	 * The ids are Long wrappers and may be null, while the flags are primitives that can only be
	 * true or false.
	 */
	private Long id;
	private Long besServerId;
	private Long besSqlServerId;
	private Long groupId;
	
	/**
	 * The five flags are independent: setting allowAdmin does not switch on allowView or any other
	 * flag.
	 */
	private boolean allowView;
	private boolean allowAdmin;
	private boolean allowNotify;
	private boolean allowVIP;
	private boolean allowEA;
	
	/**
	 * Leaves all four ids null and all five flags false, ready to be filled through the setters.
	 */
	public BESServerRightsDBBean() {
	}
	
	/**
	 * The arguments follow the field order: id, server id, SQL server id, group id, then view,
	 * admin, notify, VIP, EA. Swapping two booleans or two Longs still compiles, so call sites
	 * must keep this order.
	 */
	public BESServerRightsDBBean(Long id, Long besServerId, Long besSqlServerId, Long groupId, boolean allowView, boolean allowAdmin, boolean allowNotify, boolean allowVIP, boolean allowEA) {
		this.id = id;
		this.besServerId = besServerId;
		this.besSqlServerId = besSqlServerId;
		this.groupId = groupId;
		this.allowView = allowView;
		this.allowAdmin = allowAdmin;
		this.allowNotify = allowNotify;
		this.allowVIP = allowVIP;
		this.allowEA = allowEA;
	}

	public boolean isAllowAdmin() {
		return allowAdmin;
	}

	public void setAllowAdmin(boolean allowAdmin) {
		this.allowAdmin = allowAdmin;
	}

	public boolean isAllowEA() {
		return allowEA;
	}

	public void setAllowEA(boolean allowEA) {
		this.allowEA = allowEA;
	}

	public boolean isAllowNotify() {
		return allowNotify;
	}

	public void setAllowNotify(boolean allowNotify) {
		this.allowNotify = allowNotify;
	}

	public boolean isAllowView() {
		return allowView;
	}

	public void setAllowView(boolean allowView) {
		this.allowView = allowView;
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

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

}
