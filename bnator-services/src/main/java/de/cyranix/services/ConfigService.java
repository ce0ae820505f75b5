/*
 * Declares the contract for reading and writing global application settings. Each setting is named
 * by a ConfigKey constant that carries its stored key string, a ConfigType and a default value.
 * The type is fixed by whichever private constructor the constant's argument list resolves to, so
 * an int default yields INTEGER and a List default yields LIST. Two MappableEnum enums supply the
 * allowed values for enum-typed keys, each exposing a lowercase mapped string. Implementations
 * return values through generic getters whose result type the caller chooses, and through typed
 * getters that throw ConfigServiceException; setters also accept an optional additional key.
 */
package de.cyranix.services;

import com.drarivel.hibernate.materials.MappableEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * service interface class to store global application settings
 * 
 *
 */
public interface ConfigService {
	
	// data type definition 
	public enum ConfigType {STRING, INTEGER, BOOLEAN, FLOAT, LIST, ENUM};
	
	// enumeration of config keys with their default values
	public enum ConfigKey {
		/**
		 * Each constant's argument list selects a constructor overload at compile time; here false
		 * picks the boolean overload, giving ConfigType.BOOLEAN.
		 */
		CONFIG_HAS_CHANGED("configHasChanged", false), 
		LICENSE_AGREED ("T4lxnbs2M5o=", ""),
		PROXY_HOST ("http.proxyHost", ""),
		PROXY_PORT ("http.proxyPort", ""),
		PROXY_USER ("http.proxyUser", ""),
		PROXY_PASSWORD ("http.proxyPassword", ""),
		AUTO_DISABLE_MDS ("autoDisableMDS", false),
		BNATOR_URL ("bnator.url", "http://localhost:8080/bnator"),
		/**
		 * new ArrayList<String>() resolves to the List overload, so the type is LIST; the constant
		 * holds this one list instance and getDefaultValue returns that same instance on every
		 * call.
		 */
		COMPLIANCE_BLACKLIST ("compliance.blacklist", new ArrayList<String>()),
		/**
		 * A literal 0 resolves to the int overload and is boxed to Integer, so the type is INTEGER
		 * rather than FLOAT.
		 */
		DAILY_FAILED_MESSAGES_THRESHOLD ("dailyFailedMsgThreshold", 0),
		EA_DEFAULT_EXPIRY_TIME ("EADefaultExpiryTime", 0),
		ERROR_NUMBER_FILTERS ("ErrorNumberFilters", new ArrayList<String>()),
		FREE_LICENSES_THRESHOLD ("freeLicensesThreshold", 0),
		HANGING_THREADS_NOTIFICATION_WAIT_COUNT ("hangingthreads.notification.waitcount", 1),
		HIDE_EAPWDS ("hideeapwds", true),
		HOURLY_FAILED_MESSAGES_THRESHOLD ("hourlyFailedMsgThreshold", 0),
		LANGUAGE_DEFAULT ("languageDefault", "en"),
		LANGUAGE_TOKEN ("languageToken", ""),
		LAST_SUCCESSFUL_UPDATE ("lsuc", ""),
		LOGGING_LEVEL ("logging.level", "INFO"),
		LOGGING_MAXCOUNT ("logging.maxcount", 2000),
		LOGGING_MAXAGE ("logging.maxage", 30),
		/**
		 * An enum constant implementing MappableEnum<String> selects the ENUM overload; its mapped
		 * value here is "hostname".
		 */
		NAVIGATION_BES_DISPLAY_MODE ("navigation.besdisplaymode", NavigationBESDisplayMode.HOSTNAME),
		PENDING_MESSAGES_THRESHOLD ("pendingsMsgsThreshold", 0),
		PER_PAGE_COUNT ("perpage.count", 20),
		PING_THRESHOLD ("pingThreshold", 0),
		SEND_EA_NOTIFICATIONS ("sendEANotifications", true),
		SHOW_NUM_ERRORS ("showNumErrors", 20),
		TRAFFIC_LIMIT ("TrafficLimit", 5),
		TRAFFIC_LIMIT_USER_NOTIFICATION ("TrafficLimitUserNotification", true),
		TRAFFIC_LIMIT_WARNING_PERCENT ("TrafficLimitWarningPercent", 10),
		TOP_COUNT ("top.count", 20),
		USER_COUNT_EXCEEDED ("userCountExceeded", false),
		USER_COUNT_THRESHOLD ("userCountThreshold", 0),
		MAIL_ROUND_TRIP_WARNING_TYPE ("mailroundtrip.warningtype", MessageFlowNotificationType.FIXED),
		MAIL_ROUND_TRIP_WARNING_RUNTIME ("mailroundtrip.warningruntime", 180),
		MAIL_ROUND_TRIP_MAXIMUM_RUNTIME ("mailroundtrip.maximumruntime", 600),
		MAIL_ROUND_TRIP_AVERAGE_PERCENT ("mailroundtrip.averagepercent", 50),
		MAIL_ROUND_TRIP_KEEP_HOURS ("mailroundtrip.keephours", 168),
		MAINTAINER_EXPORT_CVSPATH ("maintainer.export.csvpath", "../export"),
		MAINTAINER_EXPORT_SEPARATOR ("maintainer.export.separator", ","),
		MAINTAINER_EXPORT_SERVERSTATS_KEEPDAYS ("maintainer.export.serverstats.keepdays", 7),
		MAINTAINER_EXPORT_DAILYUSERSTATS_KEEPDAYS ("maintainer.export.dailyuserstats.keepdays", 31),
		MESSAGE_FLOW_MAX_SECONDS ("messageflow.maxseconds", 300),
		MESSAGE_FLOW_PERCENT ("messageflow.percent", 50),
		MESSAGE_FLOW_MINIMUM_COUNT ("messageflow.minimumcount", 100),
		MESSAGE_FLOW_MAX_MESSAGE_COUNT ("messageflow.maxmsgcount", 5),
		MESSAGE_FLOW_FIXED_RUNTIME ("messageflow.fixedruntime", 150),
		MESSAGE_FLOW_WARNING_TYPE ("messageflow.warningtype", MessageFlowNotificationType.FIXED),
		MESSAGE_FLOW_KEEP_HOURS("messagetracking.keephours", 48),
		OUT_OF_COVERAGE_MINIMUM_MINUTES ("OutOfCoverageMinimumMinutes", 20),
		OUT_OF_COVERAGE_MINIMUM_DEVICES ("OutOfCoverageMinimumDevices", 5),
		OUT_OF_COVERAGE_MINIMUM_PERCENT ("OutOfCoverageMinimumPercent", 30),
		/**
		 * The f suffix matters: 0.0f picks the float overload and the FLOAT type, whereas a plain
		 * 0 would give INTEGER.
		 */
		SLA_AVAILABLE_THRESHOLD ("slaAvailThreshold", 0.0f),
		SLA_PING_THRESHOLD ("slaPingThreshold", 0.0f),
		SHOW_AVERAGE_MESSAGING_STATS ("showAvgMessagingStats", 1),
		SHOW_BES_INFO ("showBESInfo", 3),
		SHOW_FAILOVER ("showFailover", 3),
		SHOW_HARDDISK_INFO ("showHarddiscInfo", 3),
		SHOW_HOST_INFO ("showHostInfo", 1),
		SHOW_IM_SERVER ("showIMServer", 2),
		SHOW_MDS_SERVER ("showMdsServer", 1),
		SHOW_MDS_STATS ("showMdsStats", 2),
		SHOW_MESSAGING_STATS ("showMessagingStats", 1),
		SHOW_REPORTING ("showReporting", 2),
		SHOW_ROUTER ("showRouter", 2),
		SHOW_SERVICE_INFO ("showServiceInfo", 3),
		SHOW_SERVICE_RESTARTS ("showServiceRestarts", 3),
		SHOW_SRP_STATUS ("showSrpStatus", 1),
		SHOW_TOTAL_MESSAGING_STATS ("showTotalMessagingStats", 1),
		SHOW_WCAL_STATS ("showWCalStats", 2),
		SHOW_WER_STATS ("showWerStats", 2),
		SMTP_HOST ("smtpHost", ""),
		SMTP_FROM_ADDRESS ("smtpFromAddress", ""),
		SMTP_AUTH ("smtpAuth", ""),
		SMTP_USER ("smtpUser", ""),
		SMTP_PASSWORD ("smtpPassword", ""),
		SNMP_COLLECTOR_CHECK_UNREACHABLE_INTERVAL ("snmpCollectorCheckUnreachableInterval", -1),
		FIRST_LEVEL_ADD_USERS_ALLOWED("FirstLevelAddUsersAllowed", false),
		FIRST_LEVEL_CHANGE_EA_PASSWORD_ALLOWED("FirstLevelChangeEAPasswordAllowed", false),
		FIRST_LEVEL_CHANGE_GROUP_ALLOWED("FirstLevelChangeGroupAllowed", false),
		FIRST_LEVEL_CHANGE_HANDHELD_PASSWORD_ALLOWED("FirstLevelChangeHandHeldPasswordAllowed", false),
		FIRST_LEVEL_CHANGE_IT_POLICY_ALLOWED("FirstLevelChangeITPolicyAllowed", false),
		FIRST_LEVEL_CHANGE_MDS_OPTION_ALLOWED("FirstLevelChangeMDSOptionAllowed", false),
		FIRST_LEVEL_CHANGE_USER_INFO_ALLOWED("FirstLevelChangeUserInfoAllowed", false),
		FIRST_LEVEL_DELETE_USERS_ALLOWED("FirstLevelDeleteUsersAllowed", false),
		FIRST_LEVEL_ENTER_EA_PASSWORD_ALLOWED("FirstLevelEnterEAPasswordAllowed", true),
		FIRST_LEVEL_KILL_HANDHELD_ALLOWED("FirstLevelKillHandheldAllowed", false),
		FIRST_LEVEL_MESSAGE_TRACKING_ALLOWED("FirstLevelMessageTrackingAllowed", false),
		FIRST_LEVEL_RESEND_P2P_KEY_ALLOWED("FirstLevelResendP2PKeyAllowed", false),
		FIRST_LEVEL_RESEND_SERVICEBOOK_ALLOWED("FirstLevelResendServicebookAllowed", false),
		FIRST_LEVEL_VIEW_USER_DETAIL_ALLOWED("FirstLevelViewUserDetailsAllowed", false),
		USS_LOGIN ("uss.login", false),		
		USS_VIEWCOMMON ("uss.viewcommon", false),
		USS_VIEWHARDWARE ("uss.viewhardware", false),
		USS_VIEWSOFTWARE ("uss.viewsoftware", false),
		USS_VIEWMESSAGE ("uss.viewmessage", false),
		USS_VIEWTRAFFIC ("uss.viewtraffic", false),		
		USS_CHANGEEA ("uss.changeea", false),
		USS_CHANGEHPWD ("uss.changehpwd", false),
		USS_CHANGEPUSH ("uss.changepush", false),		
		USS_KILL ("uss.kill", false),
		USS_SETINFO ("uss.setinfo", false),
		USS_LINKCREATOR ("uss.linkcreator", false), 
		/**
		 * This form names the type explicitly; the only constructor taking (String, ConfigType,
		 * value) accepts Map<String,?>, so the referenced ConfigDefaults values must be Map
		 * instances.
		 */
		DOMINO_LOG_SAVE_SEVERITY("domino.log.save.severity", ConfigType.INTEGER, ConfigDefaults.DOMINO_LOG_SAVE_SEVERITY),
		DOMINO_LOG_NOTIFY_SEVERITY("domino.log.notify.severity", ConfigType.INTEGER, ConfigDefaults.DOMINO_LOG_NOTIFY_SEVERITY),
		/**
		 * The declared type is STRING although the default is an empty HashMap, so getType alone
		 * does not tell the default's class for this key.
		 */
		MESSAGE("message", ConfigType.STRING, new HashMap<String, String>());
		
		/**
		 * The string under which the setting is stored, also returned by toString.
		 */
		private String key;
		private ConfigType type;
		/**
		 * Held as Object; its runtime class follows the constructor chosen: Integer, Boolean,
		 * Float, String, List, MappableEnum or Map.
		 */
		private Object defaultValue;
		 
		/**
		 * This is the only constructor that assigns the fields. Every other constructor delegates
		 * here, and the argument order (key, value, type) differs from the (key, type, value)
		 * overload below.
		 */
		private ConfigKey(String key, Object defaultValue, ConfigType type) {
			this.key = key;
			this.defaultValue = defaultValue;
			this.type = type;
		}
		 
		private ConfigKey(String key, String defaultValue) {
			// Delegates with STRING, so both "" and ordinary text defaults are typed as strings.
			this(key, defaultValue, ConfigType.STRING);
		}
		 
		 private ConfigKey(String key, int defaultValue) {
			 // The cast boxes the int to Integer, which is the class getDefaultValue later hands
			 // back.
			 this(key, (Object)defaultValue, ConfigType.INTEGER);
		 }

		 private ConfigKey(String key, boolean defaultValue) {
			 this(key, (Object)defaultValue, ConfigType.BOOLEAN);
		 }

		 private ConfigKey(String key, float defaultValue) {
			 this(key, (Object)defaultValue, ConfigType.FLOAT);
		 }
		 
		 private ConfigKey(String key, List<String> defaultValue) {
			 this(key, (Object)defaultValue, ConfigType.LIST);
		 }
		 
		 private ConfigKey(String key, MappableEnum<String> defaultValue) {
			 this(key, (Object)defaultValue, ConfigType.ENUM);
		 }
		 
		 private ConfigKey(String key, ConfigType type, Map<String,?> defaultValue) {
			 // Reorders the arguments into (key, value, type) for the assigning constructor,
			 // keeping the caller's type as given.
			 this(key, (Object)defaultValue, type);
		 }
		 
		 
		 public String getKey() {
			 return this.key;
		 }
	 
		 public ConfigType getType() {
			 return type;
		 }
		 
		 @Override
		 public String toString() {
			 // Returning the key means string concatenation and logging show the stored key, e.g.
			 // PER_PAGE_COUNT prints as perpage.count.
			 return key;
		 }
	 
		 /**
		  * The cast is unchecked, so the caller's target type is not verified here; assigning
		  * LOGGING_LEVEL's String default to an Integer fails with ClassCastException at the
		  * caller.
		  */
		 @SuppressWarnings("unchecked")
		public <T> T getDefaultValue() {
			 // For primitive targets the boxed value is unboxed, e.g. int n =
			 // LOGGING_MAXCOUNT.getDefaultValue() yields 2000.
			 return (T)defaultValue;
		 }
	}
	
	// possible values for ConfigKey#NAVIGATION_BES_DISPLAY_MODE
	enum NavigationBESDisplayMode implements MappableEnum<String> {
		HOSTNAME ("hostname"),
		SERVICENAME ("servicename");
		
		/**
		 * The string exposed through MappableEnum for this constant.
		 */
		private String mappedValue; 
		private NavigationBESDisplayMode(String mappedValue) {
			this.mappedValue = mappedValue;
		}
		
		/**
		 * Returns the lowercase string for a constant, e.g. SERVICENAME gives "servicename".
		 */
		public String getMappedValue() {
			return mappedValue;
		}		
	}
	
	// possible values for ConfigKey#MESSAGE_FLOW_WARNING_TYPE
	// also used by message round trip warning
	enum MessageFlowNotificationType implements MappableEnum<String> {
		AVERAGE ("average"), 
		/**
		 * FIXED is the default for both MESSAGE_FLOW_WARNING_TYPE and
		 * MAIL_ROUND_TRIP_WARNING_TYPE.
		 */
		FIXED ("fixed");

		private String mappedValue; 
		private MessageFlowNotificationType(String mappedValue) {
			this.mappedValue = mappedValue;
		}
		
		/**
		 * Returns "average" or "fixed", matching the constant.
		 */
		public String getMappedValue() {
			return mappedValue;
		}
	}
	
	/**
	 * returns the value stored for the given key
	 * 
	 * @param configKey
	 */
	<T> T getValue ( ConfigKey configKey );

	/**
	 * returns the value stored for the given key and additional key
	 * 
	 * @param configKey
	 * @param additionalKey
	 */
	<T> T getValue ( ConfigKey configKey, String additionalKey ); 
		
	/**
	 * returns the value of the given key as integer
	 * 
	 * @param configKey
	 */ 
	int getIntegerValue ( ConfigKey configKey ) throws ConfigServiceException;
	
	/**
	 * returns the value of the given key as boolean
	 * 
	 * @param configKey
	 */
	boolean getBooleanValue ( ConfigKey configKey ) throws ConfigServiceException;
	
	/**
	 * returns the value of the given key as float
	 * 
	 * @param configKey
	 */
	float getFloatValue ( ConfigKey configKey ) throws ConfigServiceException;
	
	<T> void setValue ( ConfigKey configKey, T value );
	
	<T> void setValue ( ConfigKey configKey, String additionalKey, T value );
	
	/**
	 * Adds the given filter to the list of log file filters.
	 * @param logFileFilter the filter to add
	 */
	void addLogFileFilter(String logFileFilter) throws ConfigServiceException;
	
	/**
	 * Removes the given filter from the list of log file filters.
	 * @param logFileFilter the filter to remove
	 */
	void removeLogFileFilter(String logFileFilter) throws ConfigServiceException;

}
