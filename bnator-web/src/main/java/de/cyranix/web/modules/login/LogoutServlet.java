package de.cyranix.web.modules.login;

import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.WebServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet zum Logout Prozess
 * Beim Logout werden sessionBean und firstLevelBean aus der Session entfernt,
 * der Eintrag im Log wird vorgenommen und es wird an das MainServlet
 * weitergeleitet
 */
public class LogoutServlet
		extends WebServlet
{

	/**
	 * mögliche SerialVersionUID
	 */
	private static final long serialVersionUID = 7333981148248157624L;

	/**
	 * @see de.cyranix.web.modules.WebServlet#doWork(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doWork( final HttpServletRequest req, final HttpServletResponse resp ) throws ServletException, IOException
	{
		SessionBean sessionBean = getSessionBean( req );
		// Reading the username first requires an existing session bean; the action is logged
		// before the session attributes are removed.
		logUserAction( sessionBean.getUsername(), "logout" );
		req.getSession().removeAttribute( "sessionBean" );
		// Only these two attributes are removed; the session itself stays alive.
		req.getSession().removeAttribute( "firstLevelBean" );
		// Forwarding, not redirecting, keeps the same request so the main servlet sees the user as
		// logged out.
		getServletContext().getNamedDispatcher( "MainServlet" ).forward( req, resp );
	}
}
