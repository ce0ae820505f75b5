/*
 * Holds the admin hosts page data: the host rows, the available host types, mail servers with no
 * host and a message. hostBeans starts as an empty array, while hostTypes and
 * mailServerWhithoutHost stay null until set.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.db.materials.HostType;
import de.cyranix.materials.mail.MailServer;

public class AdminHostsBean
{
	private AdminHostBean[] hostBeans = new AdminHostBean[0];

	private String message;

	private HostType[] hostTypes;
	
	private MailServer[] mailServerWhithoutHost;

	public AdminHostBean[] getHostBeans()
	{
		return hostBeans;
	}

	public void setHostBeans( AdminHostBean[] hostBeans )
	{
		this.hostBeans = hostBeans;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

	public HostType[] getHostTypes()
	{
		return hostTypes;
	}

	public void setHostTypes( HostType[] hostTypes )
	{
		this.hostTypes = hostTypes;
	}

	public MailServer[] getMailServerWhithoutHost()
	{
		return mailServerWhithoutHost;
	}

	public void setMailServerWhithoutHost( MailServer[] mailServerWhithoutHost )
	{
		this.mailServerWhithoutHost = mailServerWhithoutHost;
	}
}
