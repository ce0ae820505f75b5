/*
 * Base class for request handlers that a WebServlet runs. The servlet injects itself and the
 * remaining path segments before calling execute, and subclasses reach the session bean, registry,
 * JSP forwarding and user logging through it. A command can hand the request to another command.
 * The first path segment, which getExtraPath reports, is dropped before the rest is passed on.
 */
package de.cyranix.web.modules;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.web.beans.SessionBean;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletCommand {

    /**
     * Set by WebServlet.executeCommand before execute. Every helper here dereferences it, so the
     * helpers only work during or after that call.
     */
    private WebServlet servlet;

    private List<String> path;

    void setServlet(WebServlet servlet) {
        this.servlet = servlet;
    }

    protected abstract void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception;

    protected final void executeCommand(ServletCommand command, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        if (path != null && path.size() > 0) {
            // Drops the first segment. For example, a path of [users, 42, edit] reaches the next
            // command as [42, edit], whose getExtraPath is then "42".
            servlet.executeCommand(command, path.subList(1, path.size()), req, resp);
        } else {
            servlet.executeCommand(command, req, resp);
        }
    }

    protected final ServletContext getServletContext() {
        return servlet.getServletContext();
    }

    protected void executeCommand(com.drarivel.bnator.web.ServletCommand command, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // For the other command type, the whole path is passed on without being shortened.
        servlet.executeCommand(command, path, req, resp);
    }

    protected final void forwardJSP(HttpServletRequest req, HttpServletResponse resp, String jsp) throws ServletException, IOException {
        // A JSP name such as "/list.jsp" is looked up under /WEB-INF/jsp first. If no resource
        // exists there, the name is forwarded unchanged.
        if (getServletContext().getResource("/WEB-INF/jsp" + jsp) != null) {
            servlet.forwardJSP(req, resp, "/WEB-INF/jsp" + jsp);
        } else {

            /*
             * fall back to the jsp path as given
             */

            servlet.forwardJSP(req, resp, jsp);
        }
    }

    protected final SessionBean getSessionBean(HttpServletRequest req) {
        return servlet.getSessionBean(req);
    }

    protected final void logUserAction(HttpServletRequest req, String action) {
        servlet.logUserAction(req, action);
    }

    protected ServiceRegistry getServiceRegistry() {
        return servlet.getServiceRegistry();
    }

    void setPath(List<String> path) {
        this.path = path;
    }

    public final List<String> getPath() {
        return path;
    }

    protected final String getExtraPath() {
        // Returns null when there is no path or it is empty.
        if (path != null && path.size() > 0) {
            return path.get(0);
        }
        return null;
    }
}
