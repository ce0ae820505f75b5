package com4j.wbemdisp;

import com4j.Com4jObject;

/**
 * Stand-in for the WMI scripting services object (Windows only): the member the agent calls.
 */
public interface ISWbemServices extends Com4jObject {
	ISWbemObjectSet execQuery(String strQuery, String strQueryLanguage, int iFlags, Com4jObject objWbemNamedValueSet);
}
