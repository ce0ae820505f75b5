/*
 * A module that, when enabled, runs the external USBClient.exe on its own thread and relays its
 * output. The device pin, password and a fixed channel are passed to the process as environment
 * variables. Each run starts three helper threads. One copies the process's stderr lines into this
 * logger. One reads packets from stdout and forwards mail-received notifications to "Monitor" via
 * the MessageClient. One writes a Hello packet and then keepalives to stdin. The process is
 * restarted after a 5-second pause as long as it exits with code 7 or fails with an exception.
 * stop ends the loop through interruption.
 */
package de.cyranix.agent.mailroundtrip;

import de.cyranix.agent.Module;
import de.cyranix.agent.ModuleEnvironment;
import de.cyranix.comm.MessageClient;
import de.cyranix.comm.agent.MailRoundTripMailReceived;
import de.cyranix.mailroundtripclient.packets.Hello;
import de.cyranix.mailroundtripclient.packets.MessageReceived;
import de.cyranix.mailroundtripclient.packets.Packet;
import de.cyranix.mailroundtripclient.packets.PingPong;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailRoundTripClient implements Module, Runnable {

	private static final Log logger = LogFactory
			.getLog(MailRoundTripClient.class);

	private MessageClient messageClient;

	private String devicePin;

	private String devicePassword;

	private Thread thread;

	@Override
	public boolean start(ModuleEnvironment env) {
		Properties agentConfig = env.getConfig();
		// Boolean.valueOf gives false for a missing value and for anything other than "true" in
		// any case, so the module stays off by default.
		if (!Boolean
				.valueOf(agentConfig.getProperty("mailroundtrip.active"))) {
			return false;
		}
		// Either value may be null if unset, and ProcessBuilder's environment map rejects null
		// values, so the module is not started then.
		devicePin = (String) agentConfig.get("mailroundtrip.pin");
		devicePassword = (String) agentConfig.get("mailroundtrip.password");
		if (devicePin == null || devicePassword == null) {
			logger.error("mailroundtrip.pin and mailroundtrip.password must be set");
			return false;
		}
		messageClient = env.getMessageClient();
		thread = new Thread(this);
		thread.start();
		return true;
	}

	@Override
	public void stop() {
		// The interrupt makes waitFor or the pause in run throw InterruptedException, which ends
		// the restart loop.
		thread.interrupt();
	}

	private class PacketReceiver implements Runnable {

		private DataInputStream dis;

		private PacketReceiver(DataInputStream dis) {
			this.dis = dis;
		}

		@Override
		public void run() {
			try {
				while (true) {
					// Each call blocks until a packet arrives. The loop ends only through an
					// IOException, such as after the process streams are closed. Packet types not
					// listed are ignored.
					Packet packet = Packet.readPacket(dis);

					if (packet instanceof Hello) {
						logger.info("Connection to blackberry established");
					} else if (packet instanceof PingPong) {
						logger.info("Connection keepalive received");
					} else if (packet instanceof MessageReceived) {
						logger.info("received new mail notification from blackberry");
						MessageReceived messageReceived = (MessageReceived) packet;
						MailRoundTripMailReceived mailReceived = new MailRoundTripMailReceived();
						mailReceived.setMessageId(messageReceived
								.getMessageId());
						// Only the message id is forwarded.
						messageClient.sendMessageSync("Monitor", mailReceived);
					}
				}
			} catch (IOException e) {
				// nothing more to be done
				return;
			}
		}

	}

	private class KeepAlive implements Runnable {

		private DataOutputStream dos;

		private KeepAlive(DataOutputStream dos) {
			this.dos = dos;
		}

		@Override
		public void run() {
			try {
				new Hello().writePacket(dos);
				dos.flush();
				while (true) {
					// After the initial Hello, a PingPong is sent every 30 seconds. An interrupt
					// during the sleep ends the thread quietly.
					Thread.sleep(30000);
					new PingPong().writePacket(dos);
					dos.flush();
				}
			} catch (InterruptedException e) {
				// main stopped us
			} catch (IOException e) {
				logger.error("error writing packet from blackberry: "
						+ e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}

	}

	private class LogReceiver implements Runnable {

		private BufferedReader reader;

		public LogReceiver(InputStream err) {
			this.reader = new BufferedReader(new InputStreamReader(err));
		}

		@Override
		public void run() {
			try {
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						return;
					}

					// "WARN: low battery" becomes warn("low battery"). Lines with an unknown
					// level, or with a level that is disabled, are dropped.
					String[] split = line.split(": ", 2);
					if ("ERROR".equals(split[0]) && logger.isErrorEnabled()) {
						logger.error(split[1]);
					} else if ("WARN".equals(split[0])
							&& logger.isWarnEnabled()) {
						logger.warn(split[1]);
					} else if ("INFO".equals(split[0])
							&& logger.isInfoEnabled()) {
						logger.info(split[1]);
					} else if ("DEBUG".equals(split[0])
							&& logger.isDebugEnabled()) {
						logger.debug(split[1]);
					}
				}
			} catch (IOException e) {
				// stopped
				return;
			}
		}

	}

	@Override
	public void run() {

		logger.info("Starting MailRoundTripClient");
		// Starting at 7 makes the loop run once. Any exception leaves the value at 7, so a failed
		// start is retried after the pause.
		int exitCode = 7;
		while (exitCode == 7) {
			List<Thread> threads = new LinkedList<Thread>();
			Process p = null;
			try {
				ProcessBuilder pb = new ProcessBuilder(
						"../lib/USBClient.exe");
				Map<String, String> env = pb.environment();
				env.put("pin", devicePin);
				env.put("password", devicePassword);
				env.put("channel", "MRTC");
				p = pb.start();

				DataInputStream dis = new DataInputStream(p.getInputStream());
				DataOutputStream dos = new DataOutputStream(
						p.getOutputStream());
				InputStream err = p.getErrorStream();

				Thread t = new Thread(new LogReceiver(err));
				threads.add(t);
				t.start();
				t = new Thread(new PacketReceiver(dis));
				threads.add(t);
				t.start();
				t = new Thread(new KeepAlive(dos));
				threads.add(t);
				t.start();

				exitCode = p.waitFor();
			} catch (InterruptedException e) {
				// Restoring the interrupt flag makes the sleep below throw at once, so run returns
				// instead of restarting.
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				logger.error(e.getMessage());
				logger.debug(e.getMessage(), e);
			}

			// The interrupt stops KeepAlive during its sleep. The reading threads are ended by
			// closing the streams below.
			for (Thread t : threads) {
				if (t != null && t.isAlive()) {
					t.interrupt();
				}
			}

			// Destroying the process and closing its streams lets the blocked reader threads see
			// end of stream or an IOException and finish.
			if (p != null) {
				p.destroy();
				closeQuietly(p.getInputStream());
				closeQuietly(p.getOutputStream());
				closeQuietly(p.getErrorStream());
			}

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// stopped
				return;
			}
		}

		// Reached when the process exits with any code other than 7.
		logger.warn("Unexcepted exit code (" + exitCode + "), terminating");

	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
		}
	}

}
