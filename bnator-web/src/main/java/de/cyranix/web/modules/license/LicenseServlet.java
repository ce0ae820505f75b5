package de.cyranix.web.modules.license;

import de.cyranix.services.ConfigService;
import de.cyranix.services.crypto.PasswordService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dieses Servlet zeigt die Lizenzbedingungen von CyraNix an. Nach dem
 * Akzeptieren der ersten Lizenz wird die zweite Lizenzbedingung angezeigt,
 * basierend auf dem Request-Parameter "country". Nach dem Akzeptieren der
 * zweiten Lizenz wird die Zustimmung gespeichert.
 * 
 * @see LicenseBean
 */
public class LicenseServlet
		extends WebServlet
{

	private static final long serialVersionUID = 3258128042420286514L;

	/**
	 * Zeigt die passende Lizenz an oder speichert die Zustimmung des Nutzers
	 * 
	 * @see de.cyranix.web.modules.WebServlet#doWork(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doWork( final HttpServletRequest req, final HttpServletResponse resp )
			throws Exception
	{
		// The session bean is used without a null check, so the message calls below fail if the
		// session lacks it.
		SessionBean sessionBean = ( SessionBean )req.getSession().getAttribute( "sessionBean" );
		LicenseBean licenseBean = new LicenseBean();
		ConfigService configService = ( ConfigService )getServiceRegistry()
				.getService( ConfigService.class );

		String accept = req.getParameter( "accept" );
		// Anything other than "true" (including a missing parameter) counts as the first license.
		boolean isSecond = Boolean.parseBoolean( req.getParameter( "secondLicense" ) );

		// A checkbox sends "on" when ticked; any other value or none means not accepted.
		if ( "on".equals( accept ) )
		{
			if ( isSecond )
			{
				sessionBean.setMessage( null );
				// Agreement is stored encrypted, so code reading this key must decrypt before
				// comparing with "true".
				configService.setValue( ConfigService.ConfigKey.LICENSE_AGREED, PasswordService.getInstance()
						.encrypt( "true" ) );
				getServletContext().getNamedDispatcher( "MainServlet" ).forward( req, resp );

				return;
			}
			else
			{
				String country = req.getParameter( "country" );

				licenseBean.setSecondLicense( true );
				// Countries not listed below, and a missing country, fall back to the
				// international support contract.
				String licenseFile = "support_contract_international.html";
				if ( "Germany".equals( country ) || "Switzerland".equals( country )
						|| "Austria".equals( country ) )
					licenseFile = "VPS_BNator.html";
				else if ( "United States of America".equals( country )
						|| "Canada".equals( country ) )
					licenseFile = "support_contract_na.html";
				licenseBean.setLicenseFile( licenseFile );

				req.setAttribute( "licenseBean", licenseBean );
				// Shows the second page with secondLicense set, so the next accept is treated as
				// the final one.
				getServletContext().getRequestDispatcher( "/acceptlicense.jsp" ).forward( req,
						resp );
				return;
			}
		}
		else if ( "doit".equals( req.getParameter( "act" ) ) )
		{
			// Only a submitted form without the tick gets the reminder; a plain first visit shows
			// no message.
			sessionBean.setMessage( "please accept the licenseagreement" );
		}

		// Reached on first visit or refused accept; shows the first license with the bean's
		// defaults.
		req.setAttribute( "licenseBean", licenseBean );
		getServletContext().getRequestDispatcher( "/acceptlicense.jsp" ).forward( req, resp );
	}
}
