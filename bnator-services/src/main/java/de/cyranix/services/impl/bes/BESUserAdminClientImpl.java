/*
 * Builds agent actions for starting, stopping and restarting services and for per-user
 * administration operations, wraps each in an ActionHolder, and sends it through the message
 * client to an agent, registering itself as the response listener. A holder is put on the pending
 * list before its message goes out, or before a made-up failure response is fed to receive, so
 * that receive can find it by action id. receive then moves it to the finished list, writes any
 * reported service states to the stored services and notifies the registered result listeners.
 * User-administration actions first pick a random host among those bound to the action's
 * management database that have an admin password, GOOD status and an agent contact.
 * setMessageClient must be called before anything is sent; otherwise the send throws and the
 * holder finishes with an exception response.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.serviceregistry.DestroyableService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.ExceptionResponse;
import de.cyranix.comm.Message;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.Response;
import de.cyranix.comm.ResponseListener;
import de.cyranix.comm.actions.Action;
import de.cyranix.comm.actions.buac.AddUsersAction;
import de.cyranix.comm.actions.buac.AddUsersData;
import de.cyranix.comm.actions.buac.BESUserAdminClientAction;
import de.cyranix.comm.actions.buac.BESUserAdminClientResult;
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
import de.cyranix.comm.actions.services.ServiceResult;
import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.bes.BESUserAdminClientResultListener;
import de.cyranix.services.host.HostService;
import de.cyranix.utils.Utils;
import de.drarivel.bnator.materials.host.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

/**
 * Default implementation of the {@code BESUserAdminClient} interface which
 * implements message handling for sending actions to remote agents and
 * receiving their responses.
 *
 */
class BESUserAdminClientImpl
		implements ResponseListener, BESUserAdminClient, DestroyableService {

	/**
	 * The logger category is the interface class, so log output appears under the interface name
	 * rather than this class.
	 */
	private final Logger logger = Logger.getLogger(BESUserAdminClient.class);
	private ServiceRegistry serviceRegistry;
	private MessageClient messageClient;
	/**
	 * receive looks holders up here by action id and moves them to finishedActions; List.remove
	 * drops only the first matching entry, so a holder must not be added twice.
	 */
	private List<ActionHolder> pendingActions;
	private List<ActionHolder> finishedActions;
	/**
	 * Copy-on-write, so listeners can be added or removed while receive is iterating, and a
	 * listener registered twice is notified only once.
	 */
	private Set<BESUserAdminClientResultListener> resultListeners;

	BESUserAdminClientImpl(ServiceRegistry serviceRegistry) {
		resultListeners = new CopyOnWriteArraySet<BESUserAdminClientResultListener>();
		this.serviceRegistry = serviceRegistry;
		this.pendingActions = new ArrayList<ActionHolder>();
		this.finishedActions = new ArrayList<ActionHolder>();
	}

	public void destroy() {
		// the monitor sets the message client only behind its licence gate
		if (messageClient != null)
			messageClient.destroy();
	}

	public void addResultListener(BESUserAdminClientResultListener listener) {
		resultListeners.add(listener);
	}

	public void removeResultListener(BESUserAdminClientResultListener listener) {
		resultListeners.remove(listener);
	}

	/**
	 * Resolves the host and records it on the holder, because receive later uses that host to
	 * update service states. It then sends the single action to the agent's destination with this
	 * object as listener. Any failure, such as an unknown host or a missing message client,
	 * becomes an ExceptionResponse carrying the action's id and is passed straight to receive, so
	 * the holder ends up finished instead of staying pending.
	 */
	private void processAction(Long hostId, ActionHolder actionHolder) {
		HostService hostService = serviceRegistry.getService(HostService.class);
		Action action = actionHolder.getAction();
		try {
			HostDBBean host = hostService.getHost(hostId);
			actionHolder.setHost(host);
			logger.info("sending action to agent on host " + host);
			// Added before sending so that a response delivered while sendMessage is still running
			// already finds the holder.
			pendingActions.add(actionHolder);
			messageClient.sendMessage(Utils.getAgentDestination(host), new Message[]{action}, this);
		} catch (Exception e) {
			Response response = new ExceptionResponse(e);
			response.setId(actionHolder.getAction().getId());
			// If the send itself failed, the holder is already pending; adding it again would
			// leave a duplicate behind after receive removes one entry.
			if (!pendingActions.contains(actionHolder))
				pendingActions.add(actionHolder);
			receive(response);
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Chooses one usable host for the management database, sets that host's admin password on the
	 * action and hands it to processAction.
	 */
	private void processBESUserAdminClientAction(BESSqlServerDBBean besDatabase,
			ActionHolder actionHolder) {
		HostService hostService = serviceRegistry.getService(HostService.class);
		BESUserAdminClientAction action = (BESUserAdminClientAction) actionHolder.getAction();
		try {
			List<HostDBBean> besUserAdminClientHosts =
					hostService.getHostsByBESUserAdminClientDatabase(besDatabase);
			// Shuffling makes the choice random among eligible hosts, and the first host passing
			// the checks below is used. With hosts A (no password), B and C (both usable), either
			// B or C is picked depending on the shuffled order.
			Collections.shuffle(besUserAdminClientHosts);
			boolean sent = false;
			for (HostDBBean host : besUserAdminClientHosts) {
				if (host.getBesUserAdminClientPassword() == null
						|| host.getBesUserAdminClientPassword().length() == 0
						|| hostService.getHostStatus(host) != HostStatus.GOOD
						|| host.getAgentLastContact() == null) { // BESUserAdminClient not useable on this host
					continue;
				}
				action.setBesUserAdminPassword(host.getBesUserAdminClientPassword());
				// processAction catches its own failures, so once it is called the holder is
				// either pending or already finished.
				processAction(host.getId(), actionHolder);
				sent = true;
				break;
			}
			// No host qualified, which includes an empty host list; a failed result is made up so
			// that the holder still moves to the finished list and listeners are told.
			if (!sent) {
				Response response = new BESUserAdminClientResult(false,
						"No useable BlackBerry User Administration Service available");
				response.setId(actionHolder.getAction().getId());
				pendingActions.add(actionHolder);
				receive(response);
			}
		} catch (Exception e) {
			Response response = new ExceptionResponse(e);
			response.setId(actionHolder.getAction().getId());
			pendingActions.add(actionHolder);
			receive(response);
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns a copy as an array, so callers cannot change the list itself.
	 */
	public ActionHolder[] getPendingActions() {
		return pendingActions.toArray(new ActionHolder[pendingActions.size()]);
	}

	public ActionHolder[] getFinishedActions() {
		return finishedActions.toArray(new ActionHolder[finishedActions.size()]);
	}

	/**
	 * Service actions address the given host directly; no management database or admin password is
	 * involved.
	 */
	public ActionHolder startService(Long hostId, String serviceName) {
		ServiceAction action = new ServiceAction(serviceName, ServiceAction.ServiceActionType.START_SERVICE);
		return addAction(hostId, action);
	}

	public ActionHolder stopService(Long hostId, String serviceName) {
		ServiceAction action = new ServiceAction(serviceName, ServiceAction.ServiceActionType.STOP_SERVICE);
		return addAction(hostId, action);
	}

	public ActionHolder stopServices(Long hostId, List<String> serviceNames) {
		ServiceAction action = new ServiceAction(serviceNames, ServiceAction.ServiceActionType.STOP_SERVICE);
		return addAction(hostId, action);
	}

	public ActionHolder restartService(Long hostId, String serviceName) {
		ServiceAction action = new ServiceAction(serviceName, ServiceAction.ServiceActionType.RESTART_SERVICE);
		return addAction(hostId, action);
	}

	public ActionHolder restartServices(Long hostId, List<String> serviceNames) {
		ServiceAction action = new ServiceAction(serviceNames, ServiceAction.ServiceActionType.RESTART_SERVICE);
		return addAction(hostId, action);
	}

	/**
	 * Resolves the identifier the agent uses for the user. It returns null after logging when
	 * getBESUserIdentifier throws ItemNotFoundException, and most callers treat null as "skip this
	 * user" or return null themselves.
	 */
	private String getUsernameParameter(BESUserDBBean user) {
		try {
			BESService besService = serviceRegistry.getService(BESService.class);
			return besService.getBESUserIdentifier(user);
		} catch (ItemNotFoundException e) {
			logger.error("bes server for user not found", e);
			return null;
		}
	}

	public ActionHolder addUsers(BESServerDBBean besServer, Collection<AddUsersData> users) {
		AddUsersAction action = new AddUsersAction(users);
		return addBESUserAdminClientAction(besServer, action);
	}

	/**
	 * Users whose identifier cannot be resolved are dropped from both lists, so userIdentifiers
	 * and userIds stay index-aligned. With three users where the second fails, the action carries
	 * two identifiers and two ids. An empty collection still sends an action.
	 */
	public ActionHolder deleteUsers(BESServerDBBean besServer, Collection<BESUserDBBean> users,
			boolean hard, boolean allInformation) {
		List<String> userIdentifiers = new ArrayList<String>();
		List<Long> userIds = new ArrayList<Long>();
		for (BESUserDBBean user : users) {
			String userIdentifier = getUsernameParameter(user);
			if (userIdentifier == null) {
				continue;
			}
			userIdentifiers.add(userIdentifier);
			userIds.add(user.getId().getItemId());
		}
		DeleteUsersAction action = new DeleteUsersAction(hard, allInformation, userIdentifiers, userIds);
		return addBESUserAdminClientAction(besServer, action);
	}

	public ActionHolder moveUsers(BESServerDBBean sourceServer, BESServerDBBean targetServer,
			Collection<BESUserDBBean> users) {
		// Each entry is an {identifier, PIN} pair, index-aligned with userIds.
		List<String[]> userdata = new ArrayList<String[]>();
		List<Long> userIds = new ArrayList<Long>();
		for (BESUserDBBean user : users) {
			userdata.add(new String[]{getUsernameParameter(user), user.getPin()});
			userIds.add(user.getId().getItemId());
		}
		// Routed through the source server's database; the action carries only the target server's
		// service name.
		MoveUsersAction action = new MoveUsersAction(targetServer.getServiceName(), userdata, userIds);
		return addBESUserAdminClientAction(sourceServer, action);
	}

	/**
	 * Builds the reverse move. The new action takes the original's service name as its target and
	 * the original target name as its own service name, so a move from X to Y becomes a move from
	 * Y to X. It goes through the database-id overload, so the service name and mail store type
	 * set here are not overwritten.
	 */
	public ActionHolder undoMoveUsers(Long besSqlServerId, MoveUsersAction action) {
		MoveUsersAction undoAction = new MoveUsersAction(action.getBesServiceName(),
				action.getUsers(), action.getUserIds());
		undoAction.setBesServiceName(action.getTargetBESName());
		undoAction.setMailStoreType(action.getMailStoreType());
		return addBESUserAdminClientAction(besSqlServerId, undoAction);
	}

	/**
	 * A null return means the user's identifier could not be resolved; nothing is sent or
	 * recorded.
	 */
	public ActionHolder setHandheldPassword(BESUserDBBean user, String handheldPassword) {
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		SetHandheldPasswordAction action = new SetHandheldPasswordAction(
				username, user.getId().getItemId(), handheldPassword);
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	/**
	 * Uses the configured EA_DEFAULT_EXPIRY_TIME as the expiry and delegates to the three-argument
	 * overload.
	 */
	public ActionHolder setEAPassword(BESUserDBBean user, String activationPassword) {
		ConfigService configService = serviceRegistry.getService(ConfigService.class);
		return setEAPassword(user, activationPassword,
				configService.getIntegerValue(ConfigService.ConfigKey.EA_DEFAULT_EXPIRY_TIME));
	}	

	public ActionHolder setEAPassword(BESUserDBBean user, String activationPassword, int expiryTime) {
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		SetEAPasswordAction action = new SetEAPasswordAction(username, user.getId().getItemId(), 
				activationPassword, expiryTime);
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	public ActionHolder killHandheld(BESUserDBBean user) {
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		KillHandheldAction action = new KillHandheldAction(username, user.getId().getItemId());
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	public ActionHolder setMDSForUser(BESUserDBBean user, boolean enableMDS) {
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		ChangeMDSAction action = new ChangeMDSAction(username,
				user.getId().getItemId(), enableMDS);
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	public ActionHolder setITPolicyForUser(BESUserDBBean user, String itPolicy) {
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		SetITPolicyAction action = new SetITPolicyAction(username,
				user.getId().getItemId(), itPolicy);
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	public ActionHolder resendP2PKey(BESServerDBBean besServer, List<BESUserDBBean> users) {
		List<String> usernames = new ArrayList<String>();
		for (BESUserDBBean user : users) {
			String userIdentifier = getUsernameParameter(user);
			if (userIdentifier == null) {
				continue;
			}
			usernames.add(userIdentifier);
		}
		ResendP2PKeyAction action = new ResendP2PKeyAction(usernames);
		return addBESUserAdminClientAction(besServer, action);
	}

	public ActionHolder setUserInfo(BESUserDBBean user, String name, String info) {
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		SetInformationAction action = new SetInformationAction(username,
				user.getId().getItemId(), name, info);
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	/**
	 * A null group is allowed and sends a null group name. A non-null group must have the same
	 * management database id as the user; this is checked before any lookup, so a mismatch throws
	 * IllegalArgumentException rather than returning null.
	 */
	public ActionHolder setUserGroup(BESUserDBBean user, BESGroup group) {
		if (group != null &&
				!user.getId().getBesSqlServerId().equals(group.getBesSqlServer().getId())) {
			throw new IllegalArgumentException("user " + user + " and group " + group
					+ " do not belong to the same BES management database");
		}
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		SetUserGroupAction action = new SetUserGroupAction(username,
				user.getId().getItemId(), group != null ? group.getName() : null);
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	public ActionHolder resendServiceBook(BESUserDBBean user) {
		String username = getUsernameParameter(user);
		if (username == null) {
			return null;
		}
		ResendServiceBookAction action = new ResendServiceBookAction(
				username, user.getId().getItemId());
		return addBESUserAdminClientAction(user.getBESServer(), action);
	}

	/**
	 * Stamps the server's service name and mail store type onto the action, then continues with
	 * the server's database id.
	 */
	private ActionHolder addBESUserAdminClientAction(BESServerDBBean besServer,
			BESUserAdminClientAction action) {
		action.setBesServiceName(besServer.getServiceName());
		action.setMailStoreType(besServer.getMailStoreType());
		return addBESUserAdminClientAction(besServer.getBesSqlServerId(), action);
	}

	/**
	 * Returns null, without registering anything, when the database id is unknown. Otherwise it
	 * returns the holder even if sending failed, in which case the holder is already finished with
	 * a failure response.
	 */
	private ActionHolder addBESUserAdminClientAction(Long besDatabaseId,
			BESUserAdminClientAction action) {
		BESService besService = serviceRegistry.getService(BESService.class);
		ActionHolder actionHolder = new ActionHolder(besDatabaseId, action);
		try {
			BESSqlServerDBBean besDatabase = besService.getBESSqlServer(besDatabaseId);
			processBESUserAdminClientAction(besDatabase, actionHolder);
			return actionHolder;
		} catch (ItemNotFoundException e) {
			return null;
		}
	}
	/**
	 * Host-addressed holders carry a null database id.
	 */
	private ActionHolder addAction(Long hostId, Action action) {
		ActionHolder actionHolder = new ActionHolder(null, action);
		processAction(hostId, actionHolder);
		return actionHolder;
	}

	public void clearFinished() {
		finishedActions.clear();
	}

	/**
	 * Linear search of the pending list; returns the first holder whose action id matches.
	 */
	private ActionHolder findActionHolder(long id) {
		for (ActionHolder holder : pendingActions) {
			if (holder.getAction().getId() == id) {
				return holder;
			}
		}
		return null;
	}

	/**
	 * Called by the message client for agent replies, and directly by this class for made-up
	 * failures. A response whose id matches no pending holder is ignored. For a ServiceResult,
	 * each reported state is written to the stored service on the holder's host; then the response
	 * is attached and listeners are notified. If any step throws, the attached response becomes an
	 * ExceptionResponse and listeners not yet reached are skipped.
	 */
	public void receive(Response response) {
		ActionHolder actionHolder = findActionHolder(response.getId());
		if (actionHolder == null) return;
		// The holder is moved before processing, so a failure below still leaves it finished.
		pendingActions.remove(actionHolder);
		finishedActions.add(actionHolder);
		HostService hostService =
			serviceRegistry.getService(HostService.class);
		try {
			if ((Object) response instanceof ServiceResult) {
				ServiceResult serviceResult = (ServiceResult) (Object) response;
				Map<String, String> serviceStates = serviceResult.getServiceStates();
				for (Map.Entry<String, String> entry : serviceStates.entrySet()) {
					Service serviceDBBean = hostService.getService(
							actionHolder.getHost().getId(), entry.getKey());
					serviceDBBean.setState(entry.getValue());
					hostService.updateService(serviceDBBean);
				}
			}
		
			actionHolder.setResponse(response);
			for (BESUserAdminClientResultListener listener : resultListeners) {
				listener.notify(actionHolder.getAction(), response);
			}
		} catch (Exception e) {
			logger.error("error processing action result", e);
			actionHolder.setResponse(new ExceptionResponse(e));
		}
	}

	/**
	 * Must be set before any action is sent; until then, sends fail and are reported as
	 * ExceptionResponses.
	 */
	public void setMessageClient(MessageClient messageClient) {
		this.messageClient = messageClient;
	}

}
