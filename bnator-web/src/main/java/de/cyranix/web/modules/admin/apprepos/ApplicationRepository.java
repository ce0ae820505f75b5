/*
 * Routes admin application-repository requests to a sub-command by the subsubmod parameter. The
 * value editapp goes to EditApp, editversion goes to EditVersion, and anything else, including a
 * missing parameter, goes to the Index listing.
 */
package de.cyranix.web.modules.admin.apprepos;

import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplicationRepository extends ServletCommand {

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        if ("editapp".equals(req.getParameter("subsubmod")))
            executeCommand(new EditApp(), req, resp);
        else if ("editversion".equals(req.getParameter("subsubmod")))
            executeCommand(new EditVersion(), req, resp);
        else
            executeCommand(new Index(), req, resp);
    }

}
