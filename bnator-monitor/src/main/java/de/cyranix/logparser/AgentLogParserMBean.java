/*
 * Management interface that adds two integer-array status readings to the module's own attributes.
 */
package de.cyranix.logparser;

import de.cyranix.module.ModuleMBean;

public interface AgentLogParserMBean extends ModuleMBean {
	public int[] getMapStatus();
	public int[] getListStatus();
}
