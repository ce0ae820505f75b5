package com4j.wbemdisp;

import com4j.Com4jObject;

/**
 * Stand-in for the WMI scripting object set (Windows only): iterated and counted by the agent.
 */
public interface ISWbemObjectSet extends Com4jObject, Iterable<Com4jObject> {
	int count();
}
