package com4j.wbemdisp;

/**
 * Stand-in for the WMI error code enumeration (Windows only); only named by the agent's event sink,
 * so it has no constants here.
 */
public enum WbemErrorEnum {
}
