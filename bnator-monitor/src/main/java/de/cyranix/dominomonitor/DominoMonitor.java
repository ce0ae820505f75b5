/*
 * Module that runs the Domino checks against each DIIOP-enabled Domino server. getWorkTargets
 * picks the servers and leaves out those whose host is under maintenance. createSession opens a
 * Notes session for each chosen server. createTask turns each configured task type into a
 * DominoMonitorTask, and destroySession recycles the session afterwards. If the Notes client
 * classes cannot be loaded, the module turns off its own autostart flag and stops.
 */
package de.cyranix.dominomonitor;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.module.ModuleTask;
import de.cyranix.module.ModuleType;
import de.cyranix.module.TaskModule;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ModuleService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;

import java.util.ArrayList;
import java.util.List;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.log4j.Logger;

public class DominoMonitor extends TaskModule<Session, DominoServer> {
	private final Logger logger = Logger.getLogger(DominoMonitor.class);

	public DominoMonitor(ModuleConfig moduleConfig,
			ServiceRegistry serviceRegistry) {
		super(moduleConfig, serviceRegistry);
	}

	@Override
	public ModuleType getType() {
		return ModuleType.DOMINOMONITOR;
	}

	@Override
	public String getDescription() {
		return "Domino Monitor";
	}	

	@Override
	protected List<DominoServer> getWorkTargets() {
		final DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
		final HostService hostService = getServiceRegistry().getService(HostService.class);
		
		return new PersistenceWrapper<List<DominoServer>>() {
			
			@Override
			protected List<DominoServer> doWork() {
				List<DominoServer> dominoServers = new ArrayList<>();
				for (DominoServer dominoServer : dominoServerService
						.getDominoServersDIIOPEnabled()) {
					HostDBBean host = dominoServer.getHost();
					// check host maintenance
					if (hostService.getMaintenanceEnd(host,
							(long) (getAverageRuntime() * 1.2)) != null) {
						logger.info("[" + getId()
								+ "] skipping domino server "
								+ dominoServer.getId()
								+ " due to maintenance of host " + host);
						continue;
					}
					dominoServers.add(dominoServer);
				}
				return dominoServers;
			}
		}.work(getServiceRegistry());
	}

	@Override
	protected Session createSession(final DominoServer dominoServer) {
		final HostService hostService = getServiceRegistry().getService(HostService.class);
		try {
			return new PersistenceWrapper<Session>() {
				@Override
				protected Session doWork() {
					Session session = null;
					try {
							// The host is loaded again through HostService, not read straight from
							// the server's reference, so this wrapper works on its own copy of it.
							HostDBBean host = hostService.getHost(dominoServer.getHost().getId());
							logger.debug("Doing DIIOP on domino server for host "
									+ host.getHost());
							
							// A null session means this server is not worked on: no address, an
							// empty account or password, a host that is not found, and a Notes
							// error all end up here.
							if (host.getAddress() == null)
								return null;
	
							String account = dominoServer.getDiiopAccount();
							String password = dominoServer.getDiiopPassword();
	
							if (account == null || account.length() == 0) {
								logger.warn("account not set, skipping domino server for host "
										+ host.getHost());
								return null;
							}
	
							if (password == null || password.length() == 0) {
								logger.warn("password not set, skipping domino server for host "
										+ host.getHost());
								return null;
							}
	
							// DIIOP connects with host address and port joined as "address:port".
							session = NotesFactory.createSession(host.getAddress() + ":"
									+ dominoServer.getDiiopPort(), account, password);
	
					} catch (ItemNotFoundException e) {
						logger.error("host not found for domino server "
								+ dominoServer.getId(), e);
					} catch (NotesException e) {
						logger.error("failed to initialized notes session", e);
					}
					return session;
				}
			}.work(getServiceRegistry());
		} catch (NoClassDefFoundError e) {
			logger.error("NCSO.jar missing");
			if (getModuleConfig().isAutostart()) {
				new PersistenceWrapper<Void>() {
					@Override
					protected Void doWork() {
						try {
							ModuleService moduleService = getServiceRegistry().getService(ModuleService.class);
							ModuleConfig moduleConfig = moduleService.getModule(getId());
							moduleConfig.setAutostart(false);
						} catch (ItemNotFoundException e) {
						}
						return null;
					}
				}.work(getServiceRegistry());
				stopModule();
			}
			return null;
		}
	}

	@Override
	protected ModuleTask<Session, DominoServer> createTask(
			ModuleTaskConfig moduleTaskConfig) {
		// Task type numbers from the task configuration: 1 version, 2 task, 3 mailbox, 4 log and 5
		// replication check. Any other number gives null.
		switch (moduleTaskConfig.getType()) {
		case 1:
			return new DominoVersionCheck(moduleTaskConfig,
					getServiceRegistry());
		case 4:
			return new DominoLogCheck(moduleTaskConfig,
					getServiceRegistry());
		case 3:
			return new DominoMailboxCheck(moduleTaskConfig, getServiceRegistry());
		case 5:
			return new DominoReplicationCheck(moduleTaskConfig, getServiceRegistry());
		case 2:
			return new DominoTaskCheck(moduleTaskConfig, getServiceRegistry());
		default:
			return null;
		}
	}

	@Override
	protected void destroySession(Session session) {
		if (session == null)
			return;
		try {
			// Errors while releasing the session are swallowed, so cleanup never stops the module.
			session.recycle();
		} catch (Exception e) {
			// ignore this
		}
	}

}
