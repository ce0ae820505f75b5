package stubs.bbsession;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Stand-in for the remote-control application's start-up: hands the web application a
 * MemoryBBSessionService as the servlet-context attribute "bbSessionService". It must be listed
 * in web.xml before the web application's StartupListener, which reads the attribute.
 */
public class BBSessionServiceListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		event.getServletContext().setAttribute("bbSessionService", new MemoryBBSessionService());
	}

	public void contextDestroyed(ServletContextEvent event) {
		event.getServletContext().removeAttribute("bbSessionService");
	}
}
