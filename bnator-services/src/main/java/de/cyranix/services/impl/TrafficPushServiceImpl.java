/*
 * Pushes each BES user a channel page with traffic and message statistics, and keeps the user's
 * push flag in step with that channel. setPushEnabled switches the feature on or off.
 * doPushForUser creates and stores a fresh access key, then pushes the page built by
 * getTrafficInfoHtml; its public overload loads the statistics and the package-private one renders
 * the HTML. getChannelURL puts the stored key into the channel's address, and getExpireTime
 * derives the expiry from the traffic pusher module's interval. Collaborating services are fetched
 * from the registry on each call.
 */
package de.cyranix.services.impl;

import com.drarivel.bes.materials.MDSPushData;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.module.ModuleType;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.ModuleService;
import de.cyranix.services.TrafficPushService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.ChannelPushService;
import de.cyranix.services.bes.MDSServiceException;
import de.cyranix.services.host.HostServiceException;
import de.cyranix.utils.NumberFormater;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;

class TrafficPushServiceImpl implements TrafficPushService
{
  /**
   * The same title and channel id are passed to both pushChannel and deleteChannel, so the two
   * must stay in step.
   */
  private static final String PUSH_TITLE = "B*Nator Traffic Info";
  private static final String PUSH_CHANNEL_ID = "usertrafficinfo";

  private final Logger logger = Logger.getLogger(TrafficPushServiceImpl.class);

  private ServiceRegistry registry;

  public TrafficPushServiceImpl(ServiceRegistry registry)
  {
    this.registry = registry;
  }

  public void setPushEnabled(BESUserDBBean besUser, boolean enabled)
  {
    BESService besService = registry.getService(BESService.class);

    // Users without a valid PIN are skipped silently, and asking for the state already stored does
    // nothing, so repeated calls cause no push or delete.
    if(!besUser.isPinValid())
      return;
    if(besUser.isTrafficPush() == enabled)
      return;

    try
    {
      // The flag is set only after the push or channel delete succeeded, so after a failure, which
      // is only logged, the stored flag keeps its old value and a later request tries again.
      if(enabled)
      {
        // generate key und push info
        doPushForUser(besUser);
      }
      else
      {
        // remove channel
        registry.getService(ChannelPushService.class).deleteChannel(besUser, PUSH_TITLE, PUSH_CHANNEL_ID);
      }

      // When enabling, doPushForUser has already saved the new key once; this second update stores
      // the flag.
      besUser.setTrafficPush(enabled);
      besService.updateBESUser(besUser);
    }
    catch(Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }

  public String getTrafficInfoHtml(BESUserDBBean besUser) throws BESServiceException, ConfigServiceException
  {
    BESService besService = registry.getService(BESService.class);
    ConfigService configService = registry.getService(ConfigService.class);

    Calendar cal = Calendar.getInstance();
    // Statistics for the current month are loaded first, because the calendar is then moved back
    // one month to build the previous month's year-month key.
    BESUserStatsDBBean monthStats = besService
        .getAbsolutBESUserStatsForMonth(besUser.getId().getItemId(), besUser.getId().getBesSqlServerId(), cal);
    cal.setTimeInMillis(cal.getTimeInMillis());
    cal.add(Calendar.MONTH, -1);
    // Calendar.MONTH is zero-based, so values below 9 (January to September) get a leading zero
    // and the month is written plus one: MONTH 2 gives "-03" and MONTH 10 gives "-11". In January
    // the subtraction also moves the year back, giving the previous year with "-12".
    String date = cal.get(Calendar.YEAR) + "-";
    if(cal.get(Calendar.MONTH) < 9)
      date += "0";
    date += cal.get(Calendar.MONTH) + 1;

    BESUserStatsDBBean lastMonthStats = besService
        .getBESUserStatsForMonthAndYear(besUser.getId().getItemId(), besUser.getId().getBesSqlServerId(),
                                        date);
    // A user limit of 0 means none is set, so the configured default takes its place; if that is
    // also 0, the page shows no limit.
    long trafficLimit = besUser.getTrafficLimit();
    if(trafficLimit == 0)
      trafficLimit = configService.getIntegerValue(ConfigService.ConfigKey.TRAFFIC_LIMIT);
    String bnatorURL = (String) configService.getValue(ConfigService.ConfigKey.BNATOR_URL);

    return getTrafficInfoHtml(besUser, monthStats, lastMonthStats, trafficLimit, bnatorURL);
  }

  /**
   * Renders the page from already loaded data, using only LanguageService for texts. monthStats
   * must not be null. A null lastMonthStats switches every third column to the user's overall
   * totals, under the "overall" heading.
   */
  String getTrafficInfoHtml(BESUserDBBean besUser, BESUserStatsDBBean monthStats, BESUserStatsDBBean lastMonthStats, long trafficLimit, String bnatorURL)
  {
    LanguageService languageService = LanguageService.getInstance();
    // Month names in the column headings follow the user's language and locale.
    DateFormat format = new SimpleDateFormat("MMMM", languageService.getLocale(languageService.getUserLanguage(besUser)));

    long trafficsum = monthStats.getSum();

    StringBuffer html = new StringBuffer();

    html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
    html.append("<html><head>");
    html.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
    html.append("<title>");
    html.append(PUSH_TITLE);
    html.append("</title>");
    html.append("</head><body>");
    html.append("<h3>");
    html.append(
        LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.trafficstats"));
    html.append("</h3>");
    if(trafficLimit != 0)
    {
      // The limit is in megabytes and is converted to bytes. With 500 MB the maximum is
      // 524,288,000 bytes, and a month sum of 262,144,000 bytes gives 100*262,144,000/524,288,000
      // = 50. Integer division truncates, so 49.9 % shows as 49.
      long max = trafficLimit * 1024 * 1024;
      long percent = 100 * trafficsum / max;

      html.append("&nbsp;(");
      html.append(trafficLimit);
      html.append(" MB / ");
      html.append(percent);
      html.append(" %)");
    }
    html.append("<table border=\"1\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" summary=\"Traffic\">");
    html.append("<tr><td bgcolor=\"#F6F9FA\" valign=\"top\">");
    html.append("<table width=\"100%\" cellpadding=\"2\" cellspacing=\"0\" summary=\"Traffic\">");
    html.append("<tr><td width=\"33%\">&nbsp;</td><td width=\"33%\">");
    // The column heading is the month of the stats record's insert time, not the calendar used
    // above.
    html.append(format.format(monthStats.getInsertTime().getTime()));
    html.append("</td><td width=\"33%\">");
    if(lastMonthStats == null)
      html.append(LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.overall"));
    else
      html.append(format.format(lastMonthStats.getInsertTime().getTime()));
    html.append("</td></tr>");
    html.append("<tr><td>");
    html.append(LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "admin.userEmail"));
    html.append(":&nbsp;&nbsp;</td><td>");
    html.append(NumberFormater.formatByteToString(monthStats.getCMIMETO() + monthStats.getCMIMEFROM()));
    html.append("</td><td>");
    if(lastMonthStats == null)
      html.append(NumberFormater.formatByteToString(besUser.getCMIMEFROM() + besUser.getCMIMETO()));
    else
      html.append(NumberFormater.formatByteToString(lastMonthStats.getCMIMETO() + lastMonthStats.getCMIMEFROM()));
    html.append("</td></tr>");
    html.append("<tr><td>");
    html.append(
        LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.traffic.cical"));
    html.append(":&nbsp;&nbsp;</td><td>");
    html.append(NumberFormater.formatByteToString(monthStats.getCICALFROM() + monthStats.getCICALTO()));
    html.append("</td><td>");
    if(lastMonthStats == null)
      html.append(NumberFormater.formatByteToString(besUser.getCICALFROM() + besUser.getCICALTO()));
    else
      html.append(NumberFormater.formatByteToString(lastMonthStats.getCICALFROM() + lastMonthStats.getCICALTO()));
    html.append("</td></tr>");
    html.append("<tr><td>");
    html.append(LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.traffic.mds"));
    html.append(":&nbsp;&nbsp;</td><td>");
    html.append(NumberFormater.formatByteToString(monthStats.getMDSFROM() + monthStats.getMDSTO()));
    html.append("</td><td>");
    if(lastMonthStats == null)
      html.append(NumberFormater.formatByteToString(besUser.getMDSFROM() + besUser.getMDSTO()));
    else
      html.append(NumberFormater.formatByteToString(lastMonthStats.getMDSFROM() + lastMonthStats.getMDSTO()));
    html.append("</td></tr>");
    html.append("<tr><td>");
    html.append(LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.traffic.misc"));
    html.append(":&nbsp;&nbsp;</td><td>");
    // The misc row folds OTA sync traffic into misc traffic in both columns.
    html.append(NumberFormater
        .formatByteToString(monthStats.getMISCFROM() + monthStats.getMISCTO() + monthStats.getOTASYNCFROM() + monthStats.getOTASYNCTO()));
    html.append("</td><td>");
    if(lastMonthStats == null)
      html.append(NumberFormater
                      .formatByteToString(besUser.getMISCFROM() + besUser.getMISCTO() + besUser.getOTASYNCFROM() + besUser.getOTASYNCTO()));
    else
      html.append(NumberFormater.formatByteToString(
          lastMonthStats.getMISCFROM() + lastMonthStats.getMISCTO() + lastMonthStats.getOTASYNCFROM() + lastMonthStats.getOTASYNCTO()));
    html.append("</td></tr>");

    // monthSum adds up the five categories field by field; getSum() is used only for the
    // percentage above.
    long monthSum = 0;
    monthSum += monthStats.getCICALFROM() + monthStats.getCICALTO();
    monthSum += monthStats.getCMIMEFROM() + monthStats.getCMIMETO();
    monthSum += monthStats.getMDSFROM() + monthStats.getMDSTO();
    monthSum += monthStats.getMISCFROM() + monthStats.getMISCTO();
    monthSum += monthStats.getOTASYNCFROM() + monthStats.getOTASYNCTO();
    // totalSum comes from the user record and is shown only when there is no previous month's
    // record.
    long totalSum = 0;
    totalSum += besUser.getCICALFROM() + besUser.getCICALTO();
    totalSum += besUser.getCMIMEFROM() + besUser.getCMIMETO();
    totalSum += besUser.getMDSFROM() + besUser.getMDSTO();
    totalSum += besUser.getMISCFROM() + besUser.getMISCTO();
    totalSum += besUser.getOTASYNCFROM() + besUser.getOTASYNCTO();

    long lastMonthSum = 0;
    if(lastMonthStats != null)
    {
      lastMonthSum += lastMonthStats.getCICALFROM() + lastMonthStats.getCICALTO();
      lastMonthSum += lastMonthStats.getCMIMEFROM() + lastMonthStats.getCMIMETO();
      lastMonthSum += lastMonthStats.getMDSFROM() + lastMonthStats.getMDSTO();
      lastMonthSum += lastMonthStats.getMISCFROM() + lastMonthStats.getMISCTO();
      lastMonthSum += lastMonthStats.getOTASYNCFROM() + lastMonthStats.getOTASYNCTO();
    }

    html.append("<tr><td>");
    html.append(
        LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.traffic.sum"));
    html.append(":&nbsp;&nbsp;</td><td>");
    html.append(NumberFormater.formatByteToString(monthSum));
    html.append("</td><td>");
    if(lastMonthStats == null)
      html.append(NumberFormater.formatByteToString(totalSum));
    else
      html.append(NumberFormater.formatByteToString(lastMonthSum));
    html.append("</td></tr>");
    html.append("</table></td></tr></table>");

    html.append("<br/><h3>");
    html.append(LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.msgstats"));
    html.append("</h3>");
    html.append("<table border=\"1\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" summary=\"Mails\">");
    html.append("<tr><td bgcolor=\"#F6F9FA\" valign=\"top\">");
    html.append("<table width=\"100%\" cellpadding=\"2\" cellspacing=\"0\" summary=\"Mails\">");
    html.append("<tr><td width=\"33%\">&nbsp;</td><td width=\"33%\">");
    html.append(format.format(monthStats.getInsertTime().getTime()));
    html.append("</td><td width=\"33%\">");
    if(lastMonthStats == null)
      html.append(LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.user.overall"));
    else
      html.append(format.format(lastMonthStats.getInsertTime().getTime()));
    html.append("</td></tr>");
    html.append("<tr><td>");
    html.append(
        LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.bb.msgsforwarded"));
    html.append(":&nbsp;&nbsp;</td><td>");
    html.append(monthStats.getMsgsForwarded());
    html.append("</td><td>");
    if(lastMonthStats == null)
      html.append(besUser.getMsgsForwarded());
    else
      html.append(lastMonthStats.getMsgsForwarded());
    html.append("</td></tr>");
    html.append("<tr><td>");
    html.append(
        LanguageService.getString(LanguageService.getInstance().getUserLanguage(besUser), "detail.bb.msgssent"));
    html.append(":&nbsp;&nbsp;</td><td>");
    html.append(monthStats.getMsgsSent());
    html.append("</td><td>");
    if(lastMonthStats == null)
      html.append(besUser.getMsgsSent());
    else
      html.append(lastMonthStats.getMsgsSent());
    html.append("</td></tr>");
    html.append("</table></td></tr></table>");

    // The link to the mobile pages is added only when the base URL is configured and non-empty.
    if(bnatorURL != null && bnatorURL.length() > 0)
    {
      html.append("<br/>");
      html.append("<a href=\"" + bnatorURL + "/uss-mobile\">" + LanguageService
          .getString(LanguageService.getInstance().getUserLanguage(besUser), "uss.title") + "</a>");
    }

    html.append("</body></html>");

    return html.toString();
  }

  public void doPushForUser(BESUserDBBean besUser)
      throws MDSServiceException, ItemNotFoundException, HostServiceException, ConfigServiceException, BESServiceException
  {
    ConfigService configService = registry.getService(ConfigService.class);
    BESService besService = registry.getService(BESService.class);

    // generate key und push info
    MDSPushData pushData = new MDSPushData();

    // Sixteen random bytes hex-encode to a 32-character key, and a new key replaces the old one on
    // every push.
    byte[] bkey = new byte[16];
    SecureRandom rand = new SecureRandom();
    rand.nextBytes(bkey);
    // The key is saved before getChannelURL reads it, so the pushed address carries the same key
    // as the stored user.
    besUser.setTrafficInfoKey(new String(new Hex().encode(bkey)));
    besService.updateBESUser(besUser);

    pushData.setTitle(PUSH_TITLE);
    pushData.setChannelId(PUSH_CHANNEL_ID);
    pushData.setContentLocation(getChannelURL(besUser, configService));
    // Exceptions from building the page propagate before anything is pushed, but by then the new
    // key is already stored.
    String content = getTrafficInfoHtml(besUser);
    pushData.setContent(content);

    logger.debug("pushing traffic info to user " + besUser.getDisplayName() + ": " + content);

    try
    {
      URL url = new URL((String) configService.getValue(ConfigService.ConfigKey.BNATOR_URL));
      // The icon path is appended to the base URL's own path, so a base with path /bnator gives
      // /bnator/theme/images/bn2.gif on the same host.
      URL icon = new URL(url, url.getFile() + "/theme/images/bn2.gif");
      pushData.setUnreadIcon(icon);
      pushData.setReadIcon(icon);
    }
    catch(MalformedURLException e)
    {
      // ignore, icon is not required
    }

    // With no traffic pusher module configured, no expiry is set on the push data.
    Date expires = getExpireTime();
    if(expires != null)
      pushData.setExpires(expires);
    registry.getService(ChannelPushService.class).pushChannel(besUser, pushData);
  }

  public static URL getChannelURL(BESUserDBBean besUser, ConfigService configService)
  {
    try
    {
      // Builds base + "/uss-mobile/trafficinfo?pin=" + pin + "&key=" + key. Either exception
      // yields null instead, and doPushForUser then sets that null as the content location.
      return new URL(configService.getValue(ConfigService.ConfigKey.BNATOR_URL) +
                     "/uss-mobile/trafficinfo?pin=" +
                     besUser.getPin() +
                     "&key=" +
                     besUser.getTrafficInfoKey());
    }
    catch(MalformedURLException e)
    {
      return null;
    }
    catch(ConfigServiceException e)
    {
      return null;
    }
  }

  public Date getExpireTime()
  {
    ModuleService moduleService = registry.getService(ModuleService.class);

    // Only the first module of this type is considered.
    ModuleConfig[] configs = moduleService.getModulesByType(ModuleType.TRAFFICPUSHER);
    if(configs.length > 0)
    {
      Calendar cal = Calendar.getInstance();
      // The channel expires after twice the update interval in milliseconds; an interval of
      // 3,600,000 puts the expiry two hours from now. The interval is cast to int before doubling.
      cal.add(Calendar.MILLISECOND, ((int) configs[0].getUpdateInterval()) * 2);
      return cal.getTime();
    }
    return null;
  }
}
