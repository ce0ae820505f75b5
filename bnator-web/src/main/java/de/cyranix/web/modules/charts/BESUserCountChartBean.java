/*
 * Holds a start and end calendar and four boolean switches for a user-count chart. All four
 * switches start true. Access is through plain getters and setters.
 */
package de.cyranix.web.modules.charts;

import java.util.GregorianCalendar;

public class BESUserCountChartBean
{
	/**
	 * Both are null until set, with no ordering check between them.
	 */
	private GregorianCalendar start;
	private GregorianCalendar end;

	/**
	 * Starts true, like the three count switches below, so a fresh bean has every option on.
	 */
	private boolean absolute = true;

	private boolean userCount = true;

	private boolean pendingUsers = true;

	private boolean withoutPINUsers = true;

	public boolean isAbsolute()
	{
		return absolute;
	}

	public void setAbsolute(boolean absolute)
	{
		this.absolute = absolute;
	}

	public GregorianCalendar getEnd()
	{
		return end;
	}

	public void setEnd(GregorianCalendar end)
	{
		this.end = end;
	}

	public boolean isPendingUsers()
	{
		return pendingUsers;
	}

	public void setPendingUsers(boolean pendingUsers)
	{
		this.pendingUsers = pendingUsers;
	}

	public GregorianCalendar getStart()
	{
		return start;
	}

	public void setStart(GregorianCalendar start)
	{
		this.start = start;
	}

	public boolean isUserCount()
	{
		return userCount;
	}

	public void setUserCount(boolean userCount)
	{
		this.userCount = userCount;
	}

	public boolean isWithoutPINUsers()
	{
		return withoutPINUsers;
	}

	public void setWithoutPINUsers(boolean withoutPINUsers)
	{
		this.withoutPINUsers = withoutPINUsers;
	}
}
