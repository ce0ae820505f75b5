package com4j.wbemdisp;

import com4j.Com4jObject;

/**
 * Stand-in for the WMI scripting locator (Windows only): the member the agent calls.
 */
public interface ISWbemLocator extends Com4jObject {
	ISWbemServices connectServer(String strServer, String strNamespace, String strUser, String strPassword,
			String strLocale, String strAuthority, int iSecurityFlags, Com4jObject objWbemNamedValueSet);
}
