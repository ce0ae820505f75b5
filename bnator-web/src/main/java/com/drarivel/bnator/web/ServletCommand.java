/*
 * Base class for request commands. A command's execute may return another command or null.
 * Subclasses get the servlet context, the service registry, a per-session SessionBean and a
 * user-action log from here. They consume the remaining request path one segment at a time through
 * getPath, so setPath must be called before the first getPath.
 */
package com.drarivel.bnator.web;

import com.drarivel.serviceregistry.ServiceRegistry;
import com.drarivel.serviceregistry.j2ee.Utils;

import de.cyranix.web.beans.SessionBean;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ServletCommand {
	/**
	 * Logger named "UserLogging" that receives the entries written by logUserAction.
	 */
	private final Log userLogging = LogFactory.getLog("UserLogging");

	private ServletContext servletContext;
	/**
	 * The list is shared with whoever set it, and getPath shrinks it, so each segment is handed
	 * out once.
	 */
	private List<String> path;

	public abstract ServletCommand execute(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException;

	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void setPath(List<String> path) {
		this.path = path;
	}

	// consumes and returns the next path segment, or null if none is left
	public String getPath() {
		if (path.size() > 0) {
			return path.remove(0);
		} else {
			return null;
		}
	}

	protected ServiceRegistry getServiceRegistry() {
		return Utils.getServiceRegistry(getServletContext());
	}

	protected SessionBean getSessionBean(HttpServletRequest req) {
		// getSession() creates a session when none exists, so the bean always has a session to
		// live in.
		SessionBean sessionBean = (SessionBean) req.getSession().getAttribute("sessionBean");
		// The first call in a session creates the bean and stores it, so later calls and other
		// commands share the same instance.
		if (sessionBean == null) {
			sessionBean = new SessionBean();
			req.getSession().setAttribute("sessionBean", sessionBean);
		}
		return sessionBean;
	}

	protected final void logUserAction(HttpServletRequest req, String action) {
		SessionBean session = getSessionBean(req);
		// Entries read "username - action", e.g. "alice - deleted host".
		userLogging.info(session.getUsername() + " - " + action);
	}
}
