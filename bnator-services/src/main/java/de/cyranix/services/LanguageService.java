/*
 * Turns message keys and domain values (module states, notification and transport types, config
 * keys, user types, actions, tracking statuses, filter fields) into localized text for a Locale or
 * an integer language id. One shared instance is made by initialize and read through getInstance,
 * and the static getString helpers all route through it. A merged bundle per locale is built on
 * first use from a base bundle plus one bundle from each provider, then cached. Integer ids are
 * positions in a growing locale list handed out by getLanguageType. Missing keys come back as the
 * key wrapped in question marks instead of throwing.
 */
package de.cyranix.services;

import com.drarivel.bnator.utils.resources.MergeResourceBundle;
import com.drarivel.bnator.utils.resources.ResourceBundleProvider;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.actions.Action;
import de.cyranix.comm.actions.buac.AddUsersAction;
import de.cyranix.comm.actions.buac.ChangeMDSAction;
import de.cyranix.comm.actions.buac.DeleteUsersAction;
import de.cyranix.comm.actions.buac.KillHandheldAction;
import de.cyranix.comm.actions.buac.MoveUsersAction;
import de.cyranix.comm.actions.buac.ResendP2PKeyAction;
import de.cyranix.comm.actions.buac.ResendServiceBookAction;
import de.cyranix.comm.actions.buac.SetEAPasswordAction;
import de.cyranix.comm.actions.buac.SetHandheldPasswordAction;
import de.cyranix.comm.actions.buac.SetITPolicyAction;
import de.cyranix.comm.actions.buac.SetInformationAction;
import de.cyranix.comm.actions.buac.SetUserGroupAction;
import de.cyranix.comm.actions.services.ServiceAction;
import de.cyranix.materials.User;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.module.ModuleState;
import de.cyranix.module.ModuleType;
import de.cyranix.services.bes.BESUserFilter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.LocaleUtils;
import org.apache.log4j.Logger;

public class LanguageService
{
	private final Logger logger = Logger.getLogger(LanguageService.class);

	/**
	 * The single shared instance, set by initialize and cleared by destroy; every static helper
	 * reads it through getInstance.
	 */
	private static LanguageService instance;

	private final ServiceRegistry registry;

	/**
	 * Each provider adds one bundle for a locale; they are passed to MergeResourceBundle in array
	 * order, after the base bundle.
	 */
	private final ResourceBundleProvider[] resourceBundleProviders;

	/**
	 * The index of a locale in this list is its integer language id. Entries are only ever
	 * appended, so an id stays valid for the life of the instance; access goes through
	 * synchronized methods.
	 */
	private List<Locale> locales;

	/**
	 * Cache of merged bundles, one per requested locale, filled on first request and never
	 * evicted; guarded by the synchronized getResourceBundle.
	 */
	private Map<Locale, ResourceBundle> messages;

	private static final String PROPERTY_PREFIX_USER_TYPE = "admin.usertype.";
	private static final String PROPERTY_PREFIX_MODULE_TASK = "admin.module.task.";

	/**
	 * The assert only fires when assertions are enabled; otherwise this returns null before
	 * initialize, and the static helpers then fail with a NullPointerException.
	 */
	public static LanguageService getInstance()
	{
		assert instance != null;
		return instance;
	}

	private LanguageService(ServiceRegistry registry, ResourceBundleProvider... resourceBundleProviders)
	{
		this.registry = registry;
		this.resourceBundleProviders = resourceBundleProviders;
		this.locales = new ArrayList<Locale>();
		this.messages = new HashMap<Locale, ResourceBundle>();
	}

	public static void initialize(ServiceRegistry registry, ResourceBundleProvider... resourceBundleProviders)
	{
		// With assertions disabled, a second call silently replaces the instance, dropping its
		// locale list and bundle cache, so ids handed out earlier may no longer match.
		assert instance == null;

		instance = new LanguageService(registry, resourceBundleProviders);
	}

	/**
	 * Clears the static reference, so initialize may be called again afterwards; the old instance
	 * keeps its caches until it is collected.
	 */
	public void destroy()
	{
		instance = null;
	}

	/**
	 * Synchronized so two threads asking for the same new locale don't both build and store a
	 * bundle; a cache hit returns at once.
	 */
	public synchronized ResourceBundle getResourceBundle(Locale locale)
	{
		if (messages.containsKey(locale))
			return messages.get(locale);

		logger.info("loading language " + locale);

		// Slot 0 holds the base bundle, so with two providers the array has three slots: base,
		// provider 0, provider 1.
		ResourceBundle[] resourceBundles = new ResourceBundle[resourceBundleProviders.length + 1];
		// ResourceBundle.getBundle throws MissingResourceException if no base bundle is found, and
		// then nothing is cached for this locale.
		resourceBundles[0] = ResourceBundle.getBundle("de.cyranix.messages.bnator", locale);

		for (int i = 0; i < resourceBundleProviders.length; i++)
			resourceBundles[i + 1] = resourceBundleProviders[i].getResourceBundle(locale);

		ResourceBundle resourceBundle = new MergeResourceBundle(locale, resourceBundles);
		messages.put(locale, resourceBundle);

		return resourceBundle;
	}

	/**
	 * Formats with MessageFormat only when arguments are given. With no arguments the raw text is
	 * returned, so quotes and braces stay literal; with arguments, MessageFormat quoting rules
	 * apply. A missing key such as "x" yields "???x???".
	 */
	private String getStringIntern(ResourceBundle resourceBundle, String key, Object... args)
	{
		assert resourceBundle != null;
		assert key != null;
		assert args != null;

		String result = null;
		try
		{
			String message = resourceBundle.getString(key);

			// An empty args array (a call with no trailing arguments) takes the plain branch; the
			// formatter uses the bundle's locale for numbers and dates.
			if (args.length > 0)
			{
				result = new MessageFormat(message, resourceBundle.getLocale()).format(args);
			}
			else
				result = message;
		}
		catch (MissingResourceException e)
		{
			result = "???" + key + "???";
		}

		assert result != null;

		return result;
	}

	public String getMessage(Locale locale, String key, Object... args)
	{
		return getStringIntern(getResourceBundle(locale), key, args);
	}

	/**
	 * Ids come from getLanguageType; an id never handed out throws IndexOutOfBoundsException from
	 * the list.
	 */
	public synchronized Locale getLocale(int language)
	{
		return locales.get(language);
	}

	public ResourceBundle getResourceBundle(int language)
	{
		return getResourceBundle(getLocale(language));
	}

	/**
	 * Hands out the next free id on first sight of a locale: first de gives 0, then en gives 1,
	 * and de again gives 0. A null locale, which getUserLanguage can pass when the config lookup
	 * fails, is stored and indexed like any other.
	 */
	public synchronized int getLanguageType(Locale locale)
	{
		if (!locales.contains(locale))
		{
			locales.add(locale);
		}

		return locales.indexOf(locale);
	}

	/**
	 * Resolves the id to a locale and goes through getMessage, so id-based and locale-based
	 * lookups share the same bundle cache.
	 */
	private String getStringIntern(int language, String key, Object... args)
	{
		return getMessage(getLocale(language), key, args);
	}

	/**
	 * Uses the user's own locale if set, else the configured default language parsed by
	 * LocaleUtils.toLocale (a string such as "de_DE"), and returns its integer id.
	 */
	public int getUserLanguage(BESUserDBBean userBean)
	{
		Locale locale = userBean.getUserLanguage();
		if (locale == null)
		{
			try
			{
				ConfigService configService = registry.getService(ConfigService.class);
				locale = LocaleUtils.toLocale((String) configService.getValue(ConfigService.ConfigKey.LANGUAGE_DEFAULT));
			}
			catch (ConfigServiceException e)
			{
				logger.debug(e.getMessage(), e);
			}
		}
		return getLanguageType(locale);
	}

	/**
	 * Static entry points; both overloads use the shared instance and end in
	 * getStringIntern(ResourceBundle, ...).
	 */
	public static String getString(int language, String key, Object... args)
	{
		return getInstance().getStringIntern(language, key, args);
	}

	public static String getString(Locale locale, String key, Object... args)
	{
		return getInstance().getMessage(locale, key, args);
	}

	/**
	 * Each known state maps to its own key; the default branch returns a placeholder without
	 * touching any bundle.
	 */
	public static String getString(int language, ModuleState state)
	{
		switch (state)
		{
			case NEW:
				return LanguageService.getString(language, "admin.module.state.NEW");
			case SLEEPING:
				return LanguageService.getString(language, "admin.module.state.SLEEPING");
			case WORKING:
				return LanguageService.getString(language, "admin.module.state.WORKING");
			case STOPPED:
				return LanguageService.getString(language, "admin.module.state.STOPPED");
			default:
				return "???admin.module.state." + state.name() + "???";
		}
	}

	/**
	 * Transport types 1 to 3 have their own keys; every other value, 0 and negatives included,
	 * uses the .0 key.
	 */
	public static String getStringByTransportType(int language, int transportType)
	{
		switch (transportType)
		{
			case 1:
				return LanguageService.getString(language, "admin.notifications.transporttype.1");
			case 2:
				return LanguageService.getString(language, "admin.notifications.transporttype.2");
			case 3:
				return LanguageService.getString(language, "admin.notifications.transporttype.3");
			default:
				return LanguageService.getString(language, "admin.notifications.transporttype.0");
		}
	}

	/**
	 * Types 1 to 29, 33 and 34 have their own keys; 30 to 32 and any other value fall back to the
	 * .0 key.
	 */
	public static String getStringByNotificationType(int language, int notificationType)
	{
		switch (notificationType)
		{
			case 1:
				return LanguageService.getString(language, "admin.notifications.notificationtype.1");
			case 2:
				return LanguageService.getString(language, "admin.notifications.notificationtype.2");
			case 3:
				return LanguageService.getString(language, "admin.notifications.notificationtype.3");
			case 4:
				return LanguageService.getString(language, "admin.notifications.notificationtype.4");
			case 5:
				return LanguageService.getString(language, "admin.notifications.notificationtype.5");
			case 6:
				return LanguageService.getString(language, "admin.notifications.notificationtype.6");
			case 7:
				return LanguageService.getString(language, "admin.notifications.notificationtype.7");
			case 8:
				return LanguageService.getString(language, "admin.notifications.notificationtype.8");
			case 9:
				return LanguageService.getString(language, "admin.notifications.notificationtype.9");
			case 10:
				return LanguageService.getString(language, "admin.notifications.notificationtype.10");
			case 11:
				return LanguageService.getString(language, "admin.notifications.notificationtype.11");
			case 12:
				return LanguageService.getString(language, "admin.notifications.notificationtype.12");
			case 13:
				return LanguageService.getString(language, "admin.notifications.notificationtype.13");
			case 14:
				return LanguageService.getString(language, "admin.notifications.notificationtype.14");
			case 15:
				return LanguageService.getString(language, "admin.notifications.notificationtype.15");
			case 16:
				return LanguageService.getString(language, "admin.notifications.notificationtype.16");
			case 17:
				return LanguageService.getString(language, "admin.notifications.notificationtype.17");
			case 18:
				return LanguageService.getString(language, "admin.notifications.notificationtype.18");
			case 19:
				return LanguageService.getString(language, "admin.notifications.notificationtype.19");
			case 20:
				return LanguageService.getString(language, "admin.notifications.notificationtype.20");
			case 21:
				return LanguageService.getString(language, "admin.notifications.notificationtype.21");
			case 22:
				return LanguageService.getString(language, "admin.notifications.notificationtype.22");
			case 23:
				return LanguageService.getString(language, "admin.notifications.notificationtype.23");
			case 24:
				return LanguageService.getString(language, "admin.notifications.notificationtype.24");
			case 25:
				return LanguageService.getString(language, "admin.notifications.notificationtype.25");
			case 26:
				return LanguageService.getString(language, "admin.notifications.notificationtype.26");
			case 27:
				return LanguageService.getString(language, "admin.notifications.notificationtype.27");
			case 28:
				return LanguageService.getString(language, "admin.notifications.notificationtype.28");
			case 29:
				return LanguageService.getString(language, "admin.notifications.notificationtype.29");

			case 33:
				return LanguageService.getString(language, "admin.notifications.notificationtype.33");

			case 34:
				return LanguageService.getString(language, "admin.notifications.notificationtype.34");

			default:
				return LanguageService.getString(language, "admin.notifications.notificationtype.0");
		}
	}

	/**
	 * Maps the display and self-service config keys to their labels; any other key gets a
	 * placeholder built from key.getKey(), with no bundle lookup.
	 */
	public static String getString(int language, ConfigService.ConfigKey key)
	{
		switch (key)
		{
			case SHOW_HOST_INFO:
				return getString(language, "admin.besdetailpage.showHostInfo");
			case SHOW_MESSAGING_STATS:
				return getString(language, "admin.besdetailpage.showMessagingStats");
			case SHOW_AVERAGE_MESSAGING_STATS:
				return getString(language, "admin.besdetailpage.showAvgMessagingStats");
			case SHOW_TOTAL_MESSAGING_STATS:
				return getString(language, "admin.besdetailpage.showTotalMessagingStats");
			case SHOW_SRP_STATUS:
				return getString(language, "admin.besdetailpage.showSrpStatus");
			case SHOW_MDS_STATS:
				return getString(language, "admin.besdetailpage.showMdsStats");
			case SHOW_WCAL_STATS:
				return getString(language, "admin.besdetailpage.showWCalStats");
			case SHOW_WER_STATS:
				return getString(language, "admin.besdetailpage.showWerStats");
			case SHOW_REPORTING:
				return getString(language, "admin.besdetailpage.showReporting");
			case SHOW_ROUTER:
				return getString(language, "admin.besdetailpage.showRouter");
			case SHOW_MDS_SERVER:
				return getString(language, "admin.besdetailpage.showMdsServer");
			case SHOW_IM_SERVER:
				return getString(language, "admin.besdetailpage.showIMServer");
			case SHOW_BES_INFO:
				return getString(language, "admin.besdetailpage.showBESInfo");
			case SHOW_SERVICE_INFO:
				return getString(language, "admin.besdetailpage.showServiceInfo");
			case SHOW_SERVICE_RESTARTS:
				return getString(language, "admin.besdetailpage.showServiceRestarts");
			case SHOW_HARDDISK_INFO:
				return getString(language, "admin.besdetailpage.showHarddiscInfo");
			case SHOW_FAILOVER:
				return getString(language, "admin.besdetailpage.showFailover");

			case USS_LOGIN:
				return getString(language, "admin.uss.login");
			case USS_VIEWCOMMON:
				return getString(language, "admin.uss.viewcommon");
			case USS_VIEWHARDWARE:
				return getString(language, "admin.uss.viewhardware");
			case USS_VIEWSOFTWARE:
				return getString(language, "admin.uss.viewsoftware");
			case USS_VIEWMESSAGE:
				return getString(language, "admin.uss.viewmessage");
			case USS_VIEWTRAFFIC:
				return getString(language, "admin.uss.viewtraffic");
			case USS_CHANGEEA:
				return getString(language, "admin.uss.changeea");
			case USS_CHANGEHPWD:
				return getString(language, "admin.uss.changehpwd");
			case USS_CHANGEPUSH:
				return getString(language, "admin.uss.changepush");
			case USS_KILL:
				return getString(language, "admin.uss.kill");
			case USS_SETINFO:
				return getString(language, "admin.uss.setinfo");
			case USS_LINKCREATOR:
				return getString(language, "admin.uss.linkcreator");

			default:
				return "???admin." + key.getKey() + "???";
		}
	}

	/**
	 * Any enum constant other than the three listed gets the "notknown" label; a null userType
	 * throws a NullPointerException from the switch.
	 */
	public static String getStringByUserType(int language, User.Type userType)
	{
		switch (userType)
		{
			case ADMIN:
				return getString(language, PROPERTY_PREFIX_USER_TYPE + "admin");

			case USER:
				return getString(language, PROPERTY_PREFIX_USER_TYPE + "user");

			case FIRSTLEVEL:
				return getString(language, PROPERTY_PREFIX_USER_TYPE + "firstlevel");

			default:
				return getString(language, PROPERTY_PREFIX_USER_TYPE + "notknown");
		}
	}

	/**
	 * Only DOMINOMONITOR tasks 1 to 5 are translated; anything else returns a text built from the
	 * module name and task, for example "???admin.module.task.DOMINOMONITOR.7".
	 */
	public static String getString(int language, ModuleType moduleType, int task)
	{
		switch (moduleType)
		{
			case DOMINOMONITOR:
				switch (task)
				{
					case 1:
						return LanguageService.getString(language, PROPERTY_PREFIX_MODULE_TASK + "DOMINOMONITOR.1");
					case 2:
						return LanguageService.getString(language, PROPERTY_PREFIX_MODULE_TASK + "DOMINOMONITOR.2");
					case 3:
						return LanguageService.getString(language, PROPERTY_PREFIX_MODULE_TASK + "DOMINOMONITOR.3");
					case 4:
						return LanguageService.getString(language, PROPERTY_PREFIX_MODULE_TASK + "DOMINOMONITOR.4");
					case 5:
						return LanguageService.getString(language, PROPERTY_PREFIX_MODULE_TASK + "DOMINOMONITOR.5");
					default:
						return "???admin.module.task." + moduleType.name() + "." + task;
				}
			default:
				return "???admin.module.task." + moduleType.name() + "." + task;
		}
	}

	/**
	 * ServiceAction is checked first, and its inner action picks the key, with a generic service
	 * label as the fallback. The rest is an instanceof chain where the first matching type wins,
	 * so the order matters if a class fits more than one check. Unknown classes give their class
	 * name wrapped in question marks.
	 */
	public static String getString(int language, Action action)
	{
		if (action instanceof ServiceAction)
		{
			switch (((ServiceAction) action).getAction())
			{
				case START_SERVICE:
					return getString(language, "admin.client.action.servicestart");
				case STOP_SERVICE:
					return getString(language, "admin.client.action.servicestop");
				case RESTART_SERVICE:
					return getString(language, "admin.client.action.servicerestart");
				default:
					return getString(language, "admin.client.action.service");
			}
		}
		else if (action instanceof AddUsersAction)
			return getString(language, "admin.client.action.adduser");
		else if (action instanceof ChangeMDSAction)
			return getString(language, "admin.client.action.changemds");
		else if (action instanceof DeleteUsersAction)
			return getString(language, "admin.client.action.deleteuser");
		else if (action instanceof KillHandheldAction)
			return getString(language, "admin.client.action.killhh");
		else if (action instanceof MoveUsersAction)
			return getString(language, "admin.client.action.moveuser");
		else if (action instanceof ResendP2PKeyAction)
			return getString(language, "admin.client.action.resendp2p");
		else if (action instanceof ResendServiceBookAction)
			return getString(language, "admin.client.action.resendservicebook");
		else if (action instanceof SetEAPasswordAction)
			return getString(language, "admin.client.action.seteapwd");
		else if (action instanceof SetHandheldPasswordAction)
			return getString(language, "admin.client.action.sethhpwd");
		else if (action instanceof SetInformationAction)
			return getString(language, "admin.client.action.setinfo");
		else if (action instanceof SetITPolicyAction)
			return getString(language, "admin.client.action.changeitpolicy");
		else if (action instanceof SetUserGroupAction)
			return getString(language, "admin.client.action.setusergroup");
		else
			return "???" + action.getClass().getName() + "???";
	}

	/**
	 * The MessageTrackingDBBean status constants serve as case labels, so they must be
	 * compile-time int constants; any other status gives the "unknown" label.
	 */
	public static String getStringByMAGTStatus(int language, int magtStatus)
	{
		switch (magtStatus)
		{
			case MessageTrackingDBBean.MAGT_STATUS_DELIVERED:
				return getString(language, "detail.messageflow.delivered");
			case MessageTrackingDBBean.MAGT_STATUS_FILTERED:
				return getString(language, "detail.messageflow.filtered");
			case MessageTrackingDBBean.MAGT_STATUS_CANCELED:
				return getString(language, "detail.messageflow.canceled");
			default:
				return getString(language, "detail.messageflow.unknown");
		}
	}

	/**
	 * Locale-based, unlike the id-based helpers: it goes straight to getMessage, so it does not
	 * add the locale to the id list. A field not listed gets its name wrapped in question marks.
	 */
	public static String getString(Locale locale, BESUserFilter.Field field)
	{
		switch (field)
		{
			case DISPLAY_NAME:
				return getString(locale, "detail.user.displayname");
			case PIN:
				return getString(locale, "besuser.pin");
			case EMAIL:
				return getString(locale, "besuser.email");
			case PHONE_NUMBER:
				return getString(locale, "detail.user.phonenumber");
			case BES_SERVER_ID:
				return getString(locale, "detail.besshort");
			case MAIL_SERVER_ID:
				return getString(locale, "detail.mailserver");
			case FIRMWARE:
				return getString(locale, "detail.user.appsver");
			case LAST_FORWARD_TIME:
				return getString(locale, "besuser.lastfwd");
			case MESSAGES_PENDING:
				return getString(locale, "besuser.pendingmessages");
			case MESSAGES_FAILED:
				return getString(locale, "besuser.failedmessages");
			case MESSAGES_FORWARDED:
				return getString(locale, "detail.msgsforwarded");
			case MESSAGES_SENT:
				return getString(locale, "detail.msgssent");
			case MAILBOX_SIZE:
				return getString(locale, "detail.user.mailboxsize");
			case TOTAL_ITEMS:
				return getString(locale, "detail.user.totalitems");
			case TRAFFIC:
				return getString(locale, "detail.user.traffic.sum");
			case DEVICE_TYPE:
				return getString(locale, "detail.user.devicetype");
			case BES_GROUP_ID_ID:
				return getString(locale, "detail.user.group");
			case HOME_NETWORK:
				return getString(locale, "detail.user.homenetwork");
			case IMEI:
				return getString(locale, "detail.user.imei");
			case IT_POLICY_ID_ID:
				return getString(locale, "detail.user.itpolice2id");
			case LAST_CONTACT_TIME:
				return getString(locale, "detail.user.lastcontacttime");
			case LAST_SENT_TIME:
				return getString(locale, "detail.user.lastsenttime");
			case USERNAME:
				return getString(locale, "detail.user.username");
			default:
				return "???" + field + "???";
		}
	}
}
