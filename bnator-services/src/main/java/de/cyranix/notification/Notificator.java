/*
 * Turns monitoring events (BES limits and SRP failures, host ping, offline, service, disk and
 * agent checks, provider coverage, Domino tasks and logs, module crashes, mail round trips, user
 * traffic limits) into email NotificationDBBean records and submits each as a NotificationSender
 * to the shared ScheduledExecutorService. Admin-side events resolve recipients through UserService
 * (by BES, host, mail server, Domino server, all BES or admins), skip first-level users, and
 * render text through a TextFactory in adminLanguage. Many add/clear pairs share a per-key map
 * whose entry marks an event as reported, so the add mails once and the clear mails only after an
 * add. Message-flow events count calls per server instead, and hanging-thread checks reschedule
 * themselves through tracked futures. The singleton needs initialize before getInstance and is
 * reset by destroy.
 */
package de.cyranix.notification;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.eventlog.EventLogService;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.User;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MailRoundTripMail;
import de.cyranix.materials.domino.DominoLogEntry;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.domino.DominoTask;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.module.ModuleType;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.UserServiceException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.HangingThreadsService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.NumberFormater;
import de.cyranix.utils.TimesHelper;
import de.drarivel.bnator.materials.host.Harddisk;
import de.drarivel.bnator.materials.host.Service;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Notification service for events in the B*Nator system.
 *
 * Each notification is handed to a NotificationSender, which is run by the
 * executor service.
 */
public class Notificator {
  /**
   * Suffix appended to a message key to form its subject key, for example "admin.srpfailed"
   * becomes "admin.srpfailed.subject"; most factories below derive their subject key this way,
   * while the user traffic mails spell out their subject keys literally.
   */
  public static final String SUBJECT_SUFFIX = ".subject";

  private final Logger logger = Logger.getLogger(Notificator.class);

  /**
   * Process-wide singleton: set by initialize, returned by getInstance and cleared by destroy.
   */
  private static Notificator instance;

  /**
   * The assert guards against a second initialization only when assertions are enabled; without
   * them a repeated call silently replaces the existing instance and its tracking maps.
   */
  public static void initialize(ServiceRegistry registry) {
    assert instance == null;

    instance = new Notificator(registry);
  }

  /**
   * With assertions disabled this returns null before initialize has run or after destroy.
   */
  public static Notificator getInstance() {
    assert instance != null;

    return instance;
  }

  /**
   * Services are looked up from the registry inside each method rather than cached, except the
   * executor, which is fetched once in the constructor.
   */
  private ServiceRegistry registry;
  /**
   * Locale used to render every admin notification built by addNotifications; user traffic mails
   * use the user's own language instead.
   */
  private Locale adminLanguage = Locale.ENGLISH;
  /**
   * Runs the NotificationSender tasks and the self-rescheduling HangingThreadNotificationSender
   * checks.
   */
  private ScheduledExecutorService executorService;

  /**
   * Package-private so instances are normally created through initialize; it also initializes the
   * DataComplianceNotificator singleton, which destroy tears down again.
   */
  Notificator(ServiceRegistry registry) {
    this.registry = registry;

    executorService = registry.getService(ScheduledExecutorService.class);

    DataComplianceNotificator.initialize(registry);
  }

  /**
   * Takes effect only for notifications built after the call, because texts are rendered when the
   * notification is created, not when it is sent.
   */
  public void setAdminLanguage(Locale adminLanguage) {
    this.adminLanguage = adminLanguage;
  }

  /**
   * Delivery is asynchronous: the method returns once the sender is queued, and the returned
   * Future is discarded, so nothing that happens in NotificationSender reaches the caller.
   */
  public void addNotification(NotificationDBBean notification) {
    assert notification != null;

    executorService.submit(new NotificationSender(registry, notification));
  }

  /**
   * Destroys the data compliance notificator first, then drops the singleton; the tracking maps go
   * with the instance, so a new initialize starts with no event marked as reported.
   */
  public void destroy() {
    DataComplianceNotificator.getInstance().destroy();

    instance = null;
  }

  /**
   * Builds one email per recipient, skipping FIRSTLEVEL users; the factory is called again for
   * each user, always with adminLanguage. With three users of which one is FIRSTLEVEL, two
   * notifications are submitted; an empty array submits none.
   */
  private void addNotifications(User[] users, int notificationType, TextFactory textFactory) {
    for (User user : users) {
      if (user.getType() != User.Type.FIRSTLEVEL) {
        NotificationDBBean notification = new NotificationDBBean();
        notification.setUserId(user.getId());
        // The user's email address is used as-is; no check is made for an empty or missing address
        // before queueing.
        notification.setReceiver(user.getEmail());
        notification.setTransportType(NotificationDBBean.TRANSPORT_EMAIL);
        notification.setNotificationType(notificationType);
        // The subject is the localized "admin.notification.subject" text, then ": ", then the
        // factory's subject, so every admin mail shares a common prefix.
        notification.setSubject(LanguageService.getString(adminLanguage, "admin.notification.subject") + ": " + textFactory.getSubject(adminLanguage));
        notification.setMessage(textFactory.getMessage(adminLanguage));
        // Timestamp is the moment of creation in the default time zone, not the moment of sending.
        notification.setTime(new GregorianCalendar());
        addNotification(notification);
      }
    }
  }

  /**
   * add notification for all user which are warned about problems of the given BES server
   *
   * @param besServerId the BES id
   * @param besSqlServerId the besSqlServerId
   * @param notificationType the type of notification
   * @param textFactory the message factory
   */
  public void addNotificationsForBES(Long besServerId, Long besSqlServerId, int notificationType, TextFactory textFactory) {
    // Recipients are the users registered for this BES and SQL server pair; a UserServiceException
    // is logged and swallowed, so callers are never told that no mail went out.
    UserService userService = registry.getService(UserService.class);
    try {
      User[] users = userService.getNotifyUsersForBES(besServerId, besSqlServerId);

      addNotifications(users, notificationType, textFactory);
    } catch (UserServiceException e) {
      logger.error("error getting users to notify", e);
    }
  }

  /**
   * add notification for all user which are warned about problems of any BES server
   *
   * @param notificationType the type of notification
   * @param textFactory the message factory
   */
  private void addNotificationsForAllBES(int notificationType, TextFactory textFactory) {
    // Used for provider coverage events, which concern every BES rather than one server; errors
    // are logged and swallowed like the other lookups.
    UserService userService = registry.getService(UserService.class);
    try {
      User[] users = userService.getNotifyUsersForAllBES();

      addNotifications(users, notificationType, textFactory);
    } catch (UserServiceException e) {
      logger.error("error getting users to notify", e);
    }
  }

  /**
   * add notification for all user which are warned about problems of the given host
   *
   * @param hostId the host id
   * @param notificationType the type of notification
   * @param textFactory the message factory
   */
  private void addNotificationsForHost(Long hostId, int notificationType, TextFactory textFactory) {
    // Resolves the users registered for the host id; same error handling as the BES variant.
    UserService userService = registry.getService(UserService.class);
    try {
      User[] users = userService.getNotifyUsersForHostId(hostId);

      addNotifications(users, notificationType, textFactory);
    } catch (UserServiceException e) {
      logger.error("error getting users to notify", e);
    }
  }

  /**
   * add notification for all user which are warned about problems of the given
   * mail server
   *
   * @param mailServerId the mailserver id
   * @param notificationType the type of notification
   * @param textFactory the message factory
   */
  private void addNotificationsForMailServer(Long mailServerId, int notificationType, TextFactory textFactory) {
    // Resolves the users registered for one mail server; used by the mail message-flow counter.
    UserService userService = registry.getService(UserService.class);
    try {
      User[] users = userService.getNotifyUsersForMail(mailServerId);

      addNotifications(users, notificationType, textFactory);
    } catch (UserServiceException e) {
      logger.error("error getting users to notify", e);
    }
  }

  /**
   * add notification for all user which are warned about problems of the given
   * domino server
   *
   * @param dominoServer the domino server
   * @param notificationType the type of notification
   * @param textFactory the message factory
   */
  private void addNotificationsForDominoServer(
          DominoServer dominoServer, int notificationType, TextFactory textFactory) {
    // Merges the recipients of every BES attached to the Domino server with those of the Domino
    // mail server, so one event reaches both groups.
    UserService userService = registry.getService(UserService.class);
    BESService besService = registry.getService(BESService.class);
    MailServerService mailServerService = registry.getService(MailServerService.class);
    try {
      // The set drops users that appear for several BES servers or for both BES and mail, as far
      // as User's equals and hashCode identify them as the same.
      Set<User> users = new HashSet<>();
      BESServerDBBean[] besServers = besService.getBESServersForDominoServer(dominoServer);
      for (BESServerDBBean besServer : besServers) {
        for (User user : userService.getNotifyUsersForBES(besServer.getBesId(), besServer.getBesSqlServerId())) {
          users.add(user);
        }
      }
      // A missing Domino mail server is only logged; the users collected from the BES servers are
      // still notified.
      try {
        MailServer mailServer = mailServerService.getDominoMailServerByDominoServer(dominoServer);
        for (User user : userService.getNotifyUsersForMail(mailServer.getId())) {
          users.add(user);
        }
      } catch (ItemNotFoundException e) {
        logger.error("mail server for domino server not found");
      }
      // A UserServiceException from any of the lookups skips this call, so nobody is notified when
      // one lookup fails.
      addNotifications(users.toArray(new User[users.size()]), notificationType, textFactory);
    } catch (UserServiceException e) {
      logger.error("error getting users to notify", e);
    }
  }

  /**
   * add notification for all admins
   *
   * @param notificationType the type of notification
   * @param textFactory the message factory
   */
  private void addNotificationsForBNator(int notificationType, TextFactory textFactory) {
    UserService userService = registry.getService(UserService.class);
    try {
      // Recipients are all admins, still filtered by addNotifications, so first-level admins
      // receive nothing.
      addNotifications(userService.getAdmins(), notificationType, textFactory);
    } catch (UserServiceException e) {
      logger.error("error getting users to notify", e);
    }
  }

  /**
   * create an email notification for the given arguments
   * @param receiver the email address of the receiver
   * @param subject the email subject
   * @param message the email message
   * @throws NotificationException thrown if the notification cannot be send
   */
  public void addEmail(String receiver, String subject, String message) throws NotificationException {
    // Unlike addNotifications, no user id is set, the subject is not prefixed and no user-type
    // filter applies; the receiver and texts are used exactly as given.
    NotificationDBBean notification = new NotificationDBBean();
    notification.setReceiver(receiver);
    notification.setTransportType(NotificationDBBean.TRANSPORT_EMAIL);
    notification.setNotificationType(NotificationDBBean.TYPE_EMAIL);
    notification.setSubject(subject);
    notification.setMessage(message);
    notification.setTime(new GregorianCalendar());
    addNotification(notification);
  }

  /**
   * create an notification by using a text factory for the given user
   * @param user the BES user receiving the email in his language
   * @param textFactory the message factory
   * @throws NotificationException thrown if the notification cannot be send
   */
  private void addEmail(BESUserDBBean user, TextFactory textFactory) throws NotificationException {
    // Renders both texts in the BES user's configured language, resolved through LanguageService,
    // and mails the user's mailbox SMTP address.
    LanguageService languageService = LanguageService.getInstance();
    Locale userLanguage = languageService.getLocale(languageService.getUserLanguage(user));
    addEmail(user.getMailboxSMTPAddress(), textFactory.getSubject(userLanguage), textFactory.getMessage(userLanguage));
  }

  /**
   * Send E-Mail notification to this user if communication is disabled due to
   * the traffic limit has been exceeded.
   *
   * @param userBean
   *          BES user
   */
  public void sendMDSTrafficDisabledInfo(final BESUserDBBean userBean, final long trafficLimit) {
    // The limit is divided by 1024 with integer division, so 5,000,000 is shown as 4882 and the
    // remainder is dropped; a NotificationException is only logged as a warning.
    try {
	addEmail(userBean, new TextFactory() {
	  public String getMessage(Locale locale) {
	    // Subject and message use separate literal keys rather than SUBJECT_SUFFIX, but both
	    // receive the same scaled limit.
	    return LanguageService.getString(locale, "admin.trafficdisabled", trafficLimit / 1024);
	  }

	  public String getSubject(Locale locale) {
	    return LanguageService.getString(locale, "admin.trafficdisabled.subject", trafficLimit / 1024);
	  }});
    } catch (NotificationException e) {
      logger.warn("could not add email for user " + userBean.getUserName(), e);
    }
  }

  /**
   * Send E-Mail notification to this user if communication is allowed on
   * exceeded traffic limit.
   *
   * @param userBean
   *          BES user
   */
  public void sendMDSTrafficExceededInfo(final BESUserDBBean userBean, final long trafficLimit) {
    // Same flow as the disabled variant with different keys; the user keeps communicating, this
    // only informs them that the limit is exceeded.
    try {
      addEmail(userBean, new TextFactory() {
	public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, "admin.trafficexceeded", trafficLimit / 1024);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.trafficexceeded.subject", trafficLimit / 1024);
	}});
    } catch (NotificationException e) {
      logger.warn("could not add email for user " + userBean.getUserName(), e);
    }
  }

  /**
   * Send E-Mail notification to this user if traffic exceeds the warning limit
   * while communication is allowed.
   *
   * @param userBean
   *          BES user
   */
  public void sendMDSTrafficWarningInfo(final BESUserDBBean userBean, final long trafficLimit, final long monthTraffic) {
    // Both values are scaled the same way, so a month traffic of 3,145,728 and a limit of
    // 5,242,880 appear as 3072 and 5120.
    try {
      addEmail(userBean, new TextFactory() {
	public String getMessage(Locale locale) {
	    return LanguageService.getString(locale, "admin.trafficlimitwarning", monthTraffic / 1024, trafficLimit / 1024);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.trafficlimitwarning.subject", monthTraffic / 1024, trafficLimit / 1024);
	}});
    } catch (NotificationException e) {
      logger.warn("could not add email for user " + userBean.getUserName(), e);
    }
  }

  /**
   * Send E-Mail notification to admin if traffic limit exceeded while
   * communication is disabled.
   */
  public void sendMDSTrafficDisabledInfoToAdmin(
      Long besServerId, Long besSqlServerId, final String besUserName) {
    // The event log line comes first, in the pipe-separated form code, category, name, text; code
    // 14 marks MDS disabled, then the BES's notify users are mailed.
    EventLogService.appendMessage("| 14 | BESUser | " + besUserName + " | MDS disabled");
    addNotificationsForBES(besServerId, besSqlServerId, NotificationDBBean.TYPE_MDS_DISABLED_NOTIFICATION, new TextFactory() {
      // The constant lives in the anonymous class so message and subject keys stay paired, the
      // subject key being MESSAGE_KEY plus ".subject".
      private static final String MESSAGE_KEY = "admin.trafficdisabled.admin.info";

      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, MESSAGE_KEY, besUserName);
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, MESSAGE_KEY + SUBJECT_SUFFIX, besUserName);
      }
    });
  }

  /**
   * Send E-Mail notification to admin if traffic limit exceeded while
   * communication is allowed.
   */
  public void sendMDSTrafficExceededInfoToAdmin(Long besServerId, Long besSqlServerId, final String besUserName) {
    // Same pattern as the disabled admin notice with event code 16; there is no tracking map here,
    // so each call logs and mails again.
    EventLogService.appendMessage("| 16 | BESUser | " + besUserName + " | MDS traffic exceeded");
    addNotificationsForBES(besServerId, besSqlServerId, NotificationDBBean.TYPE_MDS_EXCEEDED_NOTIFICATION, new TextFactory() {
      private static final String MESSAGE_KEY = "admin.trafficexceeded.admin.info";

      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, MESSAGE_KEY, besUserName);
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, MESSAGE_KEY + SUBJECT_SUFFIX, besUserName);
      }
    });
  }

  /**
   * Send E-Mail notification to admin if the user's warning limit has been exceeded.
   */
  public void sendMDSTrafficWarningInfoToAdmin(Long besServerId, Long besSqlServerId, final String besUserName) {
    // Event code 15; like the other traffic notices it is not deduplicated, so repeated calls
    // produce repeated admin mails.
    EventLogService.appendMessage("| 15 | BESUser | " + besUserName + " | MDS traffic warning");
    addNotificationsForBES(besServerId, besSqlServerId, NotificationDBBean.TYPE_MDS_WARNING_NOTIFICATION, new TextFactory() {
      private static final String MESSAGE_KEY = "admin.trafficlimitwarning.admin.info";

      public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, MESSAGE_KEY, besUserName);
      }

      public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, MESSAGE_KEY + SUBJECT_SUFFIX, besUserName);
      }
    });
  }

  /**
   * Presence of a BES id means an SRP failure was reported and not yet cleared; the stored value
   * is the time the entry was added.
   */
  private HashMap<BESServerDBBean.Id, GregorianCalendar> srpConnectionMap = new HashMap<>();

  /**
   * add a notification about a failed SRP connection of the given BES server
   *
   * @param besServer the BES server
   */
  public void addSRPConnectionFailedNotification(final BESServerDBBean besServer) {
    // Repeated failure reports while the entry exists return here, so only the first failure of an
    // outage writes the event log and sends mail.
    if (srpConnectionMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 4 | BES | " + besServer.getName() + " | SRP Connection failed");

    // The entry is stored before the recipients are looked up, so it marks the event as reported
    // even when the lookup finds no one.
    srpConnectionMap.put(besServer.getId(), new GregorianCalendar());
    logger.debug("adding BES " + besServer.getName() + " to srpConnectionMap and sending email to admins");

    // The factory captures the BES bean and reads its name each time a text is rendered, once per
    // recipient.
    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_SRP_CONNECTION_FAILED_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, "admin.srpfailed", besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.srpfailed" + SUBJECT_SUFFIX, besServer.getName());
      }
    });
  }

  /**
   * clear a previous send notification
   *
   * @param besServer the BES server
   */
  public void clearSRPConnectionFailedNotification(final BESServerDBBean besServer) {
    // Without a recorded failure there is nothing to recover from, so no recovery mail or event
    // log entry is produced.
    if (!srpConnectionMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 5 | BES | " + besServer.getName() + " | SRP Connection recovered");

    // Removing the entry re-arms addSRPConnectionFailedNotification, so the next failure for this
    // BES is reported again.
    srpConnectionMap.remove(besServer.getId());
    logger.debug("removing BES " + besServer.getName() + " from srpConnectionMap and sending email to admins");

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_CLEAR_SRP_CONNECTION_FAILED_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, "admin.clearsrpfailed", besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.clearsrpfailed" + SUBJECT_SUFFIX, besServer.getName());
      }
    });
  }

  /**
   * Tracks BES servers already reported for too few free licenses, using the same add/clear gating
   * as the SRP map.
   */
  private HashMap<BESServerDBBean.Id, GregorianCalendar> freeLicenseMap = new HashMap<>();

  /**
   * add a notification about too less free licenses for the given BES server
   *
   * @param besServer the BES server
   * @param freeLicenses number of free licenses on the BES
   * @param freeLicensesThreshold minimum amount of free licenses
   */
  public void addFreeLicenseNotification(
      final BESServerDBBean besServer, final long freeLicenses, final int freeLicensesThreshold) {
    // Only the first low-license report per BES is acted on; the counts passed to later calls are
    // not shown until after a clear.
    if (freeLicenseMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 2 | BES | " + besServer.getName() + " | not enough free licenses (" + freeLicenses + ")");

    freeLicenseMap.put(besServer.getId(), new GregorianCalendar());
    logger.debug("adding BES " + besServer.getName() + " to freeLicenseMap and sending email to admins");

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_FREE_LICENSE_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	// Arguments are passed in the order free licenses, threshold, BES name, so 3 free against a
	// threshold of 10 on bes1 fill the placeholders as 3, 10, bes1.
	return LanguageService.getString(locale, "admin.freelicenseswarning", freeLicenses, freeLicensesThreshold, besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.freelicenseswarning" + SUBJECT_SUFFIX, freeLicenses, freeLicensesThreshold, besServer.getName());
      }
    });
  }

  /**
   * clear a previous send notification
   *
   * @param besServer the BES server
   * @param freeLicenses number of free licenses on the BES
   * @param freeLicensesThreshold minimum amount of free licenses
   */
  public void clearFreeLicensesNotification(final BESServerDBBean besServer, final long freeLicenses, final int freeLicensesThreshold) {
    // Clearing for a BES that was never reported does nothing, which keeps recovery mails paired
    // with earlier warnings.
    if (!freeLicenseMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 3 | BES | " + besServer.getName() + " | enough licenses");

    freeLicenseMap.remove(besServer.getId());
    logger.debug("removing BES " + besServer.getName() + " from freeLicensesMap and sending email to admins");

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_CLEAR_FREE_LICENSE_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, "admin.clearfreelicenseswarning", freeLicenses, freeLicensesThreshold, besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.clearfreelicenseswarning" + SUBJECT_SUFFIX, freeLicenses, freeLicensesThreshold, besServer.getName());
      }
    });
  }


  /**
   * Tracks BES servers reported for reaching the user limit; unlike the SRP and license pairs, its
   * add and clear are synchronized on this instance.
   */
  private HashMap<BESServerDBBean.Id, GregorianCalendar> userLimitMap = new HashMap<>();

  /**
   * add a notification about too many users on BES server
   *
   * @param besServer the BES server
   * @param userCount number of users on the BES
   * @param userCountThreshold the maximum amount of users on BES
   */
  public synchronized void addUserLimitNotification(
      final BESServerDBBean besServer, final int userCount, final int userCountThreshold) {
    // The synchronized method makes this check and the later put one atomic step, so two
    // concurrent reports for the same BES mail only once.
    if (userLimitMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 6 | BES | " + besServer.getName() + " | reached user limit (" + userCount + ")");

    userLimitMap.put(besServer.getId(), new GregorianCalendar());
    logger.debug("adding BES " + besServer.getName() + " to userLimitMap and sending email to admins");

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_USER_LIMIT_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, "admin.userlimitwarning", userCount, userCountThreshold, besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.userlimitwarning" + SUBJECT_SUFFIX, userCount, userCountThreshold, besServer.getName());
      }
    });
  }

  /**
   * clear a previous send notification
   *
   * @param besServer the BES server
   * @param userCount number of users on the BES
   * @param userCountThreshold the maximum amount of users on BES
   */
  public synchronized void clearUserLimitNotification(
      final BESServerDBBean besServer, final int userCount, final int userCountThreshold) {
    // Shares the instance lock with addUserLimitNotification, so a clear cannot interleave between
    // another thread's check and put.
    if (!userLimitMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 7 | BES | " + besServer.getName() + " | user limit recovered");

    userLimitMap.remove(besServer.getId());
    logger.debug("removing BES " + besServer.getName() + " from userLimitMap and sending email to admins");

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_CLEAR_USER_LIMIT_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, "admin.clearuserlimitwarning", userCount, userCountThreshold, besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.clearuserlimitwarning" + SUBJECT_SUFFIX, userCount, userCountThreshold, besServer.getName());
      }
    });
  }

  /**
   * Tracks BES servers reported for too many pending messages, gated and synchronized like the
   * user-limit pair.
   */
  private HashMap<BESServerDBBean.Id, GregorianCalendar> pendingMessagesMap = new HashMap<>();

  /**
   * add a notification about too many messages on BES server
   *
   * @param besServer the BES server
   * @param pendingMessages the actual number of pending messages on BES
   * @param thresholdMessages the maximum number of pending messages
   */
  public synchronized void addPendingMessagesNotification(
      final BESServerDBBean besServer, final int pendingMessages, final int thresholdMessages) {
    // Returns early when already reported; pendingMessages is shown only in the first warning of
    // an episode.
    if (pendingMessagesMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 12 | BES | " + besServer.getName() + " | pending message limit reached (" + pendingMessages + ")");

    pendingMessagesMap.put(besServer.getId(), new GregorianCalendar());
    logger.debug("adding bes " + besServer.getName() + " to pendingMessagesMap and sending email to admins");

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_PENDING_MSG_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, "admin.msgspendingwarning", pendingMessages, thresholdMessages, besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.msgspendingwarning" + SUBJECT_SUFFIX, pendingMessages, thresholdMessages, besServer.getName());
      }
    });
  }

  /**
   * clear a previously send notification
   *
   * @param besServer the BES server
   * @param pendingMessages the actual number of pending messages on BES
   * @param thresholdMessages the maximum number of pending messages
   */
  public synchronized void clearPendingMessagesNotification(
      final BESServerDBBean besServer, final int pendingMessages, final int thresholdMessages) {
    // Recovery is mailed only if a warning is recorded; the counts passed here go into the
    // recovery text.
    if (!pendingMessagesMap.containsKey(besServer.getId())) {
      return;
    }

    EventLogService.appendMessage("| 13 | BES | " + besServer.getName() + " | pending message limit recovered");

    pendingMessagesMap.remove(besServer.getId());
    logger.debug("removing bes " + besServer.getName() + " from pendingMessagesMap and sending email to admins");

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_CLEAR_PENDING_MSG_NOTIFICATION, new TextFactory() {
      public String getMessage(Locale locale) {
	return LanguageService.getString(locale, "admin.clearmsgspendingwarning", pendingMessages, thresholdMessages, besServer.getName());
      }

      public String getSubject(Locale locale) {
	return LanguageService.getString(locale, "admin.clearmsgspendingwarning" + SUBJECT_SUFFIX, pendingMessages, thresholdMessages, besServer.getName());
      }
    });
  }

  /**
   * Keyed by host id; same once-per-episode gating as the BES maps, written as a positive
   * containsKey check rather than an early return.
   */
  private HashMap<Long, GregorianCalendar> maxPingMap = new HashMap<>();

  /**
   * add a notification about maximum ping time exceeded on host
   *
   * @param hostId the host id
   * @param hostName host name
   * @param ping the measured ping time
   * @param pingThreshold the maximum ping time
   */
  public synchronized void addMaxPingNotification(final Long hostId, final String hostName, final int ping, final int pingThreshold) {
    // Only the first ping breach per host logs event 8 and mails; later breaches are ignored until
    // clearMaxPingNotification runs.
    if (!maxPingMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 8 | Host | " + hostName + " | maximum ping time exceeded");

      maxPingMap.put(hostId, new GregorianCalendar());
      logger.debug("adding host " + hostName + " to maxPingMap and sending email to admins");

      addNotificationsForHost(hostId, NotificationDBBean.TYPE_MAX_PING_NOTIFICATION, new TextFactory() {
	public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, "admin.maxpingwarning", ping, pingThreshold, hostName);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.maxpingwarning" + SUBJECT_SUFFIX, ping, pingThreshold, hostName);
	}
      });
    }
  }

  /**
   * clear a previous send notification
   *
   * @param hostId the host id
   * @param hostName host name
   * @param ping the measured ping time
   * @param pingThreshold the maximum ping time
   */
  public synchronized void clearMaxPingNotification(final Long hostId, final String hostName, final int ping, final int pingThreshold) {
    // Recovery (event 9) is reported only for hosts previously flagged, and removing the entry
    // re-arms the warning.
    if (maxPingMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 9 | Host | " + hostName + " | maximum ping time recovered");

      maxPingMap.remove(hostId);
      logger.debug("removing host " + hostName + " from maxPingMap and sending email to admins");

      addNotificationsForHost(hostId, NotificationDBBean.TYPE_CLEAR_MAX_PING_NOTIFICATION, new TextFactory() {
	public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, "admin.clearmaxpingwarning", ping, pingThreshold, hostName);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.clearmaxpingwarning" + SUBJECT_SUFFIX, ping, pingThreshold, hostName);
	}
      });
    }
  }

  /**
   * Hosts currently reported as offline; the add and clear methods are synchronized on this
   * instance.
   */
  private HashMap<Long, GregorianCalendar> offlineMap = new HashMap<>();

  /**
   * add a notification  about host is offline
   *
   * @param hostId the host id
   * @param hostName host name
   */
  public synchronized void addOfflineNotification(final Long hostId, final String hostName) {
    // A host reported offline again while flagged produces no further event log line or mail.
    if (!offlineMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 10 | Host | " + hostName + " | offline");

      offlineMap.put(hostId, new GregorianCalendar());
      logger.debug("adding host " + hostName + " to offlineMap and sending email to admins");

      addNotificationsForHost(hostId, NotificationDBBean.TYPE_OFFLINE_NOTIFICATION, new TextFactory() {
	public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, "admin.offlinewarning", hostName);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.offlinewarning" + SUBJECT_SUFFIX, hostName);
	}
      });
    }
  }

  /**
   * clear previous send notification
   *
   * @param hostId the host id
   * @param hostName host name
   */
  public synchronized void clearOfflineNotification(final Long hostId, final String hostName) {
    // The online notice is sent only after an offline notice, so a host that was never flagged
    // produces no mail.
    if (offlineMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 11 | Host | " + hostName + " | online");

      offlineMap.remove(hostId);
      logger.debug("removing host " + hostName + " from offlineMap and sending email to admins");

      addNotificationsForHost(hostId, NotificationDBBean.TYPE_CLEAR_OFFLINE_NOTIFICATION, new TextFactory() {
	public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, "admin.clearofflinewarning", hostName);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.clearofflinewarning" + SUBJECT_SUFFIX, hostName);
	}
      });
    }
  }

  /**
   * Keyed by provider name rather than by server, since coverage concerns every BES; the
   * recipients come from addNotificationsForAllBES.
   */
  private HashMap<String, GregorianCalendar> outOfCoverageMap = new HashMap<>();

  public void addOutOfCoverageNotification(final String provider) {
    // First report for a provider logs event 17 and mails; repeats are suppressed until the
    // matching clear.
    if (!outOfCoverageMap.containsKey(provider)) {
      EventLogService.appendMessage("| 17 | Provider | " + provider + " | out of coverage");

      outOfCoverageMap.put(provider, new GregorianCalendar());
      logger.debug("adding provider " + provider + " to outOfCoverageMap and sending email to admins");

      addNotificationsForAllBES(NotificationDBBean.TYPE_OOC_NOTIFICATION, new TextFactory() {
	public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, "admin.oocwarning", provider);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.oocwarning" + SUBJECT_SUFFIX, provider);
	}
      });
    }
  }

  /**
   * Event 18 and the all-BES recovery mail are produced only for a provider that was flagged.
   */
  public void clearOutOfCoverageNotification(final String provider) {
    if (outOfCoverageMap.containsKey(provider)) {
      EventLogService.appendMessage("| 18 | Provider | " + provider + " | in coverage");

      outOfCoverageMap.remove(provider);
      logger.debug("removed provider " + provider + " from outOfCoverageMap and sending email to admins");

      addNotificationsForAllBES(NotificationDBBean.TYPE_CLEAR_OOC_NOTIFICATION, new TextFactory() {
	public String getMessage(Locale locale) {
	  return LanguageService.getString(locale, "admin.clearoocwarning", provider);
	}

	public String getSubject(Locale locale) {
	  return LanguageService.getString(locale, "admin.clearoocwarning" + SUBJECT_SUFFIX, provider);
	}
      });
    }
  }

  /**
   * Counts consecutive exceeded-runtime reports per BES since the last clear; the notification
   * fires when the count reaches the caller's threshold.
   */
  private Map<BESServerDBBean.Id, Integer> messageFlowMap = new HashMap<>();

  /**
   * add a notification about too many messages with exceeded runtime
   *
   * @param besServerId the bes server id
   * @param besSqlServerId the sql server id
   * @param besName the BES server name
   * @param maxCount the maximum count of exceeded messages
   */
  public void addMessageFlowNotification(
      Long besServerId, Long besSqlServerId, final String besName, final int maxCount) {

    // A fresh Id is built on each call, so map lookups rely on Id's equality to find the stored
    // counter.
    final BESServerDBBean.Id besServerIdentifier = new BESServerDBBean.Id(besServerId, besSqlServerId);
    // The first report stores 1 without comparing it to maxCount; with maxCount 3, the third call
    // reaches 3 and notifies, and the fourth reaches 4 and stays silent.
    if (!messageFlowMap.containsKey(besServerIdentifier)) {
      messageFlowMap.put(besServerIdentifier, new Integer(1));
      logger.debug("added BES " + besName + " to messageFlowMap");
    } else {
      int count = messageFlowMap.get(besServerIdentifier).intValue();
      count ++;
      messageFlowMap.put(besServerIdentifier, new Integer(count));
      logger.debug("increased messageflow count to " + count + " on BES " + besName);
      // Equality rather than >= means one notification per run: once the count passes maxCount,
      // nothing is sent until clearMessageFlowNotification resets it.
      if (count == maxCount) {
	EventLogService.appendMessage("| 19 | BES | " + besName + " | message runtime exceeded for the last " + count + " messages");

	logger.debug("sending messageflow notification on BES " + besName);

	// we have to copy this value to pass it to the text factory
	final int _count = count;

	// The text carries the BES name and the count at which the threshold was met.
	addNotificationsForBES(besServerId, besSqlServerId, NotificationDBBean.TYPE_MESSAGE_FLOW_NOTIFICATION, new TextFactory() {
	    public String getMessage(Locale locale) {
		return LanguageService.getString(locale, "admin.messageflownotification", besName, _count);
	    }

	    public String getSubject(Locale locale) {
		return LanguageService.getString(locale, "admin.messageflownotification" + SUBJECT_SUFFIX, besName, _count);
	    }
	});
      }
    }
  }

  /**
   * clear a previously send notification
   *
   * @param besServerId the BES id
   * @param besSqlServerId the sql server id
   */
  public void clearMessageFlowNotification(
      Long besServerId, Long besSqlServerId) {
    // Resets the counter silently: no event log entry and no recovery mail, unlike the other clear
    // methods.
    BESServerDBBean.Id besServerIdentifier = new BESServerDBBean.Id(besServerId, besSqlServerId);
    if (messageFlowMap.containsKey(besServerIdentifier)) {
      messageFlowMap.remove(besServerIdentifier);
      logger.debug("removed BES " + besServerId + "_" + besSqlServerId + " from messageFlowMap");
    }
  }

  /**
   * Sent only when SEND_EA_NOTIFICATIONS is enabled; there is no tracking map, so each call while
   * enabled mails the BES's notify users again.
   */
  public void addEAProblemNotification(final BESServerDBBean besServer, final BESUserDBBean besUser) {
    boolean sendEAnotification = false;
    ConfigService configService = registry.getService(ConfigService.class);
    try {
      sendEAnotification = configService.getBooleanValue(ConfigService.ConfigKey.SEND_EA_NOTIFICATIONS);
    } catch (ConfigServiceException cse) {
      // assume beeing false
    }

    if (!sendEAnotification) {
      return;
    }

    addNotificationsForBES(besServer.getBesId(), besServer.getBesSqlServerId(), NotificationDBBean.TYPE_EA_PROBLEM_NOTIFICATION, new TextFactory() {
      // Maps activation steps 1 to 11 to their localized labels; any other step renders as an
      // empty string, so the message still formats with a blank step.
      private String getStep(Locale locale, int step) {
        switch (step) {
          case 1:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step1");
          case 2:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step2");
          case 3:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step3");
          case 4:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step4");
          case 5:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step5");
          case 6:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step6");
          case 7:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step7");
          case 8:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step8");
          case 9:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step9");
          case 10:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step10");
          case 11:
            return LanguageService.getString(locale, "detail.user.enterpriseactivation.step11");
          default:
            return "";
        }
      }

      public String getMessage(Locale locale) {
        // Placeholders are filled in the order BES name, user display name, step label, activation
        // time; the subject key gets the same four values.
        return LanguageService.getString(
            locale, "admin.eafailed",
            besServer.getName(),
            besUser.getDisplayName(),
            getStep(locale, besUser.getActivationStep()),
            besUser.getActivationTime()
        );
      }

      public String getSubject(Locale locale) {
        return LanguageService.getString(
            locale, "admin.eafailed" + SUBJECT_SUFFIX,
            besServer.getName(),
            besUser.getDisplayName(),
            getStep(locale, besUser.getActivationStep()),
            besUser.getActivationTime()
        );
      }
    });
  }

  /**
   * Hosts reported for mandatory services not running; add and clear are not synchronized, unlike
   * the ping and offline pairs.
   */
  private HashMap<Long, GregorianCalendar> missingServicesMap = new HashMap<>();

  /**
   * add a notification about mandatory services not running on the given host
   *
   * @param hostId the host id
   * @param hostName the host name
   * @param missingServices the list of missing services
   */
  public void addMissingServicesNotification(
      final Long hostId, final String hostName, List<Service> missingServices) {
    // Only the first report per host builds and mails the service list; later reports, even with
    // other services missing, are ignored until cleared.
    if (!missingServicesMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 20 | Host | " + hostName + " | mandatory service not running");

      missingServicesMap.put(hostId, new GregorianCalendar());
      logger.debug("adding host " + hostName + " to missingServicesMap and sending email to admins");

      // Joins the service DNs with ", ", adding the separator only when another entry follows: A,
      // B, C become "A, B, C"; an empty list yields an empty string.
      StringBuffer serviceString = new StringBuffer();
      for (Iterator<Service> iter = missingServices.iterator(); iter.hasNext();) {
        Service service = iter.next();
        serviceString.append(service.getServiceDN());
        if (iter.hasNext()) {
          serviceString.append(", ");
        }
      }
      // The list is turned into a string once, so every recipient's text shows the same snapshot
      // of missing services.
      final String _serviceString = serviceString.toString();

      addNotificationsForHost(hostId, NotificationDBBean.TYPE_MISSING_SERVICES_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
          return LanguageService.getString(locale, "admin.missingservices", hostName, _serviceString);
        }

        public String getSubject(Locale locale) {
          return LanguageService.getString(locale, "admin.missingservices" + SUBJECT_SUFFIX, hostName, _serviceString);
        }
      });
    }
  }

  /**
   * clear a previously send notification
   *
   * @param hostId the host id
   * @param hostName the host name
   */
  public void clearMissingServicesNotification(final Long hostId, final String hostName) {
    if (missingServicesMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 21 | Host | " + hostName + " | all mandatory services running");

      missingServicesMap.remove(hostId);
      logger.debug("removing host " + hostName + " from missingServicesMap and sending email to admins");

      // The recovery text carries only the host name, not which services came back.
      addNotificationsForHost(hostId, NotificationDBBean.TYPE_CLEAR_MISSING_SERVICES_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
          return LanguageService.getString(locale, "admin.clearmissingservices", hostName);
        }

        public String getSubject(Locale locale) {
          return LanguageService.getString(locale, "admin.clearmissingservices" + SUBJECT_SUFFIX, hostName);
        }
      });
    }
  }

  /**
   * Hosts reported for low disk space, gated once per episode like the other host maps.
   */
  private HashMap<Long, GregorianCalendar> discMap = new HashMap<>();

  public void addDiskNotification(
      final Long hostId, final String hostName, List<Harddisk> harddisks) {
    if (!discMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 22 | Host | " + hostName + " | missing disk space");

      discMap.put(hostId, new GregorianCalendar());
      logger.debug("adding host " + hostName + " to diskMap and sending email to admins");

      // Each disk becomes "caption volume free/size threshold: formatted-threshold", with disks
      // separated by ",\n".
      StringBuffer diskString = new StringBuffer();
      for (Iterator<Harddisk> iter = harddisks.iterator(); iter.hasNext();) {
        Harddisk harddisc = iter.next();
        diskString.append(harddisc.getCaption());
        diskString.append(" ");
        diskString.append(harddisc.getVolumeName());
        diskString.append(" ");
        // Free space and size are divided by 1024 twice, so 2,147,483,648 appears as 2048; the
        // threshold instead goes through NumberFormater.formatByteToString.
        diskString.append(harddisc.getFreeSpace() / 1024 / 1024);
        diskString.append("/");
        diskString.append(harddisc.getMySize() / 1024 / 1024);
        diskString.append(" threshold: ");
        diskString.append(NumberFormater.formatByteToString(harddisc.getThreshold()));
        if (iter.hasNext()) {
          diskString.append(",\n");
        }
      }
      // Built once before the recipients are looked up, so all recipients see the same disk
      // values.
      final String _diskString = diskString.toString();

      addNotificationsForHost(hostId, NotificationDBBean.TYPE_DISC_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
          return LanguageService.getString(locale, "admin.disks", hostName, _diskString);
        }

        public String getSubject(Locale locale) {
          return LanguageService.getString(locale, "admin.disks" + SUBJECT_SUFFIX, hostName, _diskString);
        }
      });
    }
  }

  public void clearDiskNotification(final Long hostId, final String hostName) {
    if (discMap.containsKey(hostId)) {
      EventLogService.appendMessage("| 23 | Host | " + hostName + " | enough disc space on all hard discs");

      discMap.remove(hostId);
      logger.debug("removing host " + hostName + " from discMap and sending email to admins");

      // The recovery mail names only the host; per-disk details are not repeated.
      addNotificationsForHost(hostId, NotificationDBBean.TYPE_CLEAR_DISC_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
          return LanguageService.getString(locale, "admin.cleardisks", hostName);
        }

        public String getSubject(Locale locale) {
          return LanguageService.getString(locale, "admin.cleardisks" + SUBJECT_SUFFIX, hostName);
        }
      });
    }
  }

  /**
   * Hosts whose agent has stopped reporting; the value is a Date rather than a calendar, but only
   * the key's presence is checked here.
   */
  private Map<Long, Date> agentContactMap = new HashMap<>();

  public void addAgentContactNotification(final HostDBBean host) {
    if (!agentContactMap.containsKey(host.getId())) {
      // The event log formats the last contact through TimesHelper, while the mail passes the raw
      // value to LanguageService for formatting.
      EventLogService.appendMessage("| 24 | BES | " + host.getHost() + " | lost B*Nator Agent contact (last contact: " + TimesHelper.getString(host.getAgentLastContact()) + ")");

      agentContactMap.put(host.getId(), new Date());
      logger.debug("adding BES " + host.getHost() + " to agentContactMap and sending email to admins");

      addNotificationsForHost(host.getId(), NotificationDBBean.TYPE_AGENT_CONTACT_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
          // The host bean is captured and read when each text is rendered, so it reflects the
          // bean's state at render time.
          return LanguageService.getString(locale, "admin.agentcontact", host.getHost(), host.getAgentLastContact());
        }

        public String getSubject(Locale locale) {
          return LanguageService.getString(locale, "admin.agentcontact" + SUBJECT_SUFFIX, host.getHost(), host.getAgentLastContact());
        }
      });
    }
  }

  public void clearAgentContactNotification(final HostDBBean host) {
    if (agentContactMap.containsKey(host.getId())) {
      // Event 25 and the recovery mail follow only a recorded loss of contact; removal re-arms the
      // warning.
      EventLogService.appendMessage("| 25 | BES | " + host.getHost() + " | recovered B*Nator Agent contact");

      agentContactMap.remove(host.getId());
      logger.debug("removing BES " + host.getHost() + " from agentContactMap and sending email to admins");

      addNotificationsForHost(host.getId(), NotificationDBBean.TYPE_CLEAR_AGENT_CONTACT_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
          return LanguageService.getString(locale, "admin.clearagentcontact", host.getHost());
        }

        public String getSubject(Locale locale) {
          return LanguageService.getString(locale, "admin.clearagentcontact" + SUBJECT_SUFFIX, host.getHost());
        }
      });
    }
  }

  /**
   * Holds, per BES, the future of the pending or rescheduled hanging-thread check; it is read and
   * written only inside blocks synchronized on the map itself, because both callers and executor
   * threads touch it.
   */
  private Map<de.cyranix.materials.bes.BESServerDBBean.Id, java.util.concurrent.Future<?>> besHangingThreadsFutures = new HashMap<>();

  /**
   * One instance checks one BES repeatedly: it reschedules itself while the count grows, and its
   * hangingThreadsCount keeps the highest count already reported, starting at 0.
   */
  class HangingThreadNotificationSender implements Runnable {
    private de.cyranix.materials.bes.BESServerDBBean.Id besId;
    private int hangingThreadsCount;

    HangingThreadNotificationSender(de.cyranix.materials.bes.BESServerDBBean.Id besId) {
      this.besId = besId;
    }

    public void run() {
      try {
        BESService besService = registry.getService(BESService.class);
        HangingThreadsService hangingThreadsService = registry.getService(HangingThreadsService.class);
        final BESServerDBBean bes = besService.getBESServerById(besId);
        // Only threads recorded in the last 20 minutes are counted, so older hanging threads drop
        // out of later checks.
        Calendar earliestHangingThreadTime = Calendar.getInstance();
        earliestHangingThreadTime.add(Calendar.MINUTE, -20);
        final int count = hangingThreadsService.getHangingThreadsCount(
            bes.getId().getId(), bes.getId().getBesSqlServerId(), earliestHangingThreadTime.getTime());
        // Mails only when the count exceeds the last reported one: runs returning 2, then 5, then
        // 5 notify twice and stop on the third, since 5 is not greater than 5.
        if (count > hangingThreadsCount) {
          hangingThreadsCount = count;
          EventLogService.appendMessage("| 26 | BES | " + bes.getName() + " | " + count + " non responsive thread(s)");

          // The count captured here is the new, higher value; the event log line (code 26) and the
          // mail carry the same number.
          addNotificationsForBES(bes.getId().getId(), bes.getId().getBesSqlServerId(), NotificationDBBean.TYPE_NON_RESPONSIVE_THREAD, new TextFactory() {
            public String getMessage(Locale locale) {
              return LanguageService.getString(locale, "admin.nonresponsivethread", bes.getName(), count);
            }

            public String getSubject(Locale locale) {
              return LanguageService.getString(locale, "admin.nonresponsivethread" + SUBJECT_SUFFIX, bes.getName(), count);
            }
          });

          synchronized (besHangingThreadsFutures) {
            // Reschedules this same instance 600 seconds later and replaces the map entry, so
            // addHangingThreadNotification sees a pending future and does not start a second
            // chain.
            besHangingThreadsFutures.put(bes.getId(),
                executorService.schedule(this, 10*60, TimeUnit.SECONDS));
          }
        } else {
          // The chain ends here; removing the entry lets the next addHangingThreadNotification
          // start a new sender whose count starts at 0 again.
          synchronized (besHangingThreadsFutures) {
            besHangingThreadsFutures.remove(bes.getId());
          }
        }
      } catch (ItemNotFoundException e) {
        logger.error("bes server not found", e);
      }
    }
  };

  /**
   * Entry point for hanging-thread reports; the first check is delayed instead of run immediately.
   */
  public void addHangingThreadNotification(BESServerDBBean bes) {
    synchronized (besHangingThreadsFutures) {
      Future<?> future = besHangingThreadsFutures.get(bes.getId());
      // A new sender is scheduled only when none is tracked for this BES or the tracked one has
      // finished, so repeated calls while a check is pending or rescheduling do not start parallel
      // senders. A future is done only after one run, and each rescheduled run stores its new
      // future here, so the tracked future stays pending while a follow-up is queued.
      if (future == null || future.isDone()) {
        // The first check runs 60 seconds after the report; later checks of the same chain run
        // every 10 minutes while the count keeps rising.
        besHangingThreadsFutures.put(bes.getId(),
            executorService.schedule(new HangingThreadNotificationSender(bes.getId()), 60, TimeUnit.SECONDS));
      }
    }
  }


  /**
   * Counterpart of messageFlowMap for mail servers, keyed by mail server id and with the same
   * count-to-threshold rule.
   */
  private Map<Long, Integer> mailMessageFlowMap = new HashMap<>();

  public void addMailMessageFlowNotification(
      final String hostname, final Long mailServerId, final int maxMsgFlowCount) {

    // The first report stores 1 unchecked; with maxMsgFlowCount 3, the third report notifies and
    // later ones stay silent until cleared.
    if (!mailMessageFlowMap.containsKey(mailServerId)) {
      mailMessageFlowMap.put(mailServerId, new Integer(1));
      logger.debug("added mail server " + hostname + " to mailMessageFlowMap");
    } else {
      int count = mailMessageFlowMap.get(mailServerId).intValue();
      count++;
      mailMessageFlowMap.put(mailServerId, new Integer(count));
      logger.debug("increased messageflow count to " + count + " on mail server " + hostname);
      if (count == maxMsgFlowCount) {
	// Reuses event code 19 from the BES message-flow event but with the category "Mail", so log
	// readers separate the two by category.
	EventLogService.appendMessage("| 19 | Mail | " + hostname + " | message runtime exceeded for the last " + count + " messages");

        logger.debug("sending messageflow notification on mail server " + hostname);

	// we have to copy this value to pass it to the text factory
	final int _count = count;
	// Recipients are the users of this mail server only, resolved by id through
	// addNotificationsForMailServer.
	addNotificationsForMailServer(mailServerId, NotificationDBBean.TYPE_MESSAGE_FLOW_NOTIFICATION, new TextFactory() {
	    public String getMessage(Locale locale) {
		return LanguageService.getString(locale, "admin.messageflownotification", hostname, _count);
	    }

	    public String getSubject(Locale locale) {
		return LanguageService.getString(locale, "admin.messageflownotification" + SUBJECT_SUFFIX, hostname, _count);
	    }
	});
      }
    }
  }

  /**
   * Silent reset of the counter, with no event log entry or mail, mirroring
   * clearMessageFlowNotification.
   */
  public void clearMailMessageFlowNotification(Long mailServerId) {
    if (mailMessageFlowMap.containsKey(mailServerId)) {
      mailMessageFlowMap.remove(mailServerId);
      logger.debug("removed mail server " + mailServerId + " from mailMessageFlowMap");
    }
  }

  /**
   * Not deduplicated: each call logs event 28 and mails the combined BES and mail recipients of
   * the Domino server.
   */
  public void addDominoServerTaskNotification(
      final DominoServer dominoServer, final List<DominoTask> tasks) {
    final StringBuilder sb = new StringBuilder();

    // Each task becomes "name (program)" followed by a newline, so the list ends with a trailing
    // newline; an empty list still sends a mail with an empty task text.
    for (DominoTask task : tasks) {
      sb.append(task.getName() + " (" + task.getProgramName() + ")");
      sb.append("\n");
    }

    final String hostname = dominoServer.getHost().getHost();

    EventLogService.appendMessage("| 28 | Domino | " + hostname + " | tasks");
    logger.debug("sending task notification on domino server " + hostname);

    // The builder is captured by the factory and read once per recipient; it is not modified after
    // this point, so all recipients get the same text.
    addNotificationsForDominoServer(dominoServer, NotificationDBBean.TYPE_DOMINO_TASK_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
            return LanguageService.getString(locale, "admin.dominotasknotification", hostname, sb.toString());
        }

        public String getSubject(Locale locale) {
            return LanguageService.getString(locale, "admin.dominotasknotification" + SUBJECT_SUFFIX, hostname, sb.toString());
        }
    });
  }

  /**
   * Same flow as the task notification with event code 29; each log entry's text becomes one line.
   */
  public void addDominoServerLogNotification(
      final DominoServer dominoServer, final List<DominoLogEntry> logEntries) {
    final StringBuilder sb = new StringBuilder();

    for (DominoLogEntry logEntry : logEntries) {
        sb.append(logEntry.getText());
        sb.append("\n");
    }

    final String hostname = dominoServer.getHost().getHost();

    EventLogService.appendMessage("| 29 | Domino | " + hostname + " | log entries");
    logger.debug("sending log entry notification on domino server " + hostname);

    addNotificationsForDominoServer(dominoServer, NotificationDBBean.TYPE_DOMINO_LOG_NOTIFICATION, new TextFactory() {
        public String getMessage(Locale locale) {
            return LanguageService.getString(locale, "admin.dominolognotification", hostname, sb.toString());
        }

        public String getSubject(Locale locale) {
            return LanguageService.getString(locale, "admin.dominolognotification" + SUBJECT_SUFFIX, hostname, sb.toString());
        }
    });
  }

  /**
   * The module type's name, with " (hostname)" appended only for BES40DBPARSER modules, for
   * example "Parser (host1)", so admins can tell parser instances apart.
   */
  private String getModuleName(ModuleConfig moduleConfig) {
      StringBuilder sb = new StringBuilder();
      sb.append(moduleConfig.getType().getName());
      if (moduleConfig.getType() == ModuleType.BES40DBPARSER) {
          BESService besService = registry.getService(BESService.class);
          String hostname = besService.getHostnameByModuleId(moduleConfig.getId());
          sb.append(" (");
          sb.append(hostname);
          sb.append(")");
      }

      return sb.toString();
  }

  /**
   * Goes to admins rather than server-specific users, and is not deduplicated; the crash count is
   * passed into both texts.
   */
  public void addBNatorModuleStoppedNotification(
          final ModuleConfig moduleConfig, final int crashCount) {
      final String moduleName = getModuleName(moduleConfig);
      EventLogService.appendMessage("| 33 | BNator | " + moduleName + " | module stopped");
      logger.debug("sending B*Nator module notification for module " + moduleName);
      addNotificationsForBNator(NotificationDBBean.TYPE_BNATOR_MODULE_NOTIFICATION, new TextFactory() {
          public String getMessage(Locale locale) {
              return LanguageService.getString(locale, "admin.bnatormodulestoppednotification", moduleName, crashCount);
          }

          public String getSubject(Locale locale) {
              return LanguageService.getString(locale, "admin.bnatormodulestoppednotification" + SUBJECT_SUFFIX, moduleName, crashCount);
          }
      });
  }

  /**
   * add a notification about a hanging B*Nator module
   *
   * @param moduleConfig the configuration of the hanging module
   */
  public void addBNatorModuleHangingNotification(final ModuleConfig moduleConfig) {
      final String moduleName = getModuleName(moduleConfig);
      // Shares event code 33 and the notification type with the stopped notice; only the log text
      // and message keys tell the two apart.
      EventLogService.appendMessage("| 33 | BNator | " + moduleName + " | module hanging");
      logger.debug("sending B*Nator module notification for module " + moduleName);
      addNotificationsForBNator(NotificationDBBean.TYPE_BNATOR_MODULE_NOTIFICATION, new TextFactory() {
          public String getMessage(Locale locale) {
              return LanguageService.getString(locale, "admin.bnatormodulehangingnotification", moduleName);
          }

          public String getSubject(Locale locale) {
              return LanguageService.getString(locale, "admin.bnatormodulehangingnotification" + SUBJECT_SUFFIX, moduleName);
          }
      });
  }

  /**
   * Not deduplicated; the BES is taken from the round-trip mail, and its notify users receive the
   * runtimes.
   */
  public void addMailRoundTripNotification(
          MailRoundTripMail mailRoundTripMail, final long allowedRuntime, final long actualRuntime) {
      final BESServerDBBean bes = mailRoundTripMail.getBesServer();
      final String besName = bes.getName();
      EventLogService.appendMessage("| 34 | BES | " + besName + " | mail round trip");
      // Concatenates the BES bean itself, so the debug line shows whatever that bean's toString
      // yields, not just its name.
      logger.debug("sending mail round trip notification for BES " + mailRoundTripMail.getBesServer());
      addNotificationsForBES(bes.getBesId(), bes.getBesSqlServerId(), NotificationDBBean.TYPE_MAIL_ROUND_TRIP_NOTIFICATION, new TextFactory() {
          public String getMessage(Locale locale) {
              // Both runtimes are divided by 1000 as doubles, so 90000 and 125500 appear as 90.0
              // and 125.5; the subject carries only the BES name.
              return LanguageService.getString(locale, "admin.mailroundtripnotification",
                      besName, (double)allowedRuntime/1000, (double)actualRuntime/1000);
          }

          public String getSubject(Locale locale) {
              return LanguageService.getString(locale, "admin.mailroundtripnotification" + SUBJECT_SUFFIX, besName);
          }
      });
  }

  /**
   * Passes a BES log line straight through: no event log entry and no deduplication, so each call
   * mails the BES's notify users.
   */
  public void addBESLogNotification(
      final BESServerDBBean bes, final Date time, final String text) {

    addNotificationsForBES(bes.getBesId(), bes.getBesSqlServerId(),
        NotificationDBBean.TYPE_BES_LOG_NOTIFICATION,
        new TextFactory() {
          public String getMessage(Locale locale) {
            // The message gets name, time and text while the subject gets only the name, so the
            // log text appears only in the body.
            return LanguageService.getString(locale, "admin.beslognotification", bes.getName(), time, text);
          }

          public String getSubject(Locale locale) {
            return LanguageService.getString(locale, "admin.beslognotification" + SUBJECT_SUFFIX, bes.getName());
          }
        });
  }
}
