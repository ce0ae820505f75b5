/*
 * Checks users, groups and rights. Helpers create a group, a user with an encrypted password and
 * an optional group, and a host. Each test builds its own data under unique names. The tests cover
 * the login's password round trip and failed lookups, the servers a group member sees under runAs
 * compared with an admin, host rights joined from the rights on SQL servers, and a nested runAs
 * that leaves the outer user in force.
 */
package de.cyranix.services;

import static org.junit.Assert.*;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestDatabase;
import de.cyranix.db.materials.HostUserRightsDBBean;
import de.cyranix.db.materials.SQLServerRightsDBBean;
import de.cyranix.db.materials.HostType;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.OtherServer;
import de.cyranix.materials.OtherServerPermissions;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.services.host.HostService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Users and groups (UserService), the password check of the web's login (PasswordService) and
 * what PermissionService lets a user see and do while running as that user.
 */
public class UserServiceTest {

	private final ServiceRegistry registry = TestDatabase.registry();

	private final UserService users = registry.getService(UserService.class);

	/**
	 * Stores the password encrypted and adds the group membership once the user has an id. It
	 * returns the user as read back by name, not the object passed in, so callers see what was
	 * stored.
	 */
	private User addUser(String name, User.Type type, UserGroup group) throws Exception {
		User user = new User();
		user.setName(name);
		user.setEmail(name + "@example.org");
		user.setPassword(PasswordService.getInstance().encrypt("secret"));
		user.setType(type);
		users.addUser(user);
		// A null group leaves the user in no group, as for the admin in the visibility test.
		if (group != null) {
			users.addUser2Group(user.getId(), group.getId());
		}
		return users.getUser(name);
	}

	private UserGroup addGroup(String name) {
		UserGroup group = new UserGroup();
		group.setName(name);
		users.addGroup(group);
		return group;
	}

	private HostDBBean addHost(String name) throws Exception {
		HostDBBean host = new HostDBBean();
		host.setHostname(name);
		registry.getService(HostService.class).addHost(host);
		return host;
	}

	@Test
	public void userInGroupLogsInWithStoredEncryptedPassword() throws Exception {
		UserGroup group = addGroup("s4 operators");
		User user = addUser("s4user", User.Type.USER, group);

		// what MainServlet.doBNatorLogin compares
		assertTrue(user.isLoginAllowed());
		// The stored password differs from the plain one yet decrypts back to it, so the
		// encryption can be reversed.
		assertNotEquals("secret", user.getPassword());
		assertEquals("secret", PasswordService.getInstance().decrypt(user.getPassword()));
		assertNotEquals("wrong", PasswordService.getInstance().decrypt(user.getPassword()));

		assertEquals("s4 operators", users.getGroupsForUser(user.getId())[0].getName());
		assertEquals("s4user", users.getUsersForGroup(group.getId())[0].getName());
		assertEquals(group.getId(), users.getGroupById(group.getId()).getId());
		// The users available for a group leave out its members, so the new member must not
		// appear.
		for (User available : users.getAvailableUsersForGroup(group.getId())) {
			assertNotEquals(user.getId(), available.getId());
		}
		try {
			users.getUser("s4 nobody");
			fail();
		} catch (ItemNotFoundException e) {
			// the login's "login.unknown"
		}
		try {
			// A negative id fails with the same exception as an unknown name.
			users.getGroupById(-4L);
			fail();
		} catch (ItemNotFoundException e) {
			// the group pages' unknown group
		}
	}

	@Test
	public void userSeesOnlyServersHisGroupMayView() throws Exception {
		OtherServerService servers = registry.getService(OtherServerService.class);
		final PermissionService permissionService = registry.getService(PermissionService.class);

		UserGroup group = addGroup("s4 proxy watchers");
		User watcher = addUser("s4watcher", User.Type.USER, group);
		// An admin in no group; below he sees the servers although no right is granted to him.
		User admin = addUser("s4admin", User.Type.ADMIN, null);
		HostDBBean host = addHost("s4proxy");
		final OtherServer seen = new OtherServer();
		seen.setHost(host);
		seen.setHostType(HostType.HOST_TYPE_PROXY);
		servers.addObject(seen);
		// A second server of the same host, with no right granted to the group.
		final OtherServer hidden = new OtherServer();
		hidden.setHost(host);
		hidden.setHostType(HostType.HOST_TYPE_FIREWALL);
		servers.addObject(hidden);
		// as AdminServlet.updateGroupPermissions grants a right
		OtherServerPermissions rights = servers.newPermissions();
		rights.setView(true);
		rights.setTarget(seen);
		rights.setUserGroup(group);
		seen.getPermissions().put(group, rights);
		servers.updateObject(seen);

		final List<Long> visible = new ArrayList<Long>();
		// Inside runAs the services act for the watcher: getServers lists what he may see, and a
		// check without a view right throws SecurityException, recorded here as -1.
		permissionService.runAs(watcher, new Runnable() {
			public void run() {
				for (OtherServer server : servers.getServers(seen.getHost())) {
					visible.add(server.getId());
				}
				permissionService.checkPermissions(view(seen));
				try {
					permissionService.checkPermissions(view(hidden));
					fail();
				} catch (SecurityException e) {
					visible.add(-1L);
				}
			}
		});
		// The seen server's id comes first, then the -1 marker: the hidden server is not listed
		// and its check fails.
		assertEquals(List.of(seen.getId(), -1L), visible);

		visible.clear();
		permissionService.runAs(admin, new Runnable() {
			public void run() {
				for (OtherServer server : servers.getServers(seen.getHost())) {
					visible.add(server.getId());
				}
				permissionService.checkPermissions(view(hidden));
			}
		});
		// The admin gets both servers of the host and passes the check on hidden.
		assertEquals(2, visible.size());
	}

	@Test
	public void hostRightsJoinTheRightsOnEachServerOfTheHost() throws Exception {
		UserGroup group = addGroup("s4 sql watchers");
		User user = addUser("s4sqlwatcher", User.Type.USER, group);
		HostDBBean host = addHost("s4sql");
		BESService besService = registry.getService(BESService.class);
		for (String db : new String[] { "BESMgmtA", "BESMgmtB" }) {
			BESSqlServerDBBean sqlServer = new BESSqlServerDBBean();
			sqlServer.setHostId(host.getId());
			sqlServer.setDbName(db);
			besService.addBESSqlServer(sqlServer);
			Long sqlServerId = besService.getBESSqlDB(host.getId(), db)[0].getId();
			// view on the first server, notify on the second
			boolean first = db.endsWith("A");
			users.addSQLServerRights(new SQLServerRightsDBBean(null, sqlServerId, group.getId(), first, false, !first));
		}

		// The host rights join the two servers' rights: view from A and notify from B both show on
		// the host.
		HostUserRightsDBBean rights = users.getHostUserRights(user.getId(), host.getId());
		assertTrue(rights.isAllowView());
		assertTrue(rights.isAllowNotify());
		assertFalse(rights.isAllowAdmin());
	}

	@Test
	public void nestedRunAsKeepsTheOuterUsersChecks() throws Exception {
		OtherServerService servers = registry.getService(OtherServerService.class);
		final PermissionService permissionService = registry.getService(PermissionService.class);
		final User user = addUser("s4nested", User.Type.USER, addGroup("s4 nested"));
		HostDBBean host = addHost("s4nested");
		final OtherServer hidden = new OtherServer();
		hidden.setHost(host);
		hidden.setHostType(HostType.HOST_TYPE_FIREWALL);
		servers.addObject(hidden);

		final List<Long> denied = new ArrayList<Long>();
		permissionService.runAs(user, new Runnable() {
			public void run() {
				// The inner runAs for the same user returns, and the check after it must still run
				// as this user and be denied.
				permissionService.runAs(user, new Runnable() {
					public void run() {
					}
				});
				try {
					permissionService.checkPermissions(view(hidden));
				} catch (SecurityException e) {
					denied.add(hidden.getId());
				}
			}
		});
		// The user's group has no right on the hidden server, so exactly its id is recorded.
		assertEquals(List.of(hidden.getId()), denied);
	}

	/**
	 * Builds the right asked for in a check: view on one server, with no group set.
	 */
	private static OtherServerPermissions view(OtherServer server) {
		OtherServerPermissions permissions = new OtherServerPermissions();
		permissions.setView(true);
		permissions.setTarget(server);
		return permissions;
	}
}
