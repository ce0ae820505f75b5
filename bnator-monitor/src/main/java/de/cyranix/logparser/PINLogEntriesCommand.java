/*
 * Turns a batch of PIN log lines into compliance log entries on the BES users of one server, as
 * the processLog and violates overrides of ComplianceLogEntriesCommand. processLog first resolves
 * the server's SQL server. For each line it finds the user from the line id and that SQL server,
 * then creates an entry on 'Add' or loads the existing one by uid on 'Update'. It copies the
 * line's fields into the entry, runs the inherited blacklist check and queues a notification when
 * the entry is a violation.
 */
package de.cyranix.logparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.compliance.PINLogEntries;
import de.cyranix.comm.compliance.PINLogLine;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESPINLogEntry;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.notification.DataComplianceNotificator;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PINLogEntriesCommand extends
		ComplianceLogEntriesCommand<BESPINLogEntry> {
	private final Log logger = LogFactory.getLog(PINLogEntriesCommand.class);
	private ServiceRegistry serviceRegistry;
	private PINLogEntries logEntries;

	public PINLogEntriesCommand(ServiceRegistry serviceRegistry,
			HostDBBean host, PINLogEntries logEntries) {
		super(serviceRegistry, host);

		this.serviceRegistry = serviceRegistry;
		this.logEntries = logEntries;
	}

	@Override
	protected void processLog(BESServerDBBean besServer) {
		BESService besService = serviceRegistry
				.getService(BESService.class);
		BESUserService besUserService = serviceRegistry
				.getService(BESUserService.class);

		BESSqlServerDBBean besSqlServer;
		try {
			// Without the SQL server no user id can be built, so a missing one makes the whole
			// batch return silently.
			besSqlServer = besService.getBESSqlServer(besServer.getId()
					.getBesSqlServerId());
		} catch (ItemNotFoundException e1) {
			return;
		}

		for (PINLogLine logLine : logEntries.getLines()) {
			BESUserDBBean.Id besUserId = new BESUserDBBean.Id(logLine.getId(),
					besSqlServer);
			try {
				BESUserDBBean besUser = besService.getBESUser(besUserId);

				BESPINLogEntry logEntry;

				// Command names match exactly and case-sensitively; any other value, null
				// included, skips the line.
				if ("Add".equals(logLine.getCommand())) {
					logEntry = new BESPINLogEntry();
					logEntry.setBESUser(besUser);
					logEntry.setUid(logLine.getUid());

					// The new entry is added to the user's compliance log collection here; no
					// separate save call is made.
					besUser.getComplianceLog().add(logEntry);
					logger.debug("added new pin log entry with uid "
							+ logEntry.getUid() + " to user " + besUser);
				} else if ("Update".equals(logLine.getCommand())) {
					logEntry = besUserService.getBESUserPINLogEntry(besUser,
							logLine.getUid());

					if (logEntry == null) {
						continue; // TODO: log warning
					}
					logger.debug("updating pin log entry "
							+ "with uid " + logEntry.getUid() + " "
							+ "for user " + besUser);
				} else {
					continue;
				}

				// Both branches share this copying, so an updated entry has every listed field
				// overwritten from the line.
				logEntry.setBcc(logLine.getBcc());
				logEntry.setCc(logLine.getCc());
				logEntry.setBody(logLine.getBody());
				logEntry.setTo(logLine.getTo());
				logEntry.setFrom(logLine.getFrom());
				logEntry.setTypeOfMessage(logLine.getTypeOfMessage());
				// The entry's time is the send/receive date, while serverLogDate takes the line's
				// own time.
				logEntry.setTime(logLine.getSendReceiveDate());
				logEntry.setSubject(logLine.getSubject());
				logEntry.setServerLogDate(logLine.getTime());
				logEntry.setOverallMessageStatus(logLine
						.getOverallMessageStatus());
				// The flag is cleared on every add and every update, so a changed entry is marked
				// unchecked again.
				logEntry.setChecked(false);

				checkBlacklistViolation(logEntry);
				if (logEntry.isViolation()) {
					DataComplianceNotificator.getInstance()
							.addPIN2PINViolationNotification(besUser, logEntry);
				}
			} catch (ItemNotFoundException e) {
				// An unknown user only skips this line, and the next line is still processed.
				logger.warn("ignoring pin log entry for unknown user (id: "
						+ besUserId + ")");
			}
		}
	}

	/**
	 * Checks body, bcc, cc, subject and from in that order and returns at the first hit. Only the
	 * field text is lowercased, not blacklistEntry, so the entry 'abc' matches the body 'xABCy'.
	 * Every checked field must be non-null.
	 */
	@Override
	protected boolean violates(BESPINLogEntry logEntry,
			String blacklistEntry) {
		if (logEntry.getBody().toLowerCase().contains(blacklistEntry)) {
			return true;
		}

		if (logEntry.getBcc().toLowerCase().contains(blacklistEntry)) {
			return true;
		}

		if (logEntry.getCc().toLowerCase().contains(blacklistEntry)) {
			return true;
		}
		if (logEntry.getSubject().toLowerCase().contains(blacklistEntry)) {
			return true;
		}

		if (logEntry.getFrom().toLowerCase().contains(blacklistEntry)) {
			return true;
		}

		return false;
	}
}
