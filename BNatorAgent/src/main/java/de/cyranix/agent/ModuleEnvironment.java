package de.cyranix.agent;

import de.cyranix.comm.MessageClient;
import de.cyranix.comm.MessageServer;

import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Assocition between an agent module and the agent where it is loaded in.
 */
public interface ModuleEnvironment {

	/**
	 * Returns the environments executor service (actions scheduled here are executed
	 * in the environment's thread pool, unhandled error will not crash the environment).
	 * @return ScheduledExecutorService to use.
	 */
	ScheduledExecutorService getExecutorService();

	/**
	 * Returns the environments message client (if available).
	 * @return MessageClient if available, null otherwise.
	 */
	MessageClient getMessageClient();

	/**
	 * Returns the environments message server (if available).
	 * @return MessageServer if available, null otherwise.
	 */
	MessageServer getMessageServer();

	/**
	 * Returns the agent configuration.
	 * @return Agent configuration.
	 */
	Properties getConfig();
}
