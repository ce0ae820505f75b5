/*
 * Serves the admin menu script by setting a JavaScript content type and then forwarding to
 * /js/adminmenu.jsp to produce the body.
 */
package de.cyranix.web.modules.admin;

import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuCommand extends ServletCommand {

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		resp.setContentType("text/javascript");
		forwardJSP(req, resp, "/js/adminmenu.jsp");

	}

}
