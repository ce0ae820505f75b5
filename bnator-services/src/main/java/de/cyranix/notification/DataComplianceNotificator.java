/*
 * Turns BES user compliance violations (SMS, PIN-to-PIN and phone call) into an event-log line
 * plus notifications requested through the Notificator singleton. The class is itself a singleton:
 * initialize must run before getInstance, and destroy clears the shared instance. Each add method
 * writes the event line, then passes the user's BES server id and SQL server id, a violation type
 * constant and a TextFactory that builds subject and body on request for a given locale.
 */
package de.cyranix.notification;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.eventlog.EventLogService;
import de.cyranix.materials.NotificationDBBean;
import de.cyranix.materials.bes.BESPINLogEntry;
import de.cyranix.materials.bes.BESPhoneLogEntry;
import de.cyranix.materials.bes.BESSMSLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.LanguageService;

import java.util.Locale;

public class DataComplianceNotificator
{

	private static DataComplianceNotificator instance = null;

	private DataComplianceNotificator(ServiceRegistry serviceRegistry)
	{
	}

	/**
	 * The assert only fires when assertions are enabled; otherwise null comes back before
	 * initialize or after destroy.
	 */
	public static DataComplianceNotificator getInstance()
	{
		assert instance != null;
		return instance;
	}

	/**
	 * Package-private, so only code in this package can create the shared instance; a second call
	 * replaces the first.
	 */
	static void initialize(ServiceRegistry serviceRegistry)
	{
		instance = new DataComplianceNotificator(serviceRegistry);
	}

	void destroy()
	{
		instance = null;
	}

	/**
	 * A null userBean throws before anything is logged or queued; the event line is written before
	 * notifications are requested, so it remains even if the Notificator call throws.
	 */
	public void addSMSViolationNotification(final BESUserDBBean userBean, BESSMSLogEntry logEntry)
	{
		EventLogService.appendMessage("| 31 | BESUser | " + userBean.getUserName() + " | SMS Violation");
		// userBean is final so the anonymous TextFactory can capture it; both texts format the
		// user name as the only argument, the subject using the key with ".subject" appended, e.g.
		// "admin.violation.sms.subject".
		Notificator.getInstance().addNotificationsForBES(userBean.getBESServer().getId().getId(), userBean.getBESServer().getId().getBesSqlServerId(), NotificationDBBean.TYPE_VIOLATION_SMS_NOTIFICATION, new TextFactory()
		{
			private static final String MESSAGE_KEY = "admin.violation.sms";

			public String getMessage(Locale locale)
			{
				return LanguageService.getString(locale, MESSAGE_KEY, new Object[]{userBean.getUserName()});
			}

			public String getSubject(Locale locale)
			{
				return LanguageService.getString(locale, MESSAGE_KEY + ".subject", new Object[]{userBean.getUserName()});
			}
		});
	}

	public void addPIN2PINViolationNotification(final BESUserDBBean userBean, BESPINLogEntry logEntry)
	{
		EventLogService.appendMessage("| 30 | BESUser | " + userBean.getUserName() + " | PIN2PIN Violation");
		Notificator.getInstance().addNotificationsForBES(userBean.getBESServer().getId().getId(), userBean.getBESServer().getId().getBesSqlServerId(), NotificationDBBean.TYPE_VIOLATION_PIN2PIN_NOTIFICATION, new TextFactory()
		{
			private static final String MESSAGE_KEY = "admin.violation.pin2pin";

			public String getMessage(Locale locale)
			{
				return LanguageService.getString(locale, MESSAGE_KEY, new Object[]{userBean.getUserName()});
			}

			public String getSubject(Locale locale)
			{
				return LanguageService.getString(locale, MESSAGE_KEY + ".subject", new Object[]{userBean.getUserName()});
			}
		});
	}

	public void addPhoneCallViolationNotification(final BESUserDBBean userBean, BESPhoneLogEntry logEntry)
	{
		EventLogService.appendMessage("| 32 | BESUser | " + userBean.getUserName() + " | Phone Call Violation");
		Notificator.getInstance().addNotificationsForBES(userBean.getBESServer().getId().getId(), userBean.getBESServer().getId().getBesSqlServerId(), NotificationDBBean.TYPE_VIOLATION_PHONE_NOTIFICATION, new TextFactory()
		{
			private static final String MESSAGE_KEY = "admin.violation.phone";

			public String getMessage(Locale locale)
			{
				return LanguageService.getString(locale, MESSAGE_KEY, new Object[]{userBean.getUserName()});
			}

			public String getSubject(Locale locale)
			{
				return LanguageService.getString(locale, MESSAGE_KEY + ".subject", new Object[]{userBean.getUserName()});
			}
		});
	}

}
