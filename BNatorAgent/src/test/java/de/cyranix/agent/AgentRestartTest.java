package de.cyranix.agent;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Test;

/**
 * The restart on a JMS failure: a message the agent's message server cannot take (here an object of a
 * package it does not trust) makes the agent reload itself through its daemon controller.
 */
public class AgentRestartTest {

	@Test
	public void messageSystemFailureReloads() throws Exception {
		TestMonitor.start();
		TestMonitor.Controller controller = new TestMonitor.Controller();
		BNatorAgent agent = TestMonitor.startAgent(TestMonitor.config(), controller);
		Connection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			ObjectMessage message = session.createObjectMessage(new URL("http://localhost/"));
			message.setStringProperty("destination", TestMonitor.agentDestination());
			message.setStringProperty("sender", "Monitor");
			session.createProducer(new ActiveMQQueue("BNator.Messages")).send(message);

			assertTrue(controller.awaitReload());
		} finally {
			connection.close();
			TestMonitor.stopAgent(agent);
		}
	}
}
