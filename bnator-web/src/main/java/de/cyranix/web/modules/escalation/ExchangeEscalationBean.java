/*
 * Holds the details gathered for an escalation as a plain mutable bean with no logic: identifiers
 * and version strings for a server, versions of several DLLs and services, a list of Exchange
 * server entries, and the text a user enters. Each private field has its own getter and setter
 * pair, so callers can fill them in any order and read them back later. Nothing validates,
 * converts or derives values. Unset fields stay null, except three strings that start empty and
 * the user count, which starts at zero.
 */
package de.cyranix.web.modules.escalation;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;

import java.util.ArrayList;

public class ExchangeEscalationBean {
	// BES infos
	private BESServerDBBean.Id besId;
	private BESSqlServerDBBean besSqlServer;
	private String srpIdentifier;
	private int besUserCount;
	/**
	 * Starts as an empty string, so reading it before any set gives "" rather than null, unlike
	 * the other text fields in this group.
	 */
	private String recentChanges = "";
	
	//Infos about bes server and excahge servers
	private String besName;
	private String besWindowsVersion;
	private String besVersion;
	/**
	 * Has no initial value, so it is null until setExchangeServerInfo is called, and callers that
	 * loop over it must handle that case.
	 */
	private ArrayList<ExchangeServerInfoBean> exchangeServerInfo;
	
	//Dll versions
	private String cdoDll;
	private String mapi32Dll;
	private String mdacVersion;
	private String msado15Dll;
	private String emsmdb32Dll;
	
	//BESAdmin Service versions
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
	
	
	//User interaction
	private String message = "";
	/**
	 * Unlike message and emailStyle beside it, this field has no default and reads as null until
	 * it is set.
	 */
	private String email;
	private String emailStyle = "";
	
	public int getBesUserCount() {
		return besUserCount;
	}
	/**
	 * Stores the value as given, with no range check, so zero or negative counts are kept
	 * unchanged.
	 */
	public void setBesUserCount(int besUserCount) {
		this.besUserCount = besUserCount;
	}
	 
	public String getBesVersion() {
		return besVersion;
	}
	public void setBesVersion(String besVersion) {
		this.besVersion = besVersion;
	}
	public String getBesWindowsVersion() {
		return besWindowsVersion;
	}
	public void setBesWindowsVersion(String besWindowsVersion) {
		this.besWindowsVersion = besWindowsVersion;
	}
	public String getMdacVersion() {
		return mdacVersion;
	}
	public void setMdacVersion(String mdacVersion) {
		this.mdacVersion = mdacVersion;
	}
	public String getSrpIdentifier() {
		return srpIdentifier;
	}
	public void setSrpIdentifier(String srpIdentifier) {
		this.srpIdentifier = srpIdentifier;
	}
	public String getRecentChanges() {
		return recentChanges;
	}
	public void setRecentChanges(String recentChanges) {
		this.recentChanges = recentChanges;
	}
	public BESServerDBBean.Id getBesId() {
		return besId;
	}
	public void setBesId(BESServerDBBean.Id besId) {
		this.besId = besId;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through the result
	 * changes this bean and the list originally passed to the setter.
	 */
	public ArrayList<ExchangeServerInfoBean> getExchangeServerInfo() {
		return exchangeServerInfo;
	}
	/**
	 * Keeps the caller's list reference as is, with no copy or null check, so a later change to
	 * that list shows through the getter, and null is returned unchanged.
	 */
	public void setExchangeServerInfo(ArrayList<ExchangeServerInfoBean> exchangeServerInfo) {
		this.exchangeServerInfo = exchangeServerInfo;
	}
	public String getBesName() {
		return besName;
	}
	public void setBesName(String besName) {
		this.besName = besName;
	}
	
	public String getMessage() {
		return message;
	}
	/**
	 * A null argument replaces the empty default, so after this call getMessage can return null.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmailStyle() {
		return emailStyle;
	}
	public void setEmailStyle(String emailStyle) {
		this.emailStyle = emailStyle;
	}
	public String getCdoDll() {
		return cdoDll;
	}
	public void setCdoDll(String cdoDll) {
		this.cdoDll = cdoDll;
	}
	public String getEmsmdb32Dll() {
		return emsmdb32Dll;
	}
	public void setEmsmdb32Dll(String emsmdb32Dll) {
		this.emsmdb32Dll = emsmdb32Dll;
	}
	public String getMapi32Dll() {
		return mapi32Dll;
	}
	public void setMapi32Dll(String mapi32Dll) {
		this.mapi32Dll = mapi32Dll;
	}
	public String getMsado15Dll() {
		return msado15Dll;
	}
	public void setMsado15Dll(String msado15Dll) {
		this.msado15Dll = msado15Dll;
	}
	public String getDispatcherVersion() {
		return dispatcherVersion;
	}
	public void setDispatcherVersion(String dispatcherVersion) {
		this.dispatcherVersion = dispatcherVersion;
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
	public String getControllerVersion() {
		return controllerVersion;
	}
	public void setControllerVersion(String controllerVersion) {
		this.controllerVersion = controllerVersion;
	}
	/**
	 * The JavaBeans property name comes from this getter and setter, so both must keep the same
	 * spelling to stay one read-write property.
	 */
	public String getDatabaseConsitencyServiceVersion() {
		return databaseConsitencyServiceVersion;
	}
	public void setDatabaseConsitencyServiceVersion(
			String databaseConsitencyServiceVersion) {
		this.databaseConsitencyServiceVersion = databaseConsitencyServiceVersion;
	}
	public String getMdsConnectionServiceVersion() {
		return mdsConnectionServiceVersion;
	}
	public void setMdsConnectionServiceVersion(String mdsConnectionServiceVersion) {
		this.mdsConnectionServiceVersion = mdsConnectionServiceVersion;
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
	/**
	 * Returns the same object that was stored, so changes made through it are visible to every
	 * holder of this bean.
	 */
	public BESSqlServerDBBean getBesSqlServer() {
		return besSqlServer;
	}
	/**
	 * Stores the reference with no copy, so the caller and this bean share one object from then
	 * on.
	 */
	public void setBesSqlServer(BESSqlServerDBBean besSqlServer) {
		this.besSqlServer = besSqlServer;
	}

	
	
	
	
}
