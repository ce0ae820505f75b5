/*
 * Builds the detail page for one iQ.Suite server. It reads the server named by the "id" request
 * parameter, loads that server's host, and fills an IQSuiteServerDetailBean with both plus three
 * detail sections that are all derived from that host. The bean is stored on the request, and the
 * request is forwarded to a JSP.
 */
package de.cyranix.web.modules.iqsuite;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.services.host.HostService;
import de.cyranix.services.impl.iqsuite.IQSuiteHostServiceFilter;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.detail.HarddiskDetailCreator;
import de.cyranix.web.modules.detail.HostDetailCreator;
import de.cyranix.web.modules.detail.ServicesDetailCreator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the details of an iQ.Suite server and its host.
 */
public class IQSuiteServerDetailCommand
		extends ServletCommand
{

	/**
	 * Executes the Command
	 * 
	 * @see de.cyranix.web.modules.ServletCommand#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void execute( final HttpServletRequest req, final HttpServletResponse resp )
			throws Exception
	{
		ServiceRegistry registry = getServiceRegistry();

		HostService hostService = registry.getService( HostService.class  );
		IQSuiteServerService iQSuiteService = getServiceRegistry()
				.getService( IQSuiteServerService.class  );

		IQSuiteServerDetailBean bean = new IQSuiteServerDetailBean();
		// A missing or non-numeric "id" makes Integer.parseInt throw NumberFormatException before
		// any service is queried.
		int id = Integer.parseInt( req.getParameter( "id" ) );
		// An unknown id leads to a failure on the next line when the host is read.
		IQSuiteServer iQSuiteServer = iQSuiteService.getObject( id );
		// The host is reloaded by id through the host service, and this one hostbean feeds every
		// detail creator below.
		HostDBBean hostbean = hostService.getHost( iQSuiteServer.getHost().getId() );
		bean.setServer( iQSuiteServer );
		bean.setHostDBBean( hostbean );
		bean.setHostDetails( new HostDetailCreator( registry, hostbean ).create() );
		// Unlike the other two creators, the services creator also gets an
		// IQSuiteHostServiceFilter.
		bean.setServicesDetails( new ServicesDetailCreator( registry, hostbean,
				new IQSuiteHostServiceFilter() ).create() );
		bean.setHarddiskDetails( new HarddiskDetailCreator( registry, hostbean ).create() );

		// This is set before forwarding so that the JSP reads the bean within the same request.
		req.setAttribute( "iqSuiteDetailBean", bean );

		forwardJSP( req, resp, "/iqsuite/serverdetail.jsp" );

	}
}
