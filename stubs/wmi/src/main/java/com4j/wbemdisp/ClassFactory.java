package com4j.wbemdisp;

/**
 * Stand-in for the com4j-generated class factory of the WMI scripting library (Windows only).
 * Its locator answers the agent's WQL from this machine, see {@link LocalWmi}.
 */
public abstract class ClassFactory {
	private ClassFactory() {
	}

	public static ISWbemLocator createSWbemLocator() {
		return new LocalWmi.Locator();
	}
}
