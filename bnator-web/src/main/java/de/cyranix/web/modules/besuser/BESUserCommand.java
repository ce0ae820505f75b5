/*
 * Handles a request for one BES user by getting the BES and BES user services from the registry
 * and parsing the "id" parameter into an id. It loads that user and picks a sub-command for the
 * extra path, passing the user to it. Any other path is forwarded to the UserDetailServlet
 * dispatcher.
 */
package de.cyranix.web.modules.besuser;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserService;
import de.cyranix.web.modules.ServletCommand;
import de.cyranix.web.modules.messagetracking.MessageTrackingCommand;
import de.drarivel.bnator.web.bnatorrc.BNatorRCCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BESUserCommand extends ServletCommand
{

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp)
            throws Exception
    {
        BESService besService =
            getServiceRegistry().getService(BESService.class);
        
        BESUserService besUserService = getServiceRegistry().getService(BESUserService.class);
        
        String path = getExtraPath();
        // The id is parsed and the user loaded before the path is checked, so every branch, the
        // fallback forward included, does this lookup.
        BESUserDBBean.Id id =
                besUserService.parseId(req.getParameter("id"));
        BESUserDBBean besUser = besService.getBESUser(id);

        // Calling equals on the literal means a null extra path does not throw; null, like any
        // path not matched below, falls through to the forward.
        if("messagetracking".equals(path))
        {
            executeCommand(new MessageTrackingCommand(besUser), req, resp);
        }
        else if("rc".equals(path))
        {
            executeCommand(new BNatorRCCommand(besUser), req, resp);
        }
        else if("phonelog".equals(path))
        {
            executeCommand(new PhoneLogCommand(besUser), req, resp);
        }
        else if("smslog".equals(path))
        {
            executeCommand(new SMSLogCommand(besUser), req, resp);
        }
        else if("pinlog".equals(path))
        {
            executeCommand(new PINLogCommand(besUser), req, resp);
        }
        else if("admin".equals(path))
        {
            executeCommand(new AdminCommand(besUser), req, resp);
        }
        else
        {
            // The original request and response are forwarded by servlet name; the loaded user
            // object is not handed to this servlet.
            getServletContext().getNamedDispatcher("UserDetailServlet").forward(req, resp);
        }
    }

}
