/*
 * Renders a JSP page for the request, looking for it under /WEB-INF/jsp first and then at the
 * given path. It forwards while the response is uncommitted and includes once it is committed, and
 * it returns null rather than a follow-up command.
 */
package com.drarivel.bnator.web;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSPCommand extends ServletCommand {
	private String jsp;

	public JSPCommand(String jsp) {
		this.jsp = jsp;
	}

	@Override
	public ServletCommand execute(HttpServletRequest req,
			HttpServletResponse resp) throws IOException, ServletException {
		// prefer the page below /WEB-INF/jsp, fall back to the plain path
		RequestDispatcher dispatcher;
		// getResource gives null when no file exists at that path, so "/admin/ldap.jsp" is served
		// as "/WEB-INF/jsp/admin/ldap.jsp" only if that file exists.
		if (getServletContext().getResource("/WEB-INF/jsp" + jsp) != null) {
			dispatcher = req.getRequestDispatcher("/WEB-INF/jsp" + jsp);
		} else {
			dispatcher = req.getRequestDispatcher(jsp);
		}
		// forward needs an uncommitted response; include can still append to output that has
		// already been sent.
		if (!resp.isCommitted()) {
			dispatcher.forward(req, resp);
		} else {
			dispatcher.include(req, resp);
		}

		return null;
	}

}
