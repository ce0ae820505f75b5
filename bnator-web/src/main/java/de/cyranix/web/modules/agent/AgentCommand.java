/*
 * Serves agent requests by the extra path: "update" and "config" are handed to UpdateCommand and
 * ConfigCommand, and "keystore" streams the keystore file from the confDir directory. Any other
 * path writes nothing.
 */
package de.cyranix.web.modules.agent;

import de.cyranix.utils.FileUtils;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentCommand extends ServletCommand
{
	private static final long serialVersionUID = 5808053825974902379L;

	@Override
	public void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		String pathInfo = getExtraPath();
		if ("update".equals(pathInfo))
			executeCommand(new UpdateCommand(), req, resp);
		else if ("config".equals(pathInfo))
			executeCommand(new ConfigCommand(), req, resp);
		else if ("keystore".equals(pathInfo))
		{
			SessionBean sessionBean = getSessionBean(req);
			// Only a logged-in admin gets the keystore; a missing user id or a non-admin session
			// gets 403 before any file is opened.
			if ((sessionBean.getUserId() == null) || !sessionBean.isAdmin())
			{
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			// The confDir init parameter is joined with the separator, so it must not end in one.
			File keystoreFile = new File(getServletContext().getInitParameter("confDir") + File.separator + "keystore");
			InputStream in = new FileInputStream(keystoreFile);
			try
			{
				FileUtils.copyStream(in, resp.getOutputStream());
			}
			finally
			{
				in.close();
			}
		}
	}

}
