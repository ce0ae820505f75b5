/*
 * Handles phone call log lines the same way the PIN command handles PIN lines. processLog resolves
 * the SQL server of the given BES server and matches each line to a user. It creates or loads a
 * phone entry by uid, depending on whether the command is 'Add' or 'Update', then fills in the
 * call data. Last it runs the inherited blacklist check and queues a phone call violation
 * notification when one is found. The class is visible only inside its package.
 */
package de.cyranix.logparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.compliance.PhoneLogEntries;
import de.cyranix.comm.compliance.PhoneLogLine;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESPhoneLogEntry;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.notification.DataComplianceNotificator;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class PhoneLogEntriesCommand extends
		ComplianceLogEntriesCommand<BESPhoneLogEntry> {
	private final Log logger = LogFactory.getLog(PhoneLogEntriesCommand.class);
	private ServiceRegistry serviceRegistry;
	private PhoneLogEntries logEntries;

	public PhoneLogEntriesCommand(ServiceRegistry serviceRegistry,
			HostDBBean host, PhoneLogEntries logEntries) {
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
			// A missing SQL server makes the whole batch return before any line is read.
			besSqlServer = besService.getBESSqlServer(besServer.getId()
					.getBesSqlServerId());
		} catch (ItemNotFoundException e1) {
			return;
		}

		for (PhoneLogLine logLine : logEntries.getLines()) {
			BESUserDBBean.Id besUserId = new BESUserDBBean.Id(logLine.getId(),
					besSqlServer);
			try {
				BESUserDBBean besUser = besService.getBESUser(besUserId);

				BESPhoneLogEntry logEntry;

				if ("Add".equals(logLine.getCommand())) {
					logEntry = new BESPhoneLogEntry();
					logEntry.setBESUser(besUser);
					logEntry.setUid(logLine.getUid());

					besUser.getComplianceLog().add(logEntry);
					logger.debug("added new phone call log entry with uid "
							+ logEntry.getUid() + " to user " + besUser);
				} else if ("Update".equals(logLine.getCommand())) {
					logEntry = besUserService.getBESUserPhoneLogEntry(besUser,
							logLine.getUid());

					// An 'Update' for a uid that has no entry for this user is skipped without a
					// message.
					if (logEntry == null) {
						continue;
					}

					logger.debug("updating phone call log entry "
							+ "with uid " + logEntry.getUid() + " "
							+ "for user " + besUser);
				} else {
					continue;
				}

				// Call type, name, number, memo and elapsed time all come from the line; time is
				// the call's start date and serverLogDate is the line's own time.
				logEntry.setTypeOfCall(logLine.getTypeOfCall());
				logEntry.setName(logLine.getName());
				logEntry.setPhoneNumber(logLine.getPhoneNumber());
				logEntry.setTime(logLine.getStartDate());
				logEntry.setServerLogDate(logLine.getTime());
				logEntry.setElapsedTime(logLine.getElapsedTime());
				logEntry.setMemo(logLine.getMemo());
				// The flag is reset for new and updated entries alike.
				logEntry.setChecked(false);

				checkBlacklistViolation(logEntry);
				if (logEntry.isViolation()) {
					DataComplianceNotificator.getInstance()
							.addPhoneCallViolationNotification(besUser,
									logEntry);
				}
			} catch (ItemNotFoundException e) {
				// Lines of unknown users are logged at warn level and skipped.
				logger.warn("ignoring phone call for unknown user " + besUserId);
			}
		}
	}

	/**
	 * Checks name, phone number and memo, lowercasing each before the substring test, and stops at
	 * the first match. blacklistEntry is used as given, and all three fields must be non-null.
	 */
	@Override
	protected boolean violates(BESPhoneLogEntry logEntry,
			String blacklistEntry) {
		if (logEntry.getName().toLowerCase().contains(blacklistEntry)) {
			return true;
		}

		if (logEntry.getPhoneNumber().toLowerCase().contains(blacklistEntry)) {
			return true;
		}

		if (logEntry.getMemo().toLowerCase().contains(blacklistEntry)) {
			return true;
		}

		return false;
	}
}
