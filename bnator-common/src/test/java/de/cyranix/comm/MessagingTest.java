/*
 * Runs one embedded, in-memory ActiveMQ broker for the whole test class and wires a message server
 * named Monitor and a client named Agent_host1 to one queue through a shared JMSProvider. The
 * server's handlers are registered before it starts, and the tests then check a normal reply, a
 * missing handler and a throwing handler.
 */
package de.cyranix.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.cyranix.comm.agent.AgentVersionMessage;
import de.cyranix.comm.agent.HeartbeatMessage;
import de.cyranix.comm.agent.UpdateAgent;
import de.cyranix.comm.hostmonitor.OperatingSystemMessage;

/**
 * A message server and a message client exchanging messages over an ActiveMQ vm:// broker, set up
 * the way the monitor does it.
 */
public class MessagingTest {
	private static BrokerService broker;
	private static JMSProvider provider;
	private static MessageClient client;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("vm://localhost");
		broker.start();

		// create=false makes the connection attach to the broker started above instead of starting
		// its own embedded one; the trusted packages let ActiveMQ deserialize the cyranix message
		// classes and the java.util types inside them.
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?create=false");
		factory.setTrustedPackages(Arrays.asList("de.cyranix", "java.lang", "java.util"));
		provider = new JMSProvider(factory);
		ActiveMQQueue queue = new ActiveMQQueue(Constants.MESSAGE_QUEUE_NAME);

		MessageServerImpl server = new MessageServerImpl(provider, "Monitor", queue);
		server.registerMessageHandler(AgentVersionMessage.class, new MessageHandler<AgentVersionMessage>() {
			public Response receive(String sender, AgentVersionMessage message) {
				return new UpdateAgent(sender + " runs " + message.getVersion());
			}
		});
		server.registerMessageHandler(HeartbeatMessage.class, new MessageHandler<HeartbeatMessage>() {
			public Response receive(String sender, HeartbeatMessage message) {
				throw new IllegalStateException("uptime " + message.getUptime());
			}
		});
		server.start();
		client = new MessageClientImpl(provider, "Agent_host1", queue);
		client.start();
		provider.start();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// Teardown runs in reverse of setup: client, then provider, then broker.
		client.destroy();
		provider.stop();
		broker.stop();
	}

	@Test
	public void messageAndResponse() {
		AgentVersionMessage message = new AgentVersionMessage();
		message.setVersion("2.1.7.1");

		Response response = client.sendMessageSync("Monitor", message);

		assertEquals(UpdateAgent.class, response.getClass());
		assertEquals("Agent_host1 runs 2.1.7.1", ((UpdateAgent) response).getNewestVersion());
		assertEquals(message.getId(), response.getId());
	}

	@Test
	public void unhandledAndFailingMessagesAnswerWithErrors() {
		List<Response> responses = client.sendMessageSync("Monitor",
				new Message[] {new OperatingSystemMessage(), new HeartbeatMessage(42)});

		assertEquals(2, responses.size());
		ErrorResponse unhandled = (ErrorResponse) responses.get(0);
		assertEquals("no handler registered for message type OperatingSystemMessage", unhandled.getMessage());
		Exception failure = ((ExceptionResponse) responses.get(1)).getException();
		// The responses come back in the order sent; the exception's toString starts with its full
		// class name, hence the endsWith check against "IllegalStateException: uptime 42".
		assertTrue(failure.toString(), failure.toString().endsWith("IllegalStateException: uptime 42"));
	}
}
