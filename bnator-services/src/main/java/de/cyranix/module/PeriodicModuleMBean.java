/*
 * Adds update interval, over-times count, average runtime and an immediate-run operation to the
 * module management view.
 */
package de.cyranix.module;

public interface PeriodicModuleMBean extends ModuleMBean
{
	public long getUpdateInterval();
	public int getOverTimes();
	public long getAverageRuntime();
	public void forceRun();
}
