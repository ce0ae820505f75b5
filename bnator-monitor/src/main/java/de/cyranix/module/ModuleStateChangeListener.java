/*
 * Module notifies listeners of a new state before its state field changes.
 */
package de.cyranix.module;

public interface ModuleStateChangeListener {
	void stateChanged(Module module, ModuleState newState);
}
