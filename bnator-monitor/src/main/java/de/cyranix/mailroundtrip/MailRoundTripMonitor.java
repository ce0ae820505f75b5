/*
 * Measures mail delivery time by sending a uniquely tagged mail to a configured user on each BES
 * and matching it with a later "received" message. doPeriodicWork first flags and reports mails
 * still unreceived after the maximum runtime, then sends a new mail per eligible server and
 * records it under its id. receive handles the received message: it stores the receive time and
 * compares the runtime against a fixed or an hourly-average threshold. The handler is registered
 * in initPeriodicModule and removed in shutdownPeriodicModule, and both paths run inside a
 * PersistenceWrapper. The runtimeExceeded flag on the shared MailRoundTripMail records keeps
 * receive from reporting a mail the monitor already reported.
 */
package de.cyranix.mailroundtrip;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.MessageHandler;
import de.cyranix.comm.MessageServer;
import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.comm.agent.MailRoundTripMailReceived;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESMessageFlowAverage;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MailRoundTripMail;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModule;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.EMailService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.MailRoundTripService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.host.HostService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailRoundTripMonitor extends PeriodicModule implements MessageHandler<MailRoundTripMailReceived>
{
  private final Log logger = LogFactory.getLog(MailRoundTripMonitor.class);
  private ServiceRegistry registry;
  private MessageServer messageServer;

  public MailRoundTripMonitor(ModuleConfig moduleConfig, ServiceRegistry registry, MessageServer messageServer)
  {
    super(moduleConfig, registry);
    this.registry = registry;
    this.messageServer = messageServer;
  }

  @Override
  protected void initPeriodicModule()
  {
    super.initPeriodicModule();
    // Without this registration receive is never called, so no sent mail would ever get a receive
    // time.
    messageServer.registerMessageHandler(MailRoundTripMailReceived.class, this);
  }

  @Override
  protected void doPeriodicWork() throws Exception
  {
    final ConfigService configService = registry.getService(ConfigService.class);
    final BESService besService = registry.getService(BESService.class);
    final MailRoundTripService mailRoundTripService = registry.getService(MailRoundTripService.class);
    final EMailService eMailService = registry.getService(EMailService.class);
    final HostService hostService = registry.getService(HostService.class);
    new PersistenceWrapper<Void>()
    {
      @Override
      protected Void doWork()
      {
        // first check for old unreceived mails and send notifications if needed
        int mrtMaximumRuntime = configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_MAXIMUM_RUNTIME);
        Calendar latestSentTime = Calendar.getInstance();
        // The cutoff is now minus the maximum runtime in seconds. With 600, any mail sent over ten
        // minutes ago and still unreceived is returned.
        latestSentTime.add(Calendar.SECOND, -mrtMaximumRuntime);
        List<MailRoundTripMail> unreceivedMails = mailRoundTripService.getUnreceivedMails(latestSentTime.getTime());
        for (MailRoundTripMail unreceivedMail : unreceivedMails)
        {
          // The flag makes a late receive skip its own check. The maximum is passed in
          // milliseconds, and the runtime as 0 because it is still unknown.
          unreceivedMail.setRuntimeExceeded(true);
          Notificator.getInstance().addMailRoundTripNotification(unreceivedMail, mrtMaximumRuntime * 1000, 0L);
        }

        // now send new Mails to all active BESServers that have the mail round trip option enabled and a defined user.
        BESServerDBBean[] besServers = besService.getActiveBESServers();
        for (BESServerDBBean besServer : besServers)
        {
          if (!besServer.isMailRoundTripEnabled())
            continue;
          BESUserDBBean mailRoundTripUser = besServer.getMailRoundTripUser();
          if (mailRoundTripUser == null)
            continue;

          // don't do mail round trip if host is under maintenance!
          if (hostService.getMaintenanceEnd(besServer.getHost(), mrtMaximumRuntime * 1000) != null)
          {
            logger.info("skipping BES " + besServer + " due to maintenance");
            continue;
          }

          logger.debug("doing mail round trip for bes " + besServer.getName());
          // A UUID string has 36 characters including hyphens; the first 32 serve as both message
          // id and body, and receive looks the record up by this id.
          String uuid = UUID.randomUUID().toString().substring(0, 32);
          Message message = eMailService.newMessage(MimeMessage.class);
          // If no message can be created, the server is skipped without any record.
          if (message == null)
            continue;
          try
          {
            message.setSubject("B*Nator Mail Round Trip Mail");
            message.setContent(uuid, "text/plain");
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(mailRoundTripUser.getMailboxSMTPAddress()));
            // The record is stored only after sendEMail returns. If sending throws, nothing is
            // stored, so the failed attempt never shows up as unreceived.
            eMailService.sendEMail(message);
            logger.info("sent mail round trip mail " + uuid + " to address " + mailRoundTripUser.getMailboxSMTPAddress());
            MailRoundTripMail mailRoundTripMail = new MailRoundTripMail();
            mailRoundTripMail.setBesServer(besServer);
            mailRoundTripMail.setMessageId(uuid);
            mailRoundTripMail.setSendTime(new Date());
            mailRoundTripService.addObject(mailRoundTripMail);
          } catch (MessagingException e)
          {
            logger.error("failed to create/send mail round trip mail", e);
          }
        }

        return null;
      }
    }.work(registry);
  }

  @Override
  protected void shutdownPeriodicModule()
  {
    // The handler is removed before the superclass shuts down, so no receive arrives during or
    // after teardown.
    messageServer.unregisterMessageHandler(MailRoundTripMailReceived.class);
    super.shutdownPeriodicModule();
  }

  @Override
  public String getDescription()
  {
    return "Mail Round Trip Checker";
  }

  @Override
  public ModuleType getType()
  {
    return ModuleType.MAILROUNDTRIPCHECKER;
  }

  @Override
  public Response receive(final String sender, final MailRoundTripMailReceived message) throws Exception
  {
    final MailRoundTripService mailRoundTripService = registry.getService(MailRoundTripService.class);
    logger.info("received mail round trip mail received notification for message id " + message.getMessageId());
    new PersistenceWrapper<Void>()
    {
      @Override
      protected Void doWork()
      {
        MailRoundTripMail mailRoundTripMail = mailRoundTripService.getMailRoundTripMail(message.getMessageId());
        // An id with no stored record, for example one whose sending failed, is ignored.
        if (mailRoundTripMail == null)
          return null;
        // The receive time is stored even for mails already reported, so late arrivals are still
        // recorded.
        mailRoundTripMail.setReceiveTime(new Date());
        if (mailRoundTripMail.isRuntimeExceeded()) // mail has been reported by the monitor
          return null;
        ConfigService configService = MailRoundTripMonitor.this.registry.getService(ConfigService.class);
        // Runtime is in milliseconds, from send to receipt as seen here.
        long runtime = mailRoundTripMail.getReceiveTime().getTime() - mailRoundTripMail.getSendTime().getTime();
        long maxAllowedRuntime;
        ConfigService.MessageFlowNotificationType notificationType = (ConfigService.MessageFlowNotificationType)configService.getValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_WARNING_TYPE);
        switch (notificationType)
        {
          case FIXED:
            // FIXED: the configured seconds are turned into milliseconds, so 30 gives 30000.
            maxAllowedRuntime = configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_WARNING_RUNTIME) * 1000;
            break;
          case AVERAGE:
            // percentage over average gathered message flow data
            MessageTrackingService messageTrackingService = MailRoundTripMonitor.this.registry.getService(MessageTrackingService.class);
            try
            {
              Calendar time = Calendar.getInstance();
              time.setTime(mailRoundTripMail.getSendTime());
              // The hour of the send time selects which hourly average is used.
              int hourTime = time.get(Calendar.HOUR_OF_DAY);
              BESMessageFlowAverage flowBean = messageTrackingService.getMessageFlowAverage(mailRoundTripMail.getBesServer().getBesId(), mailRoundTripMail.getBesServer().getBesSqlServerId(), hourTime);
              // The average is used only once enough runtimes back it; otherwise no check is made
              // for this mail.
              if (flowBean.getRuntimeCount() >= configService.getIntegerValue(ConfigService.ConfigKey.MESSAGE_FLOW_MINIMUM_COUNT))
                maxAllowedRuntime = flowBean.getAverageRuntime() * (100 + configService.getIntegerValue(ConfigService.ConfigKey.MAIL_ROUND_TRIP_AVERAGE_PERCENT)) / 100L * 1000L;
              else // not enough data available to use this func
                return null;
            } catch (ItemNotFoundException e)
            {
              // no average data available yet
              return null;
            }
            break;
          default:
            // Any other notification type turns the check off.
            return null;
        }
        // A runtime exactly equal to the limit still passes.
        if (runtime <= maxAllowedRuntime)
          return null;
        mailRoundTripMail.setRuntimeExceeded(true);
        Notificator.getInstance().addMailRoundTripNotification(mailRoundTripMail, maxAllowedRuntime, runtime);
        return null;
      }
    }.work(registry);
    // The sender always gets an empty response, whether or not a record matched.
    return new VoidResponse();
  }
}
