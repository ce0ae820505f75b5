/*
 * Holds the values of the admin settings form as one mutable bean. Every field has a plain getter
 * and setter (is-prefixed for booleans) that stores or returns the value unchanged, with no checks
 * or conversion. Many thresholds, the proxy port and the traffic values are kept as raw Strings.
 * The rest are already typed as int, long, boolean, enums, or Domino log arrays and maps. The only
 * state set up front is a new USSSettingsBean and the error code -1; everything else starts at
 * null, 0 or false until a setter runs.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.materials.domino.DominoLogEntry.Severity;
import de.cyranix.materials.domino.DominoLogEntry.Type;
import de.cyranix.services.ConfigService.MessageFlowNotificationType;
import de.cyranix.services.ConfigService.NavigationBESDisplayMode;
import de.cyranix.web.modules.firstlevel.FirstLevelBean;
import de.cyranix.web.modules.uss.USSSettingsBean;

import java.util.Map;

public class AdminSettingsBean {
	/**
	 * Value for error when the SMTP password and its repeat differ; the bean itself never compares
	 * smtpPassword with smtpPasswordRepeat, it only stores both.
	 */
	public static final int SMTP_PASS_DONT_MATCH = 1;

	/**
	 * Value for error when a field that must be numeric does not parse; it fits the String-typed
	 * thresholds below, which this bean stores without parsing.
	 */
	public static final int NOT_A_NUMBER = 2;

	/**
	 * Null until setFirstLevelBean is called; unlike ussSettingsBean it is not created by the
	 * constructor.
	 */
	private FirstLevelBean firstLevelBean;
	/**
	 * Created in the constructor, so it is non-null unless setUssSettingsBean is given null.
	 */
	private USSSettingsBean ussSettingsBean;

	/**
	 * Proxy settings are all Strings, the port included, so a value such as "8080" stays text and
	 * is not checked as a number here.
	 */
	private String proxyHost;

	private String proxyPort;

	private String proxyUser;

	private String proxyPassword;

	/**
	 * SMTP settings for outgoing mail; like the proxy fields they start null and are stored
	 * exactly as given.
	 */
	private String smtpFromAddress;

	private String smtpHost;

	private String smtpUser;

	private String smtpPassword;

	/**
	 * Held separately from smtpPassword; SMTP_PASS_DONT_MATCH names the case where the two differ.
	 */
	private String smtpPasswordRepeat;

	/**
	 * This and the following three thresholds are Strings, so input such as "abc" is accepted and
	 * kept as is; NOT_A_NUMBER is the error code for that case.
	 */
	private String pingThreshold;

	private String userCountThreshold;

	private String pendingsMsgsThreshold;

	private String freeLicensesThreshold;

	/**
	 * -1 matches neither SMTP_PASS_DONT_MATCH (1) nor NOT_A_NUMBER (2), so a fresh bean carries no
	 * error code; setError stores any int without checking it against those constants.
	 */
	private int error = -1;

	/**
	 * Also held as a String, like TrafficLimitWarningPercent, while the user notification switch
	 * between them is a boolean.
	 */
	private String defaultTrafficLimit;

	private boolean trafficLimitUserNotification;

	/**
	 * Capitalised field name; setTrafficLimitWarningPercent assigns it without this. because its
	 * parameter differs in the case of the first letter and so does not shadow the field.
	 */
	private String TrafficLimitWarningPercent;

	private boolean autoDisableMDS;

	/**
	 * The three ooc values are ints, so they read as 0 rather than null when never set.
	 */
	private int oocDevices;

	private int oocMinutes;

	private int oocPercent;

	/**
	 * mfMaxSeconds, mfPercent and mfMinimumCount are longs; their setters take parameters named
	 * mfRunTime, mfRunTimePercent and mfMsgCount, so match setters to fields by method name, not
	 * by parameter name.
	 */
	private long mfMaxSeconds;

	private long mfPercent;

	private long mfMinimumCount;

	private int mfMaxMsgCount;

	private int mtKeepHours;

	/**
	 * Null until set; the same enum type is used for mrtNotificationType, so the two settings pick
	 * from the same constants independently.
	 */
	private MessageFlowNotificationType mfNotificationType;

	/**
	 * Read through getMfFixedRuntimeSecodns but written through setMfFixedRuntimeSeconds; both
	 * methods touch this one field.
	 */
	private int mfFixedRuntimeSecodns;

	/**
	 * Stored as given; no scheme or trailing slash is added or removed here.
	 */
	private String bnatorURL;

	/**
	 * Plain ints defaulting to 0; nothing in this bean requires a positive count or page size.
	 */
	private int topCount;

	private int perPage;

	private int logEntryCount;

	private int logEntryAge;

	/**
	 * SLA thresholds are Strings, unlike the failed-message thresholds below, which are ints.
	 */
	private String slaPingThreshold;

	private String slaAvailThreshold;

	private boolean hideEA;

	/**
	 * Capitalised field name; setEADefaultExpiryTime writes it from a parameter named
	 * defaultExpireTime.
	 */
	private int EADefaultExpiryTime;

	private int hourlyFailedMsgThreshold;

	private int dailyFailedMsgThreshold;

	/**
	 * Default language as a String, null until set; no check is made on its value.
	 */
	private String languageDefault;

	private boolean sendEANotifications;

	private int hangingThreadsNotificationWaitCount;

	/**
	 * Null until set, like the other enum fields; an unset value stays null rather than falling
	 * back to a constant.
	 */
	private NavigationBESDisplayMode navigationBESDisplayMode;

	/**
	 * The mrt settings mirror the mf ones: a notification type plus int runtime, percent and
	 * keep-hours values, defaulting to null or 0.
	 */
	private MessageFlowNotificationType mrtNotificationType;

	private int mrtWarningRuntime;

	private int mrtAveragePercent;

	private int mrtMaximumRuntime;

	private int mrtKeepHours;

	private boolean showDominoSettings;

	/**
	 * The arrays and maps below are stored and returned by reference, so a caller that changes an
	 * array or map after setting it also changes what this bean holds.
	 */
	private Type[] dominoLogTypes;

	private Severity[] dominoLogSeverities;

	/**
	 * Two maps keyed by the same Type, one for saving and one for notifying, each giving a
	 * Severity per Type; a Type missing from a map simply has no entry.
	 */
	private Map<Type, Severity> dominoSaveSeverities;

	private Map<Type, Severity> dominoNotifySeverities;

	/**
	 * Only ussSettingsBean is created here; firstLevelBean and all enums, arrays and maps start
	 * null.
	 */
	public AdminSettingsBean() {
		ussSettingsBean = new USSSettingsBean();
	}

	public FirstLevelBean getFirstLevelBean() {
		return firstLevelBean;
	}

	public void setFirstLevelBean(FirstLevelBean firstLevelBean) {
		this.firstLevelBean = firstLevelBean;
	}

	public USSSettingsBean getUssSettingsBean() {
		return ussSettingsBean;
	}

	/**
	 * Replaces the instance created in the constructor; passing null makes getUssSettingsBean
	 * return null.
	 */
	public void setUssSettingsBean(USSSettingsBean ussSettingsBean) {
		this.ussSettingsBean = ussSettingsBean;
	}

	public String getPendingsMsgsThreshold() {
		return pendingsMsgsThreshold;
	}

	public void setPendingsMsgsThreshold(String pendingsMsgsThreshold) {
		this.pendingsMsgsThreshold = pendingsMsgsThreshold;
	}

	public String getPingThreshold() {
		return pingThreshold;
	}

	public void setPingThreshold(String pingThreshold)
	{
		this.pingThreshold = pingThreshold;
	}

	public String getSmtpFromAddress() {
		return smtpFromAddress;
	}

	public void setSmtpFromAddress(String smtpFromAddress) {
		this.smtpFromAddress = smtpFromAddress;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getSmtpPasswordRepeat() {
		return smtpPasswordRepeat;
	}

	public void setSmtpPasswordRepeat(String smtpPasswordRepeat) {
		this.smtpPasswordRepeat = smtpPasswordRepeat;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getUserCountThreshold() {
		return userCountThreshold;
	}

	public void setUserCountThreshold(String userCountThreshold) {
		this.userCountThreshold = userCountThreshold;
	}

	/**
	 * Returns -1 until setError is called.
	 */
	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	/**
	 * @return the freeLicensesThreshold
	 */
	public String getFreeLicensesThreshold() {
		return freeLicensesThreshold;
	}

	/**
	 * @param freeLicensesThreshold the freeLicensesThreshold to set
	 */
	public void setFreeLicensesThreshold(String freeLicensesThreshold) {
		this.freeLicensesThreshold = freeLicensesThreshold;
	}

	public String getDefaultTrafficLimit() {
		return defaultTrafficLimit;
	}

	public void setDefaultTrafficLimit(String defaultTrafficLimit) {
		this.defaultTrafficLimit = defaultTrafficLimit;
	}

	public String getTrafficLimitWarningPercent() {
		return TrafficLimitWarningPercent;
	}

	public void setTrafficLimitWarningPercent(String trafficLimitWarningPercent) {
		TrafficLimitWarningPercent = trafficLimitWarningPercent;
	}

	public boolean isAutoDisableMDS() {
		return autoDisableMDS;
	}

	public void setAutoDisableMDS(boolean autoDisableMDS) {
		this.autoDisableMDS = autoDisableMDS;
	}

	public int getOocDevices() {
		return oocDevices;
	}

	public void setOocDevices(int oocDevices) {
		this.oocDevices = oocDevices;
	}

	public int getOocMinutes() {
		return oocMinutes;
	}

	public void setOocMinutes(int oocMinutes) {
		this.oocMinutes = oocMinutes;
	}

	public int getOocPercent() {
		return oocPercent;
	}

	public void setOocPercent(int oocPercent) {
		this.oocPercent = oocPercent;
	}

	public long getMfMaxSeconds() {
		return mfMaxSeconds;
	}

	public void setMfMaxSeconds(long mfRunTime) {
		this.mfMaxSeconds = mfRunTime;
	}

	public long getMfPercent() {
		return mfPercent;
	}

	public void setMfPercent(long mfRunTimePercent) {
		this.mfPercent = mfRunTimePercent;
	}

	public long getMfMinimumCount() {
		return mfMinimumCount;
	}

	public void setMfMinimumCount(long mfMsgCount) {
		this.mfMinimumCount = mfMsgCount;
	}

	public int getTopCount() {
		return topCount;
	}

	public void setTopCount(int topCount) {
		this.topCount = topCount;
	}

	public int getPerPage() {
		return perPage;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	public int getLogEntryAge() {
		return logEntryAge;
	}

	public void setLogEntryAge(int logEntryAge) {
		this.logEntryAge = logEntryAge;
	}

	public int getLogEntryCount() {
		return logEntryCount;
	}

	public void setLogEntryCount(int logEntryCount) {
		this.logEntryCount = logEntryCount;
	}

	public int getMtKeepHours() {
		return mtKeepHours;
	}

	public void setMtKeepHours(int mtKeepHours) {
		this.mtKeepHours = mtKeepHours;
	}

	public int getMfMaxMsgCount() {
		return mfMaxMsgCount;
	}

	public void setMfMaxMsgCount(int mfMaxMsgCount) {
		this.mfMaxMsgCount = mfMaxMsgCount;
	}

	public String getSlaAvailThreshold() {
		return slaAvailThreshold;
	}

	public void setSlaAvailThreshold(String slaAvailThreshold) {
		this.slaAvailThreshold = slaAvailThreshold;
	}

	public String getSlaPingThreshold() {
		return slaPingThreshold;
	}

	public void setSlaPingThreshold(String slaPingThreshold) {
		this.slaPingThreshold = slaPingThreshold;
	}

	public int getMfFixedRuntimeSecodns() {
		return mfFixedRuntimeSecodns;
	}

	public void setMfFixedRuntimeSeconds(int mfFixedRuntime) {
		this.mfFixedRuntimeSecodns = mfFixedRuntime;
	}

	public MessageFlowNotificationType getMfNotificationType() {
		return mfNotificationType;
	}

	public void setMfNotificationType(MessageFlowNotificationType mfNotificationType) {
		this.mfNotificationType = mfNotificationType;
	}

	public boolean isHideEA() {
		return hideEA;
	}

	public void setHideEA(boolean hideEA) {
		this.hideEA = hideEA;
	}

	public int getDailyFailedMsgThreshold() {
		return dailyFailedMsgThreshold;
	}

	public void setDailyFailedMsgThreshold(int dailyFailedMsgThreshold) {
		this.dailyFailedMsgThreshold = dailyFailedMsgThreshold;
	}

	public int getHourlyFailedMsgThreshold() {
		return hourlyFailedMsgThreshold;
	}

	public void setHourlyFailedMsgThreshold(int hourlyFailedMsgThreshold) {
		this.hourlyFailedMsgThreshold = hourlyFailedMsgThreshold;
	}

	public String getLanguageDefault() {
		return languageDefault;
	}

	public void setLanguageDefault(String languageDefault) {
		this.languageDefault = languageDefault;
	}

	public boolean isTrafficLimitUserNotification() {
		return trafficLimitUserNotification;
	}

	/**
	 * Parameter is named trafficLimitWarning but sets trafficLimitUserNotification.
	 */
	public void setTrafficLimitUserNotification(boolean trafficLimitWarning)
	{
		this.trafficLimitUserNotification = trafficLimitWarning;
	}

	/**
	 * @return the bnatorURL
	 */
	public String getBnatorURL() {
		return bnatorURL;
	}

	/**
	 * @param bnatorURL the bnatorURL to set
	 */
	public void setBnatorURL(String bnatorURL) {
		this.bnatorURL = bnatorURL;
	}

	/**
	 * @return the proxyHost
	 */
	public String getProxyHost() {
		return proxyHost;
	}

	/**
	 * @param proxyHost the proxyHost to set
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * @return the proxyPassword
	 */
	public String getProxyPassword() {
		return proxyPassword;
	}

	/**
	 * @param proxyPassword the proxyPassword to set
	 */
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	/**
	 * @return the proxyPort
	 */
	public String getProxyPort() {
		return proxyPort;
	}

	/**
	 * @param proxyPort the proxyPort to set
	 */
	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * @return the proxyUser
	 */
	public String getProxyUser() {
		return proxyUser;
	}

	/**
	 * @param proxyUser the proxyUser to set
	 */
	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public boolean isSendEANotifications() {
		return sendEANotifications;
	}

	public void setSendEANotifications(boolean sendEANotifications) {
		this.sendEANotifications = sendEANotifications;
	}

	/**
	 * @return the showDominoSettings
	 */
	public boolean isShowDominoSettings() {
		return showDominoSettings;
	}

	/**
	 * @param showDominoSettings the showDominoSettings to set
	 */
	public void setShowDominoSettings(boolean showDominoSettings) {
		this.showDominoSettings = showDominoSettings;
	}

	/**
	 * @return the dominoSaveSeverities
	 */
	public Map<Type, Severity> getDominoSaveSeverities() {
		return dominoSaveSeverities;
	}

	/**
	 * @param dominoSaveSeverities the dominoSaveSeverities to set
	 */
	public void setDominoSaveSeverities(Map<Type, Severity> dominoSaveSeverities) {
		this.dominoSaveSeverities = dominoSaveSeverities;
	}

	/**
	 * @return the dominoLogTypes
	 */
	public Type[] getDominoLogTypes() {
		return dominoLogTypes;
	}

	/**
	 * @param dominoLogTypes the dominoLogTypes to set
	 */
	public void setDominoLogTypes(Type[] dominoLogTypes) {
		this.dominoLogTypes = dominoLogTypes;
	}

	/**
	 * @return the dominoNotifySeverities
	 */
	public Map<Type, Severity> getDominoNotifySeverities() {
		return dominoNotifySeverities;
	}

	/**
	 * @param dominoNotifySeverities the dominoNotifySeverities to set
	 */
	public void setDominoNotifySeverities(Map<Type, Severity> dominoNotifySeverities) {
		this.dominoNotifySeverities = dominoNotifySeverities;
	}

	/**
	 * @return the dominoLogSeverities
	 */
	public Severity[] getDominoLogSeverities() {
		return dominoLogSeverities;
	}

	/**
	 * @param dominoLogSeverities the dominoLogSeverities to set
	 */
	public void setDominoLogSeverities(Severity[] dominoLogSeverities) {
		this.dominoLogSeverities = dominoLogSeverities;
	}
	
	/**
	 * @return the hangingThreadsNotificationWaitCount
	 */
	public int getHangingThreadsNotificationWaitCount() {
		return hangingThreadsNotificationWaitCount;
	}

	/**
	 * @param hangingThreadsNotificationWaitcount the hangingThreadsNotificationWaitCount to set
	 */
	public void setHangingThreadsNotificationWaitCount(int hangingThreadsNotificationWaitcount) {
		// Parameter is spelled with a lower-case c, so it differs from the field name and both are
		// distinct identifiers here.
		this.hangingThreadsNotificationWaitCount = hangingThreadsNotificationWaitcount;
	}

	/**
	 * @return the mrtNotificationType
	 */
	public MessageFlowNotificationType getMrtNotificationType() {
		return mrtNotificationType;
	}

	/**
	 * @param mrtNotificationType the mrtNotificationType to set
	 */
	public void setMrtNotificationType(MessageFlowNotificationType mrtNotificationType) {
		this.mrtNotificationType = mrtNotificationType;
	}

	/**
	 * @return the mrtWarningRuntime
	 */
	public int getMrtWarningRuntime() {
		return mrtWarningRuntime;
	}

	/**
	 * @param mrtWarningRuntime the mrtWarningRuntime to set
	 */
	public void setMrtWarningRuntime(int mrtWarningRuntime) {
		this.mrtWarningRuntime = mrtWarningRuntime;
	}

	/**
	 * @return the mrtAveragePercent
	 */
	public int getMrtAveragePercent() {
		return mrtAveragePercent;
	}

	/**
	 * @param mrtAveragePercent the mrtAveragePercent to set
	 */
	public void setMrtAveragePercent(int mrtAveragePercent) {
		this.mrtAveragePercent = mrtAveragePercent;
	}

	/**
	 * @return the mrtMaximumRuntime
	 */
	public int getMrtMaximumRuntime() {
		return mrtMaximumRuntime;
	}

	/**
	 * @param mrtMaximumRuntime the mrtMaximumRuntime to set
	 */
	public void setMrtMaximumRuntime(int mrtMaximumRuntime) {
		this.mrtMaximumRuntime = mrtMaximumRuntime;
	}

	/**
	 * @return the mrtKeepHours
	 */
	public int getMrtKeepHours() {
		return mrtKeepHours;
	}

	/**
	 * @param mrtKeepHours the mrtKeepHours to set
	 */
	public void setMrtKeepHours(int mrtKeepHours) {
		this.mrtKeepHours = mrtKeepHours;
	}

	/**
	 * @return the navigationBESDisplayMode
	 */
	public NavigationBESDisplayMode getNavigationBESDisplayMode() {
		return navigationBESDisplayMode;
	}

	/**
	 * @param navigationBESDisplayMode the navigationBESDisplayMode to set
	 */
	public void setNavigationBESDisplayMode(NavigationBESDisplayMode navigationBESDisplayMode) {
		this.navigationBESDisplayMode = navigationBESDisplayMode;
	}

	public int getEADefaultExpiryTime() {
		return EADefaultExpiryTime;
	}

	/**
	 * No this. is needed because defaultExpireTime does not clash with the field name
	 * EADefaultExpiryTime.
	 */
	public void setEADefaultExpiryTime(int defaultExpireTime) {
		EADefaultExpiryTime = defaultExpireTime;
	}

}
