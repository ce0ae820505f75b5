package com4j.wbemdisp;

import com4j.Com4jObject;

/**
 * Stand-in for the WMI scripting interface of this name (Windows only); only named by the agent's
 * event sink, so it has no members here.
 */
public interface ISWbemNamedValueSet extends Com4jObject {
}
