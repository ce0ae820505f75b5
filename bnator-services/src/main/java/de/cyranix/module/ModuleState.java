package de.cyranix.module;

/**
 * Lifecycle states a module reports through its management interface.
 */
public enum ModuleState
{
	/**
	 * Initial state before the module has first been opened.
	 */
	NEW,
	/**
	 * The module is opened, the thread waits for it's reactivation.
	 */
	SLEEPING,
	/**
	 * The module is working.
	 */
	WORKING,
	/**
	 * The module has been stopped.
	 */
	STOPPED;
}
