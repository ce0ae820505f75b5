package com4j.wbemdisp;

import com4j.Com4jObject;

/**
 * Stand-in for the WMI scripting object (Windows only): the members the agent calls.
 */
public interface ISWbemObject extends Com4jObject {
	ISWbemProperty properties_(String strName, int iFlags);

	ISWbemObject execMethod_(String strMethodName, Com4jObject objWbemInParameters, int iFlags,
			Com4jObject objWbemNamedValueSet);
}
