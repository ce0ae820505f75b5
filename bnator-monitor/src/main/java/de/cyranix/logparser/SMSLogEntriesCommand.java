/*
 * Applies parsed SMS log lines to the compliance logs of BES users on one BES server. processLog
 * resolves the server's SQL server and then, for each line, looks up the user and either appends a
 * new entry ("Add") or fetches the existing one by uid ("Update"). It then overwrites the entry's
 * fields from the line and runs the inherited blacklist check, raising a notification when a
 * violation results. violates overrides the inherited test of whether an entry's fields contain a
 * given text.
 */
package de.cyranix.logparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.compliance.SMSLogEntries;
import de.cyranix.comm.compliance.SMSLogLine;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESSMSLogEntry;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.notification.DataComplianceNotificator;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class SMSLogEntriesCommand extends ComplianceLogEntriesCommand<BESSMSLogEntry>
{
  private final Log logger = LogFactory.getLog(SMSLogEntriesCommand.class);
  private ServiceRegistry serviceRegistry;
  private SMSLogEntries logEntries;

  public SMSLogEntriesCommand(ServiceRegistry serviceRegistry, HostDBBean host, SMSLogEntries logEntries)
  {
    super(serviceRegistry, host);
    this.serviceRegistry = serviceRegistry;
    this.logEntries = logEntries;
  }

  @Override
  protected void processLog(BESServerDBBean besServer)
  {
    BESService besService = serviceRegistry.getService(BESService.class);
    BESUserService besUserService = serviceRegistry.getService(BESUserService.class);
    BESSqlServerDBBean besSqlServer;
    try
    {
      // If the SQL server can't be found, the whole batch is dropped silently, because user ids
      // can only be resolved together with that server.
      besSqlServer = besService.getBESSqlServer(besServer.getId().getBesSqlServerId());
    } catch (ItemNotFoundException e1)
    {
      return;
    }
    for (SMSLogLine logLine : logEntries.getLines())
    {
      // The user id pairs the line's id with the SQL server, so the same line id on different SQL
      // servers names different users.
      BESUserDBBean.Id besUserId = new BESUserDBBean.Id(logLine.getId(), besSqlServer);
      try
      {
        BESUserDBBean besUser = besService.getBESUser(besUserId);
        BESSMSLogEntry logEntry;
        // Only "Add" and "Update" are handled, matched case-sensitively; any other command,
        // including null, skips the line.
        if ("Add".equals(logLine.getCommand()))
        {
          logEntry = new BESSMSLogEntry();
          logEntry.setBESUser(besUser);
          logEntry.setUid(logLine.getUid());
          // A new entry is linked both ways: it points to the user and is appended to the user's
          // compliance log.
          besUser.getComplianceLog().add(logEntry);
          logger.debug("added new sms log entry with uid " + logEntry.getUid() + " to user " + besUser);
        } else if ("Update".equals(logLine.getCommand()))
        {
          logEntry = besUserService.getBESUserSMSLogEntry(besUser, logLine.getUid());

          // An update for a uid the user doesn't have is skipped rather than turned into an add.
          if (logEntry == null)
            continue;
          logger.debug("updating sms log entry with uid " + logEntry.getUid() + " for user " + besUser);
        } else
          continue;

        // New and updated entries alike get every field overwritten. The send/received date
        // becomes the entry time, and the line's own time becomes the server log date.
        logEntry.setTypeOfMessage(logLine.getTypeOfMessage());
        logEntry.setTo(logLine.getTo());
        logEntry.setFrom(logLine.getFrom());
        logEntry.setCallBackPhoneNumber(logLine.getCallBackPhoneNumber());
        logEntry.setBody(logLine.getBody());
        logEntry.setTime(logLine.getSendReceivedDate());
        logEntry.setServerLogDate(logLine.getTime());
        logEntry.setOverallMessageStatus(logLine.getOverallMessageStatus());
        // The checked flag is reset so that an updated entry counts as unchecked again.
        logEntry.setChecked(false);
        // This must run before isViolation is read on the next line, since the check decides that
        // flag.
        checkBlacklistViolation(logEntry);
        if (logEntry.isViolation())
          DataComplianceNotificator.getInstance().addSMSViolationNotification(besUser, logEntry);
      } catch (ItemNotFoundException e)
      {
        // An unknown user skips only this line, and the loop continues with the next one.
        logger.warn("ignoring sms for unknown user " + besUserId);
      }
    }
  }

  @Override
  protected boolean violates(BESSMSLogEntry logEntry, String text)
  {
    // Only the field values are lowercased before the substring test, and the first matching field
    // returns true. All four fields must be non-null.
    if (logEntry.getTo().toLowerCase().contains(text))
      return true;
    if (logEntry.getFrom().toLowerCase().contains(text))
      return true;
    if (logEntry.getCallBackPhoneNumber().toLowerCase().contains(text))
      return true;
    if (logEntry.getBody().toLowerCase().contains(text))
      return true;
    return false;
  }
}
