/*
 * Renders the BES user menu script: it reads the configured top count and whether any client
 * versions exist, puts them on the request as "top" and "clientversions", and forwards to the menu
 * JSP with a JavaScript content type.
 */
package de.cyranix.web.modules.besuser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.ConfigService;
import de.cyranix.services.bes.BESService;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuCommand extends ServletCommand {

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        ServiceRegistry serviceRegistry = getServiceRegistry();
        ConfigService configService = serviceRegistry.getService(ConfigService.class);
        BESService besService = serviceRegistry.getService(BESService.class);

        int top = configService.getIntegerValue(ConfigService.ConfigKey.TOP_COUNT);
        req.setAttribute("top", new Integer(top));

        // Only the length of the client version array is used; the versions themselves are not
        // passed to the JSP.
        boolean clientversions = (besService.getClientVersions()).length > 0;
        req.setAttribute("clientversions", new Boolean(clientversions));

        // Set before forwarding so the rendered script is sent as JavaScript.
        resp.setContentType("text/javascript");
        forwardJSP(req, resp, "/js/besusermenu.jsp");
    }

}
