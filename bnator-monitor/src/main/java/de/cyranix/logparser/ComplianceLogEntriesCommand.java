/*
 * Base for commands that process a BES server's compliance log entries and keep each user's
 * blacklist violation count in step with the entries' violation flags. execute runs inside a
 * persistence unit of work: it loads the blacklist terms from configuration in lower case, finds
 * the BES server for the host and hands it to the subclass's processLog. Subclasses call
 * checkBlacklistViolation for each entry, which tests every term with the subclass's violates
 * method.
 */
package de.cyranix.logparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESComplianceLogEntry;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class ComplianceLogEntriesCommand<T extends BESComplianceLogEntry> {

	private final Log logger = LogFactory.getLog(SMSLogEntriesCommand.class);

	private ServiceRegistry serviceRegistry;
	private HostDBBean host;
	private List<String> blacklistCriteria;



	public ComplianceLogEntriesCommand(
		ServiceRegistry serviceRegistry,
		HostDBBean host
	) {
		this.serviceRegistry = serviceRegistry;
		this.host = host;
	}



	public final void execute() {


		new PersistenceWrapper<Void>() {
				protected Void doWork() {


					try {

						BESService besService = serviceRegistry.getService(BESService.class);

						// Must come before processLog, because checkBlacklistViolation iterates
						// the list this builds and would find it unset otherwise.
						setBlacklistCriteria();

						BESServerDBBean besServer = besService.getBESServerByHostId(host.getId());
						processLog(besServer);

					} catch(ItemNotFoundException e) {
						// A host with no BES server is logged and nothing is processed.
						logger.error("an exception occured while processing BES phone call logs", e);
					}

					return null;
				}
			}.work(serviceRegistry);
	}

	protected abstract void processLog(BESServerDBBean besServer);

	protected void setBlacklistCriteria() {
		ConfigService configService = serviceRegistry.getService(ConfigService.class);

		blacklistCriteria = new ArrayList<String>();
		for(String s : (List<String>) configService.getValue(ConfigService.ConfigKey.COMPLIANCE_BLACKLIST)) {
			blacklistCriteria.add(s.toLowerCase());
		}
	}

	protected final void checkBlacklistViolation(T logEntry) {
		boolean violates = false;
		for (String string : blacklistCriteria) {
			if (violates(logEntry, string)) {
				violates = true;
			}
		}

		// The count changes only when the flag flips: a newly violating entry adds one, an entry
		// that no longer violates subtracts one, so checking the same entry again never counts it
		// twice.
		if (violates && !logEntry.isViolation()) {
			logEntry.getBESUser().setBlacklistViolations(logEntry.getBESUser().getBlacklistViolations() + 1);
		} else
		if (!violates && logEntry.isViolation()) {
			logEntry.getBESUser().setBlacklistViolations(
				logEntry.getBESUser().getBlacklistViolations() - 1
			);
		}

		logEntry.setViolation(violates);
	}

	protected abstract boolean violates(T logEntry, String criteria);

}
