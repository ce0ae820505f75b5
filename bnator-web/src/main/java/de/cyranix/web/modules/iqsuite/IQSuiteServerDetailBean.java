package de.cyranix.web.modules.iqsuite;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.web.modules.detail.HarddiskDetailBean;
import de.cyranix.web.modules.detail.HostDetailBean;
import de.cyranix.web.modules.detail.ServicesDetailBean;

/**
 * Bean for transfer data for the servers details
 */
public class IQSuiteServerDetailBean
{
	/**
	 * Plain holder with no logic; every field starts null and stays null until the command fills
	 * it, so views reading it must tolerate missing parts.
	 */
	private HostDBBean hostDBBean;
	private IQSuiteServer server;
	/**
	 * Host, services and harddisk details are all derived from the same host record, so they
	 * describe one host and should be set together.
	 */
	private HostDetailBean hostDetails;
	private ServicesDetailBean servicesDetails;
	private HarddiskDetailBean harddiskDetails;

	/**
	 * gets the harddiskdetails
	 * 
	 * @return the harddiskdetails
	 */
	public HarddiskDetailBean getHarddiskDetails()
	{
		// Returns whatever was last set, possibly null; nothing is copied.
		return this.harddiskDetails;
	}

	/**
	 * gets the hostdatabase
	 * 
	 * @return the hostdatabase
	 */
	public HostDBBean getHostDBBean()
	{
		return this.hostDBBean;
	}

	/**
	 * sets the hostdatabase
	 * 
	 * @param hostDBBean the hostdatabase
	 */
	public void setHostDBBean( final HostDBBean hostDBBean )
	{
		this.hostDBBean = hostDBBean;
	}

	/**
	 * sets the harddiskdetails
	 * 
	 * @param harddiskDetails the harddiskdetails
	 */
	public void setHarddiskDetails( final HarddiskDetailBean harddiskDetails )
	{
		this.harddiskDetails = harddiskDetails;
	}

	/**
	 * gets the hostdetails
	 * 
	 * @return the hostdetails
	 */
	public HostDetailBean getHostDetails()
	{
		return this.hostDetails;
	}

	/**
	 * sets the hostdetails
	 * 
	 * @param hostDetails the hostdetails
	 */
	public void setHostDetails( final HostDetailBean hostDetails )
	{
		this.hostDetails = hostDetails;
	}

	/**
	 * gets the servicedetails
	 * 
	 * @return the servicedetails
	 */
	public ServicesDetailBean getServicesDetails()
	{
		return this.servicesDetails;
	}

	/**
	 * sets the servicedetails
	 * 
	 * @param servicesDetails the servicedetails
	 */
	public void setServicesDetails( final ServicesDetailBean servicesDetails )
	{
		this.servicesDetails = servicesDetails;
	}

	/**
	 * gets the server
	 * 
	 * @return the server
	 */
	public IQSuiteServer getServer()
	{
		return this.server;
	}

	/**
	 * sets the server
	 * 
	 * @param server the server
	 */
	public void setServer( final IQSuiteServer server )
	{
		// The server's host id is what the command uses to load the host, so server and host
		// record are expected to match.
		this.server = server;
	}

}
