/*
 * Applies a configuration message for one host to that host's stored server record. It loads the
 * host by id and takes the host's first server. It then overwrites the server's own fields and
 * reconciles the server's users and managed hosts against the names in the message. Both
 * reconciliations follow one pattern: index the stored records by name ignoring case, walk the
 * message names keeping matches and adding new ones, then delete every stored record that no name
 * claimed. All of this runs inside doWork, which the anonymous PersistenceWrapper runs through
 * work(registry).
 */
package de.cyranix.logparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.idokorro.IdokorroConfigMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.idokorro.IdokorroManagedHost;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.idokorro.IdokorroUser;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroManagedHostService;
import de.cyranix.services.idokorro.IdokorroManagedHostServiceException;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.idokorro.IdokorroServerServiceException;
import de.cyranix.services.idokorro.IdokorroUserService;
import de.cyranix.services.idokorro.IdokorroUserServiceException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class IdokorroConfigCommand {
	private Logger logger = Logger.getLogger(IdokorroConfigCommand.class);

	private ServiceRegistry registry;
	private long hostId;

	/**
	 * The message supplies the serial, version, licensed host count, user names and managed host
	 * names that are written into the server.
	 */
	private IdokorroConfigMessage data;

	public IdokorroConfigCommand(ServiceRegistry registry, long hostId,
			IdokorroConfigMessage data) {
		this.registry = registry;
		this.hostId = hostId;
		this.data = data;
	}

	/**
	 * An unknown host id or a host with no server ends the call without any change, and the three
	 * update steps run only after both checks pass.
	 */
	public void execute() throws IdokorroServerServiceException,
			IdokorroUserServiceException, IdokorroManagedHostServiceException {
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

				// only the first server of the host is updated
				IdokorroServer server = servers.get(0);

				logger.debug("updating data for server " + server.getId());
				// The three updates touch separate parts of the server: its own fields, its users
				// and its managed hosts.
				updateServerData(server);
				updateUsers(server);
				updateManagedHosts(server);

				return null;
			}
		}.work(registry);
	}

	/**
	 * A null serial or version in the message leaves the stored value as it is, while the licensed
	 * host count is always copied, so a message cannot clear serial or version.
	 */
	private void updateServerData(IdokorroServer server) {
		if (data.getSerial() != null) {
			server.setSerial(data.getSerial());
		}
		if (data.getVersion() != null) {
			server.setVersion(data.getVersion());
		}
		server.setLicensedHosts(data.getLicensedHosts());
	}

	private void updateUsers(IdokorroServer server) {
		IdokorroUserService userService = registry
				.getService(IdokorroUserService.class);

		// Keys compare case-insensitively, so a stored user 'Alice' is matched by 'alice' and
		// keeps its stored spelling; whatever is still in this map after the loop is a stored user
		// the message no longer names.
		Map<String, IdokorroUser> usersInDatabase = new TreeMap<String, IdokorroUser>(
				String.CASE_INSENSITIVE_ORDER);
		for (IdokorroUser user : server.getUsers()) {
			usersInDatabase.put(user.getUsername(), user);
		}

		/*
		 * Nun werden die Nutzer aus der Datenbank mit den Nutzer des
		 * Config Pakets verglichen und entsprechesd angepasst
		 */

		Set<String> usernamesSeen = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (String username : data.getUsers()) {
			// add returns false for a name already seen in any casing, so with 'Bob' followed by
			// 'BOB' the second is skipped.
			if (!usernamesSeen.add(username)) {
				continue;
			}
			// Removing a match from the map keeps that user out of the deletion pass below.
			if (usersInDatabase.containsKey(username)) {
				usersInDatabase.remove(username);
			} else {
				// A name repeated in the message is handled only once, whether or not it already
				// existed, since repeats are skipped above.
				IdokorroUser user = new IdokorroUser();
				user.setServer(server);
				user.setUsername(username);

				userService.addIdokorroUser(user);
			}
		}

		/*
		 * Jetzt werden diejenigen Nutzer aus der Datenbank gelöscht, die
		 * nicht mehr im Config Paket vorhanden sind
		 */

		for (IdokorroUser user : usersInDatabase.values()) {
			userService.deleteIdokorroUser(user);
			// After the service delete, the user is also dropped from the server's own user
			// collection.
			server.getUsers().remove(user);
		}
	}

	/**
	 * Works the same way as updateUsers, keyed by hostname. With stored 'srv1' and 'SRV2' and
	 * message names 'Srv1' and 'srv3', srv1 is kept, srv3 is added and SRV2 is deleted.
	 */
	private void updateManagedHosts(IdokorroServer server) {
		IdokorroManagedHostService managedHostService = registry
				.getService(IdokorroManagedHostService.class);

		Map<String, IdokorroManagedHost> managedHostsInDatabase = new TreeMap<String, IdokorroManagedHost>(
				String.CASE_INSENSITIVE_ORDER);
		for (IdokorroManagedHost managedHost : server.getManagedHosts()) {
			managedHostsInDatabase.put(managedHost.getHostname(), managedHost);
		}

		/*
		 * Nun werden die managedHosts aus der Datenbank mit den des
		 * Config Pakets verglichen und entsprechesd angepasst
		 */

		Set<String> managedHostNamesSeen = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (String managedHostName : data.getManagedHosts()) {
			if (!managedHostNamesSeen.add(managedHostName)) {
				continue;
			}
			if (managedHostsInDatabase.containsKey(managedHostName)) {
				managedHostsInDatabase.remove(managedHostName);
			} else {
				// New hosts are linked to the server and saved through the service, but are not
				// put into managedHostsInDatabase, so the deletion pass never sees them.
				IdokorroManagedHost managedHost = new IdokorroManagedHost();
				managedHost.setServer(server);
				managedHost.setHostname(managedHostName);

				managedHostService.addIdokorroManagedHost(managedHost);
			}
		}

		/*
		 * Jetzt werden diejenigen managedHosts aus der Datenbank
		 * gelöscht, die nicht mehr im Config Paket vorhanden sind
		 */

		for (IdokorroManagedHost managedHost : managedHostsInDatabase
				.values()) {
			managedHostService.deleteIdokorroManagedHost(managedHost);
			// Each leftover host is removed from the server's collection after its service delete.
			server.getManagedHosts().remove(managedHost);
		}
	}
}
