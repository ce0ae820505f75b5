/*
 * Holds the finished and pending action lists for a page; both start as empty arrays, so a reader
 * sees null only if a setter is passed null.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.web.beans.ActionBean;

public class AdminClientBean
{
	private ActionBean[] finished = new ActionBean[0];

	private ActionBean[] pending = new ActionBean[0];

	public ActionBean[] getFinished()
	{
		return finished;
	}

	public void setFinished( ActionBean[] finished )
	{
		this.finished = finished;
	}

	public ActionBean[] getPending()
	{
		return pending;
	}

	public void setPending( ActionBean[] pending )
	{
		this.pending = pending;
	}
}
