/*
 * Abstract servlet that sends GET and POST to a single doWork method and runs ServletCommand
 * objects for it. Each command gets its path and this servlet before execute. For the other
 * command type, it keeps running the command returned by each execute until one returns null. It
 * also keeps one session bean per HTTP session, splits the path info into segments and writes user
 * actions to the "UserLogging" logger set up by StartupListener.
 */
package de.cyranix.web.modules;

import com.drarivel.serviceregistry.ServiceRegistry;
import com.drarivel.serviceregistry.j2ee.Utils;

import de.cyranix.web.beans.SessionBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class WebServlet extends HttpServlet implements Servlet {

    private static final long serialVersionUID = -4825129955730017322L;

    /**
     * Session attribute key under which getSessionBean stores the per-session SessionBean.
     */
    public static final String ATTRIBUTE_SESSION_BEAN = "sessionBean";

    private Logger userLogging;

    public WebServlet() {
        userLogging = Logger.getLogger("UserLogging");
    }

    @Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doWorkInternal(req, resp);
    }

    @Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doWorkInternal(req, resp);
    }

    /**
     * A ServletException passes through unchanged. Any other exception, IOException included, is
     * wrapped in a ServletException.
     */
    private void doWorkInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException {

        try {
            doWork(req, resp);
        } catch (ServletException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    protected abstract void doWork(HttpServletRequest req, HttpServletResponse resp) throws Exception;

    protected void logUserAction(String userName, String action) {
        // Entries take the form "<user> - <action>".
        userLogging.info(userName + " - " + action);
    }

    protected void logUserAction(HttpServletRequest req, String action) {
        // getSessionBean creates a session and bean when none exist, so this never finds a missing
        // bean. The username is then whatever a new SessionBean holds.
        SessionBean sessionBean = getSessionBean(req);
        logUserAction(sessionBean.getUsername(), action);
    }

    protected SessionBean getSessionBean(HttpServletRequest req) {
        // getSession() creates a session if none exists. The bean is stored on first access, so
        // later calls in the same session return the same object.
        SessionBean sessionBean = (SessionBean) req.getSession().getAttribute(ATTRIBUTE_SESSION_BEAN);
        if (sessionBean == null) {
            sessionBean = new SessionBean();
            req.getSession().setAttribute(ATTRIBUTE_SESSION_BEAN, sessionBean);
        }
        return sessionBean;
    }

    protected ServiceRegistry getServiceRegistry() {
        return Utils.getServiceRegistry(getServletContext());
    }

    protected void executeCommand(ServletCommand command, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // With an empty path, the command's getExtraPath returns null, and chained calls pass an
        // empty path on.
        List<String> path = Collections.emptyList();
        executeCommand(command, path, req, resp);
    }

    protected void executeCommand(ServletCommand command, List<String> path, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Path and servlet must be set before execute, because the command's helpers read both.
        command.setPath(path);
        command.setServlet(this);
        command.execute(req, resp);
    }

    protected void executeCommand(com.drarivel.bnator.web.ServletCommand command, List<String> path, HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {

        // A mutable copy of the path, and every command in the chain receives this same list.
        List<String> p = new ArrayList<String>(path);
        // Each execute returns the next command to run, or null to stop. Every command gets the
        // servlet context and the path before it runs.
        while (command != null) {
            command.setServletContext(getServletContext());
            command.setPath(p);
            command = command.execute(req, resp);
        }
    }

    protected void forwardJSP(HttpServletRequest req, HttpServletResponse resp, String jsp) throws ServletException, IOException {
        getServletContext().getRequestDispatcher(jsp).forward(req, resp);
    }

    protected List<String> getPathInfo(HttpServletRequest req) {
        // "/users/42" gives the unmodifiable list [users, 42], because substring(1) drops the
        // leading slash. A path info of "/" gives [""], and no path info gives null rather than an
        // empty list.
        String pathInfo = req.getPathInfo();
        List<String> path = null;
        if (pathInfo != null) {
            path = new ArrayList<String>();
            for (String s : pathInfo.substring(1).split("/")) {
                path.add(s);
            }
            path = Collections.unmodifiableList(path);
        }
        return path;
    }
}
