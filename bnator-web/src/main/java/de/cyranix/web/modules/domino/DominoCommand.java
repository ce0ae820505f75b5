/*
 * Routes each request to one of two sub-commands, chosen by the extra path, and hands it the same
 * request and response.
 */
package de.cyranix.web.modules.domino;

import de.cyranix.web.modules.ServletCommand;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches domino requests to the logs or replication command by extra path.
 */
public class DominoCommand extends ServletCommand {

  @Override
protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    String path = getExtraPath();
    
    // Calling equals on the literal means a null path fails both tests and ends in the
    // ServletException, as does any other value.
    if("logs".equals(path)) {
      executeCommand(new LogsCommand(), req, resp);
    } else if("replication".equals(path)) {
      executeCommand(new ReplicationCommand(),req,resp);
    } else throw new ServletException("unsupported path");
  }

  
}
