/*
 * Carries what a host-deletion page shows about one host: the host record, its type, the related
 * servers of each kind, a BES user count and a message. Array fields start empty, while the list
 * and single-server fields start null, so readers can loop over the arrays directly but must
 * null-check the others. Only getters and setters are present; no method links the fields to one
 * another or to the same host.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.db.materials.HostType;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.materials.RouterDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.materials.idokorro.IdokorroServer;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.materials.lcs.LCSServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.paperiq.PaperIQServer;

import java.util.List;

public class AdminDeleteHostBean
{
	private HostDBBean hostBean;

	/**
	 * The array fields start as empty arrays so a page can loop over them even when no servers of
	 * that kind were set.
	 */
	private BESSqlServerDBBean[] besSqlServers = new BESSqlServerDBBean[0];

	private BESServerDBBean besServer;

	/**
	 * Defaults to 0, which cannot be told apart from a count that was set to zero.
	 */
	private int besUserCount;

	private MDSServerDBBean[] mdsServers = new MDSServerDBBean[0];

	private RouterDBBean[] routers = new RouterDBBean[0];

	private IMServerDBBean[] imServers = new IMServerDBBean[0];

	/**
	 * Each of these holds at most one server and stays null when none is set.
	 */
	private IdokorroServer idokorroServer;

	private LCSServer lcsServer;

	private PaperIQServer paperIQServer;

	private IQSuiteServer iQSuiteServer;

	/**
	 * Unlike the array fields, the mail server list starts null.
	 */
	private List<MailServer> mailServers;

	private HostType hostType;

	private String message;

	public BESServerDBBean getBesServer()
	{
		return besServer;
	}

	public void setBesServer( BESServerDBBean besServer )
	{
		this.besServer = besServer;
	}

	public BESSqlServerDBBean[] getBesSqlServers()
	{
		return besSqlServers;
	}

	public void setBesSqlServers( BESSqlServerDBBean[] besSqlServers )
	{
		this.besSqlServers = besSqlServers;
	}

	public HostDBBean getHostBean()
	{
		return hostBean;
	}

	public void setHostBean( HostDBBean hostBean )
	{
		this.hostBean = hostBean;
	}

	public List<MailServer> getMailServers()
	{
		return mailServers;
	}

	public void setMailServers( List<MailServer> mailServers )
	{
		this.mailServers = mailServers;
	}

	public MDSServerDBBean[] getMdsServers()
	{
		return mdsServers;
	}

	public void setMdsServers( MDSServerDBBean[] mdsServers )
	{
		this.mdsServers = mdsServers;
	}

	public HostType getHostType()
	{
		return hostType;
	}

	public void setHostType( HostType hostType )
	{
		this.hostType = hostType;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

	public IMServerDBBean[] getImServers()
	{
		return imServers;
	}

	public void setImServers( IMServerDBBean[] imServers )
	{
		this.imServers = imServers;
	}

	public RouterDBBean[] getRouters()
	{
		return routers;
	}

	public void setRouters( RouterDBBean[] routers )
	{
		this.routers = routers;
	}

	public IdokorroServer getIdokorroServer()
	{
		return idokorroServer;
	}

	public void setIdokorroServer( IdokorroServer idokorroServer )
	{
		this.idokorroServer = idokorroServer;
	}

	public LCSServer getLcsServer()
	{
		return lcsServer;
	}

	public void setLcsServer( LCSServer lcsServer )
	{
		this.lcsServer = lcsServer;
	}

	public PaperIQServer getPaperIQServer()
	{
		return paperIQServer;
	}

	public void setPaperIQServer( PaperIQServer paperIQServer )
	{
		this.paperIQServer = paperIQServer;
	}

	public IQSuiteServer getIQSuiteServer()
	{
		return iQSuiteServer;
	}

	/**
	 * The parameter has a different name from the field, so the assignment works without this.
	 */
	public void setIQSuiteServer( IQSuiteServer suiteServer )
	{
		iQSuiteServer = suiteServer;
	}

	public int getBesUserCount()
	{
		return besUserCount;
	}

	public void setBesUserCount( int besUserCount )
	{
		this.besUserCount = besUserCount;
	}
}
