package de.cyranix.web.modules.admin;

import de.cyranix.materials.NotificationDBBean;

import java.util.Date;

/**
 * Backs the notifications page: the notifications sent between start and end that match the
 * search text, and the search form values.
 */
public class AdminNotificationsBean
{
	private NotificationDBBean[] notifications;
	private String search;
	private Date start;
	private Date end;

	public NotificationDBBean[] getNotifications()
	{
		return notifications;
	}

	public void setNotifications( NotificationDBBean[] notifications )
	{
		this.notifications = notifications;
	}

	public String getSearch()
	{
		return search;
	}

	public void setSearch( String search )
	{
		this.search = search;
	}

	public Date getStart()
	{
		return start;
	}

	public void setStart( Date start )
	{
		this.start = start;
	}

	public Date getEnd()
	{
		return end;
	}

	public void setEnd( Date end )
	{
		this.end = end;
	}
}
