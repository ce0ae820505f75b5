/*
 * Writes tab-separated data files into folders under AGENT_DIR, starts an agent with the matching
 * exchangemonitoring settings and checks the server, mailbox, storage group and logon messages the
 * Monitor receives. The Monitor's answer to each mailbox message sets the response's user flag
 * when the legacy DN ends in =bb, and the agent's storage group counts depend on that answer. Both
 * agent tests share assertMailboxesAndLogons and differ only in the data format and in the
 * expected mailbox size; the last test calls the XML parser directly without an agent.
 */
package de.cyranix.agent.exchangemonitor;

import static org.junit.Assert.assertEquals;

import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;
import de.cyranix.agent.utils.PowerShellXmlParser;
import de.cyranix.comm.exchangemonitor.ExchangeLogonInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeMailboxInformationResponse;
import de.cyranix.comm.exchangemonitor.ExchangeServerInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage;
import de.cyranix.comm.exchangemonitor.ExchangeStorageGroupInformationMessage.StorageGroupInformation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exchange 2003 through WMI (the stand-in's Exchange_* classes) and Exchange 2007 through
 * PowerShell (the powershell.exe stand-in, run through the agent's 64 bit Java wrapper): server,
 * mailbox, storage group and logon messages, the monitor telling which mailboxes are BlackBerry
 * users.
 */
public class ExchangeMonitorTest {
	/**
	 * The local host name, used as the server row name, so that the agent finds its own row among
	 * the others.
	 */
	private static String host;
	private BNatorAgent agent;

	@BeforeClass
	public static void startMonitor() throws Exception {
		TestMonitor.start();
		host = InetAddress.getLocalHost().getHostName();
		// Put into the shared static map and never removed here, so it keeps answering for the
		// rest of the JVM.
		TestMonitor.answers.put(ExchangeMailboxInformationMessage.class, message -> {
			ExchangeMailboxInformationResponse response = new ExchangeMailboxInformationResponse();
			// /o=org/cn=bb gives true and /o=org/cn=mail gives false, hence one flagged user out
			// of two in SG1.
			response.setBlackBerryUser(((ExchangeMailboxInformationMessage) message).getLegacyDN().endsWith("=bb"));
			return response;
		});
	}

	@After
	public void stopAgent() {
		// Null when startAgent threw before assigning, and then there is nothing to stop.
		if (agent != null) {
			TestMonitor.stopAgent(agent);
		}
	}

	private static File write(File dir, String name, String... lines) throws Exception {
		dir.mkdirs();
		// Each argument becomes one line; an existing file is overwritten.
		return Files.write(new File(dir, name).toPath(), Arrays.asList(lines)).toFile();
	}

	private static void assertMailboxesAndLogons(long size) throws Exception {
		// The assertion below expects the mailboxes in the order of the data rows.
		List<ExchangeMailboxInformationMessage> mailboxes = TestMonitor.await(ExchangeMailboxInformationMessage.class, 2);
		assertEquals(Arrays.asList("/o=org/cn=bb", "/o=org/cn=mail"),
				Arrays.asList(mailboxes.get(0).getLegacyDN(), mailboxes.get(1).getLegacyDN()));
		// The size of the first mailbox in bytes, as passed in by each test.
		assertEquals(size, mailboxes.get(0).getSize());
		StorageGroupInformation group = TestMonitor.await(ExchangeStorageGroupInformationMessage.class).getStorageGroups().get("SG1");
		// Two mailboxes lie in SG1, one of them flagged by the answer registered in startMonitor.
		assertEquals(Arrays.asList(2L, 1L), Arrays.asList(group.getMailUsers(), group.getBlackBerryUsers()));
		ExchangeLogonInformationMessage logon = TestMonitor.await(ExchangeLogonInformationMessage.class);
		assertEquals(Arrays.asList("/o=org/cn=bb", "6.5.7638.1"), Arrays.asList(logon.getMailboxLegacyDN(), logon.getClientVersion()));
	}

	@Test
	public void exchange2003ThroughWmi() throws Exception {
		File dir = new File(TestMonitor.AGENT_DIR, "exchange2003");
		// Two server rows; only the row named after this host matches the values asserted below.
		write(dir, "Exchange_Server.tsv", "Name\tExchangeVersion\tAdministrativeGroup\tFQDN",
				"other\tVersion 6.0\tAG0\tother.example.org", host + "\tVersion 6.5 (Build 7638.2)\tAG1\t" + host + ".example.org");
		write(dir, "Exchange_Mailbox.tsv", "LegacyDN\tTotalItems\tSize\tStorageLimitInfo\tStorageGroupName\tStoreName\tMailboxDisplayName",
				"/o=org/cn=bb\t10\t2048\t1\tSG1\tStore1\tBB User", "/o=org/cn=mail\t5\t\t1\tSG1\tStore1\tMail User");
		write(dir, "Exchange_Logon.tsv", "MailboxLegacyDN\tClientVersion", "/o=org/cn=bb\t6.5.7638.1");
		// Set before startAgent so the agent finds these files; it stays set for the rest of the
		// JVM.
		System.setProperty("wmi.exchange.dir", dir.getPath());
		agent = TestMonitor.startAgent(TestMonitor.config("exchangemonitoring.enabled", "true",
				"exchangemonitoring.type", "EXCHANGE_2003"), new TestMonitor.Controller());

		ExchangeServerInformationMessage server = TestMonitor.await(ExchangeServerInformationMessage.class);
		assertEquals(Arrays.asList("Version 6.5 (Build 7638.2)", "AG1", host + ".example.org"),
				Arrays.asList(server.getExchangeVersion(), server.getAdministrativeGroup(), server.getFqdn()));
		// The Size column holds 2048 and the test expects 2048 * 1024 = 2,097,152 bytes, so the
		// column is taken as kilobytes.
		assertMailboxesAndLogons(2048 * 1024);
	}

	@Test
	public void exchange2007ThroughPowerShell() throws Exception {
		File install = new File(TestMonitor.AGENT_DIR, "exchange2007");
		write(new File(install, "bin"), "exshell.psc1", "<PSConsoleFile ConsoleSchemaVersion=\"1.0\"/>");
		File data = new File(install, "data");
		// The headers are name:type pairs; the version parts 8, 1, 240 and 6 and the patch text
		// are expected back as the string asserted below.
		write(data, "Get-ExchangeServer.tsv", "Name:S\tFqdn:S\tAdminDisplayVersion.Major:I32\tAdminDisplayVersion.Minor:I32"
				+ "\tAdminDisplayVersion.Build:I32\tAdminDisplayVersion.Revision:I32\tAdminDisplayVersion.FilePatchLevelDescription:S",
				host + "\t" + host + ".example.org\t8\t1\t240\t6\tUpdate Rollup 3");
		// Sizes are text with a unit: 12MB is expected as 12 * 1024 * 1024 = 12,582,912 bytes.
		write(data, "Get-MailboxStatistics.tsv", "LegacyDN:S\tItemCount:I32\tTotalItemSize.Value:S\tStorageLimitStatus:I32"
				+ "\tStorageGroupName:S\tDisplayName:S", "/o=org/cn=bb\t10\t12MB\t1\tSG1\tBB User",
				"/o=org/cn=mail\t5\t300KB\t1\tSG1\tMail User");
		write(data, "Get-LogonStatistics.tsv", "Identity.MailboxExchangeLegacyDn:S\tClientVersion:S", "/o=org/cn=bb\t6.5.7638.1");
		// the 64 bit Java the agent runs its PowerShell wrapper with
		File jre = new File(TestMonitor.AGENT_DIR, "jre64");
		new File(jre, "bin").mkdirs();
		// Deleted first because createSymbolicLink fails when the link is left from an earlier
		// run.
		Files.deleteIfExists(Paths.get(jre.getPath(), "bin", "java.exe"));
		// The agent's java.exe path under jre64 then runs the java binary of the JVM running this
		// test.
		Files.createSymbolicLink(Paths.get(jre.getPath(), "bin", "java.exe"), Paths.get(System.getProperty("java.home"), "bin", "java"));
		agent = TestMonitor.startAgent(TestMonitor.config("exchangemonitoring.enabled", "true",
				"exchangemonitoring.type", "EXCHANGE_2007", "exchangemonitoring.installpath", install.getPath(),
				"jre.64bit.home", jre.getPath()), new TestMonitor.Controller());

		ExchangeServerInformationMessage server = TestMonitor.await(ExchangeServerInformationMessage.class);
		assertEquals(Arrays.asList("Version 8.1 (Build 240.6: Update Rollup 3)", host + ".example.org"),
				Arrays.asList(server.getExchangeVersion(), server.getFqdn()));
		assertMailboxesAndLogons(12 * 1024 * 1024);
	}

	@Test
	public void unsignedValueAboveIntRangeKeepsTheObject() throws Exception {
		// 3000000000 is above Integer.MAX_VALUE (2147483647); the test checks that the object is
		// still returned with ItemCount as Integer 10.
		List<Object> objects = new PowerShellXmlParser().parse(new ByteArrayInputStream(("<Objs Version=\"1.1\"><Obj><Props>"
				+ "<U32 N=\"ItemCount\">10</U32><U32 N=\"DeletedItemCount\">3000000000</U32></Props></Obj></Objs>").getBytes()));
		assertEquals(Integer.valueOf(10), ((Map<?, ?>) objects.get(0)).get("ItemCount"));
	}
}
