/*
 * Stores log lines reported for a host as log entries of that host's first server. Inside a
 * PersistenceWrapper it resolves the host and the server. For each line it then looks up the user
 * and the managed host by name and the BES user by PIN, links them into a new entry and saves it.
 * A line whose user or managed host is missing, or whose lookup throws one of the two caught
 * service exceptions, is dropped without a log message, and the rest of the batch goes on.
 */
package de.cyranix.logparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.idokorro.IdokorroLogEntries;
import de.cyranix.comm.idokorro.IdokorroLogLine;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.idokorro.IdokorroLogEntry;
import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.idokorro.IdokorroUser;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroLogEntryService;
import de.cyranix.services.idokorro.IdokorroLogEntryServiceException;
import de.cyranix.services.idokorro.IdokorroManagedHostService;
import de.cyranix.services.idokorro.IdokorroManagedHostServiceException;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.idokorro.IdokorroServerServiceException;
import de.cyranix.services.idokorro.IdokorroUserService;
import de.cyranix.services.idokorro.IdokorroUserServiceException;

import java.util.List;

import org.apache.log4j.Logger;

public class IdokorroLogEntriesCommand {
	private final Logger logger = Logger
			.getLogger(IdokorroLogEntriesCommand.class);

	private ServiceRegistry registry;
	private long hostId;
	private IdokorroLogEntries entries;

	public IdokorroLogEntriesCommand(ServiceRegistry registry,
			long hostId, IdokorroLogEntries entries) {
		this.registry = registry;
		this.hostId = hostId;
		this.entries = entries;
	}

	/**
	 * An unknown host id, a host with no servers or a null first server each end the call without
	 * storing anything.
	 */
	public void execute() throws IdokorroServerServiceException,
			BESServiceException, IdokorroLogEntryServiceException {
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				HostService hostService = registry
						.getService(HostService.class);

				IdokorroServerService serverService = registry
						.getService(IdokorroServerService.class);
				HostDBBean hostBean;
				try {
					hostBean = hostService.getHost(hostId);
				} catch (ItemNotFoundException e) {
					return null;
				}

				List<IdokorroServer> servers = serverService
						.getServers(hostBean);

				if (servers.size() == 0) {
					return null;
				}

				IdokorroServer server = servers.get(0);
				if (server == null) {
					return null;
				}

				logger.debug("adding log entries for server "
						+ server.getId());

				IdokorroUserService userService = registry
						.getService(IdokorroUserService.class);
				IdokorroManagedHostService managedHostService = registry
						.getService(IdokorroManagedHostService.class);
				IdokorroLogEntryService logEntryService = registry
						.getService(IdokorroLogEntryService.class);
				BESService besServiceNew = registry
						.getService(BESService.class);

				// This variable is reassigned to a fresh entry for every line, so no entry object
				// is shared between iterations.
				IdokorroLogEntry entry;
				for (IdokorroLogLine line : entries.getLines()) {
					try {
						IdokorroUser user = userService
								.getIdokorroUser(line.getUser());

						// A null user skips only this line, and the loop moves on to the next.
						if (user == null) {
							continue;
						}

						IdokorroManagedHost managedHost = managedHostService
								.getManagedHost(line.getHost());

						// A missing managed host likewise skips the line, before the BES lookup is
						// made.
						if (managedHost == null) {
							continue;
						}

						// The BES user found by the line's PIN is set on the entry as returned.
						BESUserDBBean besUser = besServiceNew
								.getBESUserByPin(line.getPin());

						// Time, raw line text and service are copied from the line; server, user,
						// host and BES user are the references resolved above.
						entry = new IdokorroLogEntry();
						entry.setTime(line.getTime());
						entry.setLine(line.getLine());
						entry.setService(line.getService());
						entry.setServer(server);
						entry.setUser(user);
						entry.setHost(managedHost);
						entry.setBesUser(besUser);

						// Entries are saved one at a time as the loop goes.
						logEntryService.addLogEntry(entry);
					} catch (IdokorroUserServiceException e) {
					} catch (IdokorroManagedHostServiceException e) {
					}
				}

				return null;
			}
		}.work(registry);
	}
}
