package de.cyranix.agent;

/**
 * Defines an agent module. Implementation classes need a public, no-args constructor and must be
 * placed in the de.cyranix.agent.Module file inside the META-INF/services directory.
 *
 *
 */
public interface Module {

	/**
	 * Called when the agent is starting (modules should schedule all their actions using the
	 * executor service, not actually do them, since this blocks agent start).
	 * @param environment Environment the module runs in.
	 * @return Flag if the module could be started.
	 */
	boolean start(ModuleEnvironment environment);

	/**
	 * Called when the agent is being stopped.
	 */
	void stop();
}
