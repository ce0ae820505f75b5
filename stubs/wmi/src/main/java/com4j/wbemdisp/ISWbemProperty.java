package com4j.wbemdisp;

import com4j.Com4jObject;

/**
 * Stand-in for the WMI scripting property (Windows only): the member the agent calls.
 */
public interface ISWbemProperty extends Com4jObject {
	Object value();
}
