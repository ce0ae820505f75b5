/*
 * Serves the release notes part of the update page. It copies the release notes version and link
 * from the license and update service singleton into a new ReleaseNotesBean. It then stores that
 * bean as the request attribute releaseNotesBean and forwards to /releasenotes.jsp.
 */
package de.cyranix.web.modules.update;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.web.modules.ServletCommand;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReleaseNotesCommand extends ServletCommand {

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		ReleaseNotesBean releaseNotesBean = new ReleaseNotesBean();
		
		releaseNotesBean.setVersion(LicenseAndUpdateService.getInstance().getReleaseNotesVersion());
		releaseNotesBean.setReleaseNotesLink(LicenseAndUpdateService.getInstance().getReleaseNotesLink());
		
		// Must be set before the forward so the JSP can read the bean under this name.
		req.setAttribute("releaseNotesBean", releaseNotesBean);
		
		getServletContext().getRequestDispatcher("/releasenotes.jsp").forward(req, resp);
	}

}
