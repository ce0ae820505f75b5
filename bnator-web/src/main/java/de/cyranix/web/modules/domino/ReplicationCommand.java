/*
 * Looks up the server named by the id parameter, sets it as the dominoServer request attribute and
 * forwards to the replication JSP. Nothing else is loaded here.
 */
package de.cyranix.web.modules.domino;

import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReplicationCommand extends ServletCommand {

  @Override
  protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);

    // A missing or non-numeric id makes parseInt throw NumberFormatException before any lookup
    // happens.
    int dominoServerId = Integer.parseInt(req.getParameter("id"));
    DominoServer dominoServer = dominoServerService.getObject(dominoServerId);

    req.setAttribute("dominoServer",dominoServer);
    
    forwardJSP(req, resp, "/domino/replication.jsp");
  }

}
