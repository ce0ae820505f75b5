/*
 * Describes one Windows service to the agent: its names, logon account, status text and a coarse
 * state, plus start and stop calls that report whether the target state was reached.
 */
package de.cyranix.agent.services;

public interface Win32Service {
	public enum State {
		RUNNING("Running"), STOPPED("Stopped"), UNKNOWN("UNKNOWN");

		private String string;

		State(String string) {
			this.string = string;
		}

		public String getString() {
			return string;
		}
	}

	public String getDisplayName() throws Win32ServicesServiceException;

	public String getName() throws Win32ServicesServiceException;

	public State getState() throws Win32ServicesServiceException;

	/**
	 * The flag selects whether the service data is re-read before the state is answered.
	 */
	public State getState(boolean refresh) throws Win32ServicesServiceException;

	public String getStartName() throws Win32ServicesServiceException;

	public String getStatus() throws Win32ServicesServiceException;

	public String getStatus(boolean refresh) throws Win32ServicesServiceException;

	public boolean start() throws Win32ServicesServiceException;

	public boolean stop() throws Win32ServicesServiceException;


}
