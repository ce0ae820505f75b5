package de.cyranix.agent.mailroundtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cyranix.agent.BNatorAgent;
import de.cyranix.agent.TestMonitor;
import de.cyranix.comm.agent.MailRoundTripMailReceived;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.junit.Test;

/**
 * Mail round trip: the agent drives the device client (../lib/USBClient.exe, the tree's stand-in),
 * which reports a mail arriving on the device; the agent sends its id to the monitor.
 */
public class MailRoundTripClientTest {

	@Test
	public void receivedMailIsReported() throws Exception {
		File device = new File(TestMonitor.AGENT_DIR, "devices/2100000A");
		BNatorAgent agent = startAgentWithDevice(device);
		try {
			String id = UUID.randomUUID().toString().substring(0, 32);
			Files.write(new File(device, "mail1").toPath(), ("Subject: B*Nator Mail Round Trip Mail\n\n" + id).getBytes());

			assertEquals(id, TestMonitor.await(MailRoundTripMailReceived.class).getMessageId());
		} finally {
			TestMonitor.stopAgent(agent);
			new File(device, "mail1").delete();
			device.delete();
		}
	}

	@Test
	public void deviceClientEndsWithTheAgent() throws Exception {
		File device = new File(TestMonitor.AGENT_DIR, "devices/2100000B");
		BNatorAgent agent = startAgentWithDevice(device);
		try {
			for (int i = 0; i < 300 && deviceClients() == 0; i++) {
				Thread.sleep(100);
			}
			assertTrue(deviceClients() > 0);
		} finally {
			TestMonitor.stopAgent(agent);
		}
		try {
			// the stopped agent leaves no device client running
			for (int i = 0; i < 100 && deviceClients() > 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(0, deviceClients());
		} finally {
			device.delete();
		}
	}

	/**
	 * Starts the monitor and the agent with the mail round trip on the device; the device's folder
	 * name is its PIN.
	 */
	private static BNatorAgent startAgentWithDevice(File device) throws Exception {
		TestMonitor.start();
		// the device client as the agent's tree holds it
		Files.copy(new File(TestMonitor.AGENT_DIR, "../agent/lib/USBClient.exe").toPath(),
				new File(TestMonitor.AGENT_DIR, "lib/USBClient.exe").toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
		// the device, as the stand-in finds it through USBCLIENT_DEVICES (see the pom)
		device.mkdirs();
		return TestMonitor.startAgent(TestMonitor.config("mailroundtrip.active", "true",
				"mailroundtrip.pin", device.getName(), "mailroundtrip.password", "secret"), new TestMonitor.Controller());
	}

	private static long deviceClients() {
		return ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").contains("USBClient.exe")).count();
	}
}
