/*
 * Management view of a module: its id, description, state, work progress and last activity, plus
 * operations to reload its config and stop it.
 */
package de.cyranix.module;

import java.util.Date;

public interface ModuleMBean
{
	public Long getId();
	public String getDescription();
	public ModuleState getState();
	public String getStateName();
	public float getWorkProgressPercent();
	public Date getLastActivity();
	public void updateModuleConfig();
	public void stopModule();
}
