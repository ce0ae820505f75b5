/*
 * Handles the admin settings page. When the request carries act=submit, it copies each posted
 * field into ConfigService: strings as given, numbers through setIntegerConfigValue or float
 * parsing, checkboxes as "on" tests, enums through MappableEnumUtils, and Domino severities
 * through updateDominoSettings. On every request it then reads the same keys back into a new
 * AdminSettingsBean and stores that bean as the "adminSettingsBean" request attribute. Because the
 * writes run before the reads, the page shows the stored state after a submit, not the raw input.
 * The error code set while saving travels to the view on that same bean.
 */
package de.cyranix.web.modules.admin;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.materials.domino.DominoLogEntry.Severity;
import de.cyranix.materials.domino.DominoLogEntry.Type;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigService.ConfigKey;
import de.cyranix.services.ConfigService.MessageFlowNotificationType;
import de.cyranix.services.ConfigService.NavigationBESDisplayMode;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.utils.MappableEnumUtils;
import de.cyranix.utils.ProxyUtils;
import de.cyranix.utils.Utils;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.firstlevel.FirstLevelBean;
import de.cyranix.web.modules.uss.USSSettingsBean;
import de.cyranix.web.utils.ConfigUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no fields of its own. Each call to execute builds its own bean and looks its services up
 * in the registry.
 */
class SettingsCommand extends ServletCommand {
    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // A fresh bean is made per request. Its error code is changed only on the submit path, so
        // a plain view keeps the bean's initial value.
        AdminSettingsBean adminSettingsBean = new AdminSettingsBean();
        ConfigService configService = getServiceRegistry().getService(ConfigService.class);

        // check if someone changed a setting
        if ("submit".equals(req.getParameter("act"))) {
            // The error code is cleared before any field is handled. Every later failure
            // overwrites it, so only the code of the last failing field reaches the view.
            adminSettingsBean.setError(0);
            // update settings
            configService.setValue(ConfigKey.PROXY_HOST, req.getParameter("proxyHost"));
            configService.setValue(ConfigKey.PROXY_PORT, req.getParameter("proxyPort"));
            configService.setValue(ConfigKey.PROXY_USER, req.getParameter("proxyUser"));
            // The proxy password is replaced only when the posted value is not the "*****" mask
            // and matches the repeat field. A mismatch leaves the stored password unchanged and
            // sets no error code, unlike the SMTP password below.
            if (!"*****".equals(req.getParameter("proxyPassword"))
                    && (req.getParameter("proxyPassword").equals(req.getParameter("proxyPasswordRepeat")))) {
                configService.setValue(ConfigKey.PROXY_PASSWORD, req.getParameter("proxyPassword"));
            }

            // apply the stored proxy settings
            String proxyHost = (String) configService.getValue(ConfigKey.PROXY_HOST);
            // The proxy is applied from the values just stored, not from the request. A masked,
            // unchanged password therefore still applies the stored one, and every proxy value is
            // applied again on each submit.
            ProxyUtils.setProxyHost(proxyHost);
            String proxyPort = (String) configService.getValue(ConfigKey.PROXY_PORT);
            ProxyUtils.setProxyPort(proxyPort);
            String proxyUser = (String) configService.getValue(ConfigKey.PROXY_USER);
            String proxyPassword = (String) configService.getValue(ConfigKey.PROXY_PASSWORD);
            ProxyUtils.setProxyCredentials(proxyUser, proxyPassword);

            configService.setValue(ConfigKey.SMTP_FROM_ADDRESS, req.getParameter("smtpFromAddress"));
            configService.setValue(ConfigKey.SMTP_HOST, req.getParameter("smtpHost"));
            // A non-empty SMTP user turns SMTP authentication on. An empty or missing user turns
            // it off in the else branch.
            if (req.getParameter("smtpUser") != null
                    && req.getParameter("smtpUser").length() > 0) {
                configService.setValue(ConfigKey.SMTP_USER, req.getParameter("smtpUser"));
                // The password is only considered when both fields were posted and the value is
                // not the "***" mask. Resubmitting the form with the mask shown therefore keeps
                // the stored password.
                if (req.getParameter("smtpPassword") != null
                        && req.getParameter("smtpPasswordRepeat") != null
                        && !"***".equals(req.getParameter("smtpPassword"))) {

                    if (req.getParameter("smtpPassword").equals(
                            req.getParameter("smtpPasswordRepeat"))) {
                        // The SMTP password is stored encrypted through PasswordService. The
                        // read-back step below decrypts it again for the bean.
                        configService.setValue(ConfigKey.SMTP_PASSWORD,
                                PasswordService.getInstance().encrypt(req.getParameter("smtpPassword")));
                    } else {
                        // On a mismatch the user name is still saved and SMTP_AUTH is still set to
                        // "1", but the previously stored password is kept.
                        adminSettingsBean.setError(AdminSettingsBean.SMTP_PASS_DONT_MATCH);
                    }
                }
                configService.setValue(ConfigKey.SMTP_AUTH, "1");
            } else {
                // Without a user, the user and password are both cleared, so a later re-enable
                // needs the password entered again.
                configService.setValue(ConfigKey.SMTP_AUTH, "0");
                configService.setValue(ConfigKey.SMTP_USER, "");
                configService.setValue(ConfigKey.SMTP_PASSWORD, "");
            }

            // Each setIntegerConfigValue call is independent. For example, "30" stores 30, an
            // empty field keeps the old value, and "3O" stores nothing and sets NOT_A_NUMBER,
            // while the other fields are still processed.
            setIntegerConfigValue(req, adminSettingsBean, "pingThreshold", ConfigKey.PING_THRESHOLD);
            if (!Utils.isEmpty(req.getParameter("slaPingThreshold"))) {
                String slaPingThreshold = req.getParameter("slaPingThreshold");
                // A decimal comma is accepted by turning every comma into a dot, so "99,5" is
                // stored as 99.5f. The check is "> 0", so a leading comma is left as it is. As for
                // the integer fields, an empty value is skipped and one that cannot be parsed is
                // not stored and flags error 2.
                if (slaPingThreshold.indexOf(",") > 0) {
                    slaPingThreshold = slaPingThreshold.replaceAll(",", ".");
                }
                try {
                    configService.setValue(ConfigService.ConfigKey.SLA_PING_THRESHOLD, Float.parseFloat(slaPingThreshold));
                } catch (NumberFormatException e) {
                    adminSettingsBean.setError(AdminSettingsBean.NOT_A_NUMBER);
                }
            }
            // Handled the same way as slaPingThreshold, comma conversion included, but stored
            // under SLA_AVAILABLE_THRESHOLD.
            if (!Utils.isEmpty(req.getParameter("slaAvailThreshold"))) {
                String slaAvailThreshold = req.getParameter("slaAvailThreshold");
                if (slaAvailThreshold.indexOf(",") > 0) {
                    slaAvailThreshold = slaAvailThreshold.replaceAll(",", ".");
                }
                try {
                    configService.setValue(ConfigService.ConfigKey.SLA_AVAILABLE_THRESHOLD, Float.parseFloat(slaAvailThreshold));
                } catch (NumberFormatException e) {
                    adminSettingsBean.setError(AdminSettingsBean.NOT_A_NUMBER);
                }
            }

            setIntegerConfigValue(req, adminSettingsBean, "userCountThreshold", ConfigKey.USER_COUNT_THRESHOLD);
            setIntegerConfigValue(req, adminSettingsBean, "pendingsMsgsThreshold", ConfigKey.PENDING_MESSAGES_THRESHOLD);
            setIntegerConfigValue(req, adminSettingsBean, "freeLicensesThreshold", ConfigKey.FREE_LICENSES_THRESHOLD);

            setIntegerConfigValue(req, adminSettingsBean, "hourlyFailedMsgThreshold", ConfigKey.HOURLY_FAILED_MESSAGES_THRESHOLD);
            setIntegerConfigValue(req, adminSettingsBean, "dailyFailedMsgThreshold", ConfigKey.DAILY_FAILED_MESSAGES_THRESHOLD);

            // A checkbox counts as true only when its parameter is exactly "on". An unchecked box
            // is not posted at all and is therefore stored as false.
            configService.setValue(ConfigKey.TRAFFIC_LIMIT_USER_NOTIFICATION,
                    Boolean.valueOf("on".equals(req.getParameter("TrafficLimitUserNotification"))));
            setIntegerConfigValue(req, adminSettingsBean, "TrafficLimitWarningPercent", ConfigKey.TRAFFIC_LIMIT_WARNING_PERCENT);
            setIntegerConfigValue(req, adminSettingsBean, "defaultTrafficLimit", ConfigKey.TRAFFIC_LIMIT);
            configService.setValue(ConfigKey.AUTO_DISABLE_MDS, Boolean.valueOf("on".equals(req.getParameter("autoDisableMDS"))));

            setIntegerConfigValue(req, adminSettingsBean, "OutOfCoverageMinimumMinutes", ConfigKey.OUT_OF_COVERAGE_MINIMUM_MINUTES);
            setIntegerConfigValue(req, adminSettingsBean, "OutOfCoverageMinimumDevices", ConfigKey.OUT_OF_COVERAGE_MINIMUM_DEVICES);
            setIntegerConfigValue(req, adminSettingsBean, "OutOfCoverageMinimumPercent", ConfigKey.OUT_OF_COVERAGE_MINIMUM_PERCENT);

            setIntegerConfigValue(req, adminSettingsBean, "MessageFlowPercent", ConfigKey.MESSAGE_FLOW_PERCENT);
            setIntegerConfigValue(req, adminSettingsBean, "MaxMsgCount", ConfigKey.MESSAGE_FLOW_MAX_MESSAGE_COUNT);
            setIntegerConfigValue(req, adminSettingsBean, "MessageFlowMaxSeconds", ConfigKey.MESSAGE_FLOW_MAX_SECONDS);
            setIntegerConfigValue(req, adminSettingsBean, "MessageFlowMinimumCount", ConfigKey.MESSAGE_FLOW_MINIMUM_COUNT);
            setIntegerConfigValue(req, adminSettingsBean, "MessageTrackingKeepHours", ConfigKey.MESSAGE_FLOW_KEEP_HOURS);
            // The posted string is converted to a MessageFlowNotificationType constant by
            // MappableEnumUtils, so the stored value is the enum itself. The read-back step below
            // casts it back to that type.
            configService.setValue(ConfigKey.MESSAGE_FLOW_WARNING_TYPE, MappableEnumUtils.getEnum(MessageFlowNotificationType.values(),
                    req.getParameter("WarningType")));
            setIntegerConfigValue(req, adminSettingsBean, "FixedRuntimeSeconds", ConfigKey.MESSAGE_FLOW_FIXED_RUNTIME);
            configService.setValue(ConfigKey.HIDE_EAPWDS, Boolean.valueOf("on".equals(req.getParameter("HideEA"))));
            setIntegerConfigValue(req, adminSettingsBean, "EADefaultExpiryTime", ConfigKey.EA_DEFAULT_EXPIRY_TIME);
            configService.setValue(ConfigKey.SEND_EA_NOTIFICATIONS, Boolean.valueOf("on".equals(req.getParameter("sendEANotifications"))));

            // The URL is stored exactly as posted, with no format check.
            configService.setValue(ConfigKey.BNATOR_URL, req.getParameter("bnator.url"));
            setIntegerConfigValue(req, adminSettingsBean, "TopCount", ConfigKey.TOP_COUNT);
            setIntegerConfigValue(req, adminSettingsBean, "PerPage", ConfigKey.PER_PAGE_COUNT);
            setIntegerConfigValue(req, adminSettingsBean, "logentryage", ConfigKey.LOGGING_MAXAGE);
            setIntegerConfigValue(req, adminSettingsBean, "logentrycount", ConfigKey.LOGGING_MAXCOUNT);
            setIntegerConfigValue(req, adminSettingsBean, "hangingthreads.notification.waitcount", ConfigKey.HANGING_THREADS_NOTIFICATION_WAIT_COUNT);
            configService.setValue(ConfigKey.NAVIGATION_BES_DISPLAY_MODE, MappableEnumUtils.getEnum(NavigationBESDisplayMode.values(),
                    req.getParameter("navigation.besdisplaymode")));

            configService.setValue(ConfigKey.MAIL_ROUND_TRIP_WARNING_TYPE, MappableEnumUtils.getEnum(MessageFlowNotificationType.values(),
                    req.getParameter("mrt.warningtype")));
            setIntegerConfigValue(req, adminSettingsBean, "mrt.warningruntime", ConfigKey.MAIL_ROUND_TRIP_WARNING_RUNTIME);
            setIntegerConfigValue(req, adminSettingsBean, "mrt.averagepercent", ConfigKey.MAIL_ROUND_TRIP_AVERAGE_PERCENT);
            setIntegerConfigValue(req, adminSettingsBean, "mrt.maximumruntime", ConfigKey.MAIL_ROUND_TRIP_MAXIMUM_RUNTIME);
            setIntegerConfigValue(req, adminSettingsBean, "mrt.keephours", ConfigKey.MAIL_ROUND_TRIP_KEEP_HOURS);

            // language stuff
            configService.setValue(ConfigKey.LANGUAGE_DEFAULT, req.getParameter("languageDefault"));

            // Ticking languageReset replaces the language token and then resets every user's
            // language through BESService. The new default language is saved first, just above.
            if ("on".equals(req.getParameter("languageReset"))) {
                // create a new token

                String oldToken = "";
                oldToken = (String) configService.getValue(ConfigKey.LANGUAGE_TOKEN);

                // Each token is 4 letters drawn from the 26 uppercase letters, giving 26^4 =
                // 456976 possible tokens.
                Random random = new Random();
                String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                String newToken = "";
                // The loop repeats only when the new token equals the stored one, so a reset
                // always yields a different token.
                do {
                    StringBuffer b = new StringBuffer();
                    for (int i = 0; i < 4; i++) {
                        b.append(chars.charAt(random.nextInt(chars.length())));
                    }
                    newToken = b.toString();
                } while (oldToken.equals(newToken));
                configService.setValue(ConfigKey.LANGUAGE_TOKEN, newToken);

                // update users
                BESService besService = getServiceRegistry().getService(BESService.class);
                // This runs only on a reset, after the new token has been stored.
                besService.setAllUsersLanguageToStandard();

            }

            // For these keys the request parameter name is the config key string itself. Every
            // listed key is written on each submit, so a key whose box was not posted becomes
            // false.
            for (ConfigKey key : FirstLevelBean.BOOLEAN_CONFIGS) {
                configService.setValue(key, Boolean.valueOf(("on".equals(req.getParameter(key.getKey())))));
            }

            // update uss settings
            for (ConfigKey key : USSSettingsBean.BOOLEAN_CONFIGS) {
                // The USS switches follow the same rule, with the parameter named after the key
                // and true only for "on".
                configService.setValue(key, Boolean.valueOf(("on".equals(req.getParameter(key.getKey())))));
            }
            
            // update Domino settings
            updateDominoSettings(req);

            // A submit is logged here as "changed settings", and the view step at the end logs
            // "view settings" as well, so one submit writes two log entries.
            logUserAction(req, "changed settings");
        }

        // set the proxy settings
        String proxyHost = (String) configService.getValue(ConfigKey.PROXY_HOST);
        // From here on the code runs for every request. It loads the stored values into the bean,
        // so values rejected during the submit show their old stored value.
        adminSettingsBean.setProxyHost(proxyHost);

        String proxyPort = (String) configService.getValue(ConfigKey.PROXY_PORT);
        adminSettingsBean.setProxyPort(proxyPort);

        String proxyUser = (String) configService.getValue(ConfigKey.PROXY_USER);
        adminSettingsBean.setProxyUser(proxyUser);

        String proxyPassword = (String) configService.getValue(ConfigKey.PROXY_PASSWORD);
        adminSettingsBean.setProxyPassword(proxyPassword);

        // set the SMTP settings
        String smtpFromAddress = (String) configService.getValue(ConfigKey.SMTP_FROM_ADDRESS);
        adminSettingsBean.setSmtpFromAddress(smtpFromAddress);

        String smtpHost = (String) configService.getValue(ConfigKey.SMTP_HOST);
        adminSettingsBean.setSmtpHost(smtpHost);

        String smtpUser = (String) configService.getValue(ConfigKey.SMTP_USER);
        adminSettingsBean.setSmtpUser(smtpUser);

        String smtpPassEncrypted = (String) configService.getValue(ConfigKey.SMTP_PASSWORD);
        // SMTP_PASSWORD holds the PasswordService-encrypted form, so it is decrypted before being
        // shown in the form.
        adminSettingsBean.setSmtpPassword(PasswordService.getInstance().decrypt(smtpPassEncrypted));

        // ping threshold
        adminSettingsBean.setPingThreshold(Integer.toString(configService.getIntegerValue(ConfigKey.PING_THRESHOLD)));

        // SLA ping threshold
        adminSettingsBean.setSlaPingThreshold(Float.toString(configService.getFloatValue(ConfigKey.SLA_PING_THRESHOLD)));

        // SLA available threshold
        adminSettingsBean.setSlaAvailThreshold(Float.toString(configService.getFloatValue(ConfigKey.SLA_AVAILABLE_THRESHOLD)));

        // user count threshold
        adminSettingsBean.setUserCountThreshold(Integer.toString(configService.getIntegerValue(ConfigKey.USER_COUNT_THRESHOLD)));

        // pendings msgs threshold
        adminSettingsBean.setPendingsMsgsThreshold(Integer.toString(configService.getIntegerValue(ConfigKey.PENDING_MESSAGES_THRESHOLD)));

        // free licenses threshold
        adminSettingsBean.setFreeLicensesThreshold(Integer.toString(configService.getIntegerValue(ConfigKey.FREE_LICENSES_THRESHOLD)));

        // traffic limit
        adminSettingsBean.setDefaultTrafficLimit(Integer.toString(configService.getIntegerValue(ConfigKey.TRAFFIC_LIMIT)));
        // Boolean settings go to the bean as booleans. The threshold fields above are passed as
        // strings made with Integer.toString, and the SLA thresholds with Float.toString, so a
        // stored 99.5f shows as "99.5".
        adminSettingsBean.setTrafficLimitUserNotification(configService.getBooleanValue(ConfigKey.TRAFFIC_LIMIT_USER_NOTIFICATION));
        adminSettingsBean.setTrafficLimitWarningPercent(Integer.toString(configService.getIntegerValue(ConfigKey.TRAFFIC_LIMIT_WARNING_PERCENT)));

        // Disable MDS
        adminSettingsBean.setAutoDisableMDS(configService.getBooleanValue(ConfigKey.AUTO_DISABLE_MDS));

        // failed messages threshold
        adminSettingsBean.setHourlyFailedMsgThreshold(configService.getIntegerValue(ConfigService.ConfigKey.HOURLY_FAILED_MESSAGES_THRESHOLD));
        // Unlike the thresholds above, the failed-message thresholds and the settings below are
        // passed to the bean as int, not as strings.
        adminSettingsBean.setDailyFailedMsgThreshold(configService.getIntegerValue(ConfigService.ConfigKey.DAILY_FAILED_MESSAGES_THRESHOLD));

        // out of coverage and message flow settings
        adminSettingsBean.setOocDevices(configService.getIntegerValue(ConfigKey.OUT_OF_COVERAGE_MINIMUM_DEVICES));
        adminSettingsBean.setOocPercent(configService.getIntegerValue(ConfigKey.OUT_OF_COVERAGE_MINIMUM_PERCENT));
        adminSettingsBean.setOocMinutes(configService.getIntegerValue(ConfigKey.OUT_OF_COVERAGE_MINIMUM_MINUTES));
        adminSettingsBean.setMfPercent(configService.getIntegerValue(ConfigKey.MESSAGE_FLOW_PERCENT));
        adminSettingsBean.setMfMaxMsgCount(configService.getIntegerValue(ConfigKey.MESSAGE_FLOW_MAX_MESSAGE_COUNT));
        adminSettingsBean.setMfFixedRuntimeSeconds(configService.getIntegerValue(ConfigKey.MESSAGE_FLOW_FIXED_RUNTIME));
        // getValue returns Object. The cast holds because the submit path stores an enum constant
        // from MappableEnumUtils under this key.
        MessageFlowNotificationType mfWarningType = (ConfigService.MessageFlowNotificationType) configService.getValue(ConfigKey.MESSAGE_FLOW_WARNING_TYPE);
        adminSettingsBean.setMfNotificationType(mfWarningType);
        adminSettingsBean.setMfMaxSeconds(configService.getIntegerValue(ConfigKey.MESSAGE_FLOW_MAX_SECONDS));
        adminSettingsBean.setMfMinimumCount(configService.getIntegerValue(ConfigKey.MESSAGE_FLOW_MINIMUM_COUNT));
        // BNator URL
        String bnatorURL = (String) configService.getValue(ConfigKey.BNATOR_URL);
        adminSettingsBean.setBnatorURL(bnatorURL);
        // TopCount
        adminSettingsBean.setTopCount(configService.getIntegerValue(ConfigKey.TOP_COUNT));
        // HideEA
        adminSettingsBean.setHideEA(configService.getBooleanValue(ConfigKey.HIDE_EAPWDS));
        // EADefaultExpiryTime
        adminSettingsBean.setEADefaultExpiryTime(configService.getIntegerValue(ConfigKey.EA_DEFAULT_EXPIRY_TIME));
        adminSettingsBean.setSendEANotifications(configService.getBooleanValue(ConfigKey.SEND_EA_NOTIFICATIONS));

        // PageSize
        adminSettingsBean.setPerPage(configService.getIntegerValue(ConfigKey.PER_PAGE_COUNT));

        // LogEntry age/count
        adminSettingsBean.setLogEntryAge(configService.getIntegerValue(ConfigKey.LOGGING_MAXAGE));
        adminSettingsBean.setLogEntryCount(configService.getIntegerValue(ConfigKey.LOGGING_MAXCOUNT));

        // Message tracking keep hours
        adminSettingsBean.setMtKeepHours(configService.getIntegerValue(ConfigKey.MESSAGE_FLOW_KEEP_HOURS));

        // Hanging thread notification wait count
        adminSettingsBean.setHangingThreadsNotificationWaitCount(configService.getIntegerValue(ConfigKey.HANGING_THREADS_NOTIFICATION_WAIT_COUNT));

        // Navigation BES Display mode
        NavigationBESDisplayMode navigationBESDisplayMode = (ConfigService.NavigationBESDisplayMode) configService.getValue(ConfigKey.NAVIGATION_BES_DISPLAY_MODE);
        adminSettingsBean.setNavigationBESDisplayMode(navigationBESDisplayMode);

        // Mail Round Trip warning type
        MessageFlowNotificationType mrtNotificationType = (ConfigService.MessageFlowNotificationType) configService.getValue(ConfigKey.MAIL_ROUND_TRIP_WARNING_TYPE);
        adminSettingsBean.setMrtNotificationType(mrtNotificationType);
        adminSettingsBean.setMrtWarningRuntime(configService.getIntegerValue(ConfigKey.MAIL_ROUND_TRIP_WARNING_RUNTIME));
        adminSettingsBean.setMrtAveragePercent(configService.getIntegerValue(ConfigKey.MAIL_ROUND_TRIP_AVERAGE_PERCENT));
        adminSettingsBean.setMrtMaximumRuntime(configService.getIntegerValue(ConfigKey.MAIL_ROUND_TRIP_MAXIMUM_RUNTIME));
        adminSettingsBean.setMrtKeepHours(configService.getIntegerValue(ConfigKey.MAIL_ROUND_TRIP_KEEP_HOURS));

        // set configuration of first level links
        adminSettingsBean.setFirstLevelBean(ConfigUtils.getFirstLevelBean(configService));
        
        // set USS configuration
        for (ConfigKey key : USSSettingsBean.BOOLEAN_CONFIGS) {
            // The USS switches are read key by key from the same list that the submit path writes,
            // so form and storage stay in step.
            adminSettingsBean.getUssSettingsBean().setEnabled(key, configService.getBooleanValue(key));
        }

        // set Domino configuration
        addDominoSettings(adminSettingsBean);
        
        // Language
        String language = (String) configService.getValue(ConfigKey.LANGUAGE_DEFAULT);
        adminSettingsBean.setLanguageDefault(language);

        // Update view
        req.setAttribute("adminSettingsBean", adminSettingsBean);
        // Logged on every request, including after a submit.
        logUserAction(req, "view settings");
    }

    /**
     * Stores an integer setting from one request parameter. An empty value is skipped and leaves
     * the stored value as it was. A value Integer.parseInt rejects, such as "12.5" or " 7", is not
     * stored and sets NOT_A_NUMBER on the bean. ConfigService is looked up again on each call.
     */
    private void setIntegerConfigValue(HttpServletRequest req, AdminSettingsBean adminSettingsBean, String parameter,
            ConfigKey key) {
        String stringValue = req.getParameter(parameter);
        if (Utils.isEmpty(stringValue)) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException e) {
            adminSettingsBean.setError(AdminSettingsBean.NOT_A_NUMBER);
            return;
        }

        ConfigService configService = getServiceRegistry().getService(ConfigService.class);
        // Only reached after a successful parse, so a bad value never replaces the stored one.
        configService.setValue(key, Integer.valueOf(value));
    }
    
    /**
     * Fills the Domino part of the bean, but only when DominoServerService reports servers.
     * Otherwise it just hides that section and leaves the type and severity data unset.
     */
    private void addDominoSettings(AdminSettingsBean adminSettingsBean) {
        ServiceRegistry serviceRegistry = getServiceRegistry();
        DominoServerService dominoServerService = serviceRegistry.getService(DominoServerService.class);
        if (!dominoServerService.hasDominoServers()) {
            adminSettingsBean.setShowDominoSettings(false);
            return;
        } 
        ConfigService configService = serviceRegistry.getService(ConfigService.class);
        // Two maps, both keyed by log entry Type: one holds the severity at which entries are
        // saved, the other the severity at which they trigger a notification.
        Map<Type, Severity> saveSeverities = new HashMap<Type, Severity>();
        Map<Type, Severity> notifySeverities = new HashMap<Type, Severity>();
        for (Type type : DominoLogEntry.Type.values()) {
            // The setting is stored per Type under a sub-key built from the type's mapped value as
            // a string, the same sub-key updateDominoSettings writes. The stored Integer is then
            // mapped to a Severity constant.
            Integer value = (Integer) configService.getValue(ConfigKey.DOMINO_LOG_SAVE_SEVERITY, Integer.toString(type.getMappedValue()));
            saveSeverities.put(type, MappableEnumUtils.getEnum(Severity.values(), value));
            value = (Integer) configService.getValue(ConfigKey.DOMINO_LOG_NOTIFY_SEVERITY, Integer.toString(type.getMappedValue()));
            notifySeverities.put(type, MappableEnumUtils.getEnum(Severity.values(), value));
        }
        // The full Severity and Type lists are passed along with the two maps, so the view can
        // show a choice for every combination.
        adminSettingsBean.setDominoLogSeverities(Severity.values());
        adminSettingsBean.setDominoLogTypes(Type.values());
        adminSettingsBean.setDominoSaveSeverities(saveSeverities);
        adminSettingsBean.setDominoNotifySeverities(notifySeverities);
    }

    /**
     * Saves one save severity and one notify severity per Domino log Type. Parameters are named
     * "dominoLogSaveSeverity." and "dominoLogNotifySeverity." followed by the type's mapped value.
     * Nothing is saved when no Domino servers exist, which matches addDominoSettings hiding the
     * section.
     */
    private void updateDominoSettings(HttpServletRequest req) {
        ServiceRegistry serviceRegistry = getServiceRegistry();
        DominoServerService dominoServerService = serviceRegistry.getService(DominoServerService.class);
        if (!dominoServerService.hasDominoServers()) {
            return;
        }
        ConfigService configService = serviceRegistry.getService(ConfigService.class);
        int value;
        for (Type type : DominoLogEntry.Type.values()) {
            // This parse is not guarded like setIntegerConfigValue. A missing or non-numeric value
            // throws a NumberFormatException out of execute, after all earlier settings of this
            // submit have already been stored.
            value = Integer.parseInt(req.getParameter("dominoLogSaveSeverity." + type.getMappedValue()));
            configService.setValue(ConfigKey.DOMINO_LOG_SAVE_SEVERITY, Integer.toString(type.getMappedValue()), value);
            value = Integer.parseInt(req.getParameter("dominoLogNotifySeverity." + type.getMappedValue()));
            configService.setValue(ConfigKey.DOMINO_LOG_NOTIFY_SEVERITY, Integer.toString(type.getMappedValue()), value);
        }
    }
}
