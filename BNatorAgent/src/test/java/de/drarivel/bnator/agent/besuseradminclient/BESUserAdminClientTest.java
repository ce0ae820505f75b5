/*
 * Runs BES user admin client actions against an agent whose resource kit folder holds
 * bes-users.json, the user store that the admin client reads and rewrites. Each test then checks
 * the store and the follow-up messages that the test monitor receives. @Before seeds the store
 * with three users on BES1 before each test. startAgent adds the resource kit settings to any
 * extra settings it is given. run fills in the BES name and admin password and sends the action
 * synchronously. users() strips all whitespace so the comparisons ignore how the file is
 * formatted.
 */
package de.drarivel.bnator.agent.besuseradminclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;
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
import de.cyranix.comm.agent.UsersAddedMessage;
import de.cyranix.comm.agent.UsersChangedMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * BES user admin client: every action runs the admin client (the stand-in, which keeps the
 * BES users in the resource kit folder) with its command line and sends its follow-up message.
 */
public class BESUserAdminClientTest {
	/**
	 * Seed store: u@x is the target of the single-user actions, old@x is deleted and move@x is
	 * moved to BES2.
	 */
	private static final String USERS = "{\"BES1\": {\"u@x\": {}, \"old@x\": {}, \"move@x\": {}}}";

	private File resourceKit;
	private BNatorAgent agent;

	@Before
	public void prepareResourceKit() throws Exception {
		TestMonitor.start();
		resourceKit = new File(TestMonitor.AGENT_DIR, "resourcekit");
		resourceKit.mkdirs();
		Files.write(new File(resourceKit, "bes-users.json").toPath(), USERS.getBytes());
	}

	@After
	public void stopAgent() {
		TestMonitor.stopAgent(agent);
	}

	private void startAgent(String... versionSettings) throws Exception {
		List<String> settings = new ArrayList<>(Arrays.asList("resourcekit.activated", "true",
				"resourcekit.path", resourceKit.getPath(), "resourcekit.workdir", new File(TestMonitor.AGENT_DIR, "work").getPath(),
				"useradminclient.executable", "BESUserAdminClient.exe"));
		// Extra settings are appended after these as further alternating key/value strings.
		settings.addAll(Arrays.asList(versionSettings));
		agent = TestMonitor.startAgent(TestMonitor.config(settings.toArray(new String[0])), new TestMonitor.Controller());
	}

	private static BESUserAdminClientResult run(BESUserAdminClientAction action) throws Exception {
		action.setBesServiceName("BES1");
		action.setBesUserAdminPassword("admin");
		// The answer is cast to BESUserAdminClientResult; any other answer type fails the test
		// with a ClassCastException.
		return (BESUserAdminClientResult) TestMonitor.client.sendMessageSync(TestMonitor.agentDestination(), action);
	}

	private String users() throws Exception {
		// Removing all whitespace also removes spaces inside values, which is why the owner name
		// "U X" is expected as "UX".
		return new String(Files.readAllBytes(new File(resourceKit, "bes-users.json").toPath())).replaceAll("\\s", "");
	}

	@Test
	public void everyActionRunsTheAdminClient() throws Exception {
		startAgent("useradminclient.version", "4");
		List<BESUserAdminClientAction> actions = Arrays.asList(
				new AddUsersAction(Arrays.asList(new AddUsersData("new@x", "Policy1", "2100000A", "ea1", "Group1"),
						new AddUsersData("exp@x", null, null, "ea2", 48, null))),
				new DeleteUsersAction(true, false, Collections.singletonList("old@x"), Collections.singletonList(7L)),
				new MoveUsersAction("BES2", Collections.singletonList(new String[] {"move@x", "2100000B"}),
						Collections.singletonList(8L)),
				new SetHandheldPasswordAction("u@x", 1, "hhpw"), new SetEAPasswordAction("u@x", 1, "eapw", 24),
				new KillHandheldAction("u@x", 1), new ChangeMDSAction("u@x", 1, true), new SetITPolicyAction("u@x", 1, "Strict"),
				new ResendP2PKeyAction(Collections.singletonList("u@x")), new SetInformationAction("u@x", 1L, "U X", "room 1\nfloor 2"),
				new SetUserGroupAction("u@x", 1, "G2"), new ResendServiceBookAction("u@x", 1));
		for (BESUserAdminClientAction action : actions) {
			BESUserAdminClientResult result = run(action);
			// The failure message joins the action's description with the admin client's output
			// lines, so a failing step names itself.
			assertTrue(action.getDesc() + Arrays.toString(result.getOutput()), result.isSuccess());
		}

		// Expected store: old@x is gone, move@x sits under BES2 with no data, and each single-user
		// action left its field on u@x. The info "room 1\nfloor 2" comes back as room1\nfloor2\n
		// with a trailing newline added. exp@x carries only its activation password and the expiry
		// 48 because its other fields were null.
		assertEquals("{\"BES1\":{\"u@x\":{\"handheld_password\":\"hhpw\",\"activation_password\":\"eapw\",\"activation_expiry\":\"24\","
				+ "\"killed\":true,\"mds\":true,\"it_policy\":\"Strict\",\"owner_name\":\"UX\",\"owner_info\":\"room1\\nfloor2\\n\","
				+ "\"group\":\"G2\"},\"new@x\":{\"pin\":\"2100000A\",\"w\":\"ea1\",\"it_policy\":\"Policy1\",\"group\":\"Group1\"},"
				+ "\"exp@x\":{\"activation_password\":\"ea2\",\"activation_expiry\":\"48\"}},\"BES2\":{\"move@x\":{}}}", users());
		assertEquals("BES1", TestMonitor.await(UsersAddedMessage.class).getBesName());
		// The first two UsersChangedMessages carry the ids of the delete (7) and then of the move
		// (8), in the order the actions ran.
		List<UsersChangedMessage> changed = TestMonitor.await(UsersChangedMessage.class, 10);
		assertEquals(Collections.singletonList(7L), new ArrayList<>(changed.get(0).getUserIds()));
		assertEquals(Collections.singletonList(8L), new ArrayList<>(changed.get(1).getUserIds()));
	}

	@Test
	public void version5WritesHeadersAndFailuresSendNothing() throws Exception {
		// Version 5 with an admin user name; the added user below is then stored without its PIN,
		// unlike in the version 4 run.
		startAgent("useradminclient.version", "5", "useradminclient.username", "besadmin");
		assertTrue(run(new AddUsersAction(Collections.singletonList(new AddUsersData("new@x", "Policy1", "2100000A", "ea1",
				"Group1")))).isSuccess());
		assertTrue(run(new DeleteUsersAction(false, false, Collections.singletonList("old@x"), Collections.singletonList(7L)))
				.isSuccess());
		assertTrue(users().contains("\"new@x\":{\"w\":\"ea1\",\"it_policy\":\"Policy1\",\"group\":\"Group1\"}"));

		// nobody@x is not in the store, so the admin client reports failure.
		assertFalse(run(new KillHandheldAction("nobody@x", 9)).isSuccess());
		// the follow-ups are sent before the result: only the delete sent one
		assertEquals(1, TestMonitor.await(UsersChangedMessage.class, 1).size());
	}
}
