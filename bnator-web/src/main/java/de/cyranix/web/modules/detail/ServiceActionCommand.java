/*
 * Runs a requested start, stop or restart of a named service on one host through the BES
 * user-admin client. It logs the action and sets the stored service state to UNKNOWN. The three
 * type checks are separate ifs, but a single `type` value matches at most one of them. A request
 * without a `service` parameter does nothing. A service missing from the host store is ignored
 * after the client call.
 */
package de.cyranix.web.modules.detail;

import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.services.host.HostService;
import de.cyranix.web.modules.ServletCommand;
import de.drarivel.bnator.materials.host.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceActionCommand extends ServletCommand {

    /**
     * Host the action targets, fixed when the command is created.
     */
    private Long hostId;

    public ServiceActionCommand(Long hostId) {
        this.hostId = hostId;
    }

    @Override
    protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        HostService hostService = getServiceRegistry().getService(HostService.class);
        BESUserAdminClient besUserAdminClient = getServiceRegistry().getService(BESUserAdminClient.class);

        if ("restart".equals(req.getParameter("type"))) {
            String serviceName = req.getParameter("service");
            if (serviceName != null) {
                // Same naming rule as start and stop: BBAttachServer is passed through unchanged.
                if(!"BBAttachServer".equals(serviceName)){
                    // replaceAll swaps every occurrence, so "BBController" becomes
                    // "BlackBerryController"; the name is changed before both the client call and
                    // the store lookup.
                    serviceName = serviceName.replaceAll("BB", "BlackBerry");
                }
                besUserAdminClient.restartService(hostId, serviceName);
                logUserAction(req, "added restart service action to AdminClient on Host " + hostId + "(service: " + serviceName + ")");
                // The stored state is reset to UNKNOWN after the action is queued; a service the
                // store does not know is skipped silently.
                try {
                    Service serviceDBBean = hostService.getService(hostId, serviceName);
                    serviceDBBean.setState("UNKNOWN");
                    hostService.updateService(serviceDBBean);
                } catch (ItemNotFoundException e) {
                    //ignore this
                }
            }
        }

        // Same steps as restart, but queues a start.
        if("start".equals(req.getParameter("type"))){
            String serviceName = req.getParameter("service");
            if(serviceName != null){
                if(!"BBAttachServer".equals(serviceName)){
                    serviceName = serviceName.replaceAll("BB", "BlackBerry");
                }
                besUserAdminClient.startService(hostId, serviceName);
                logUserAction(req, "added start service action to AdminClient on Host " + hostId + "(service: " + serviceName + ")");
                try {
                    Service serviceDBBean = hostService.getService(hostId, serviceName);
                    serviceDBBean.setState("UNKNOWN");
                    hostService.updateService(serviceDBBean);
                } catch (ItemNotFoundException e) {
                    //ignore this
                }
            }
        }
        // Same steps again, queuing a stop.
        if("stop".equals(req.getParameter("type"))){
            String serviceName = req.getParameter("service");
            if(serviceName != null){
                if(!"BBAttachServer".equals(serviceName)){
                    serviceName = serviceName.replaceAll("BB", "BlackBerry");
                }
                besUserAdminClient.stopService(hostId, serviceName);
                logUserAction(req, "added stop service action to AdminClient on Host " + hostId + "(service: " + serviceName + ")");
                try {
                    Service serviceDBBean = hostService.getService(hostId, serviceName);
                    serviceDBBean.setState("UNKNOWN");
                    hostService.updateService(serviceDBBean);
                } catch (ItemNotFoundException e) {
                    //ignore this
                }
            }
        }
    }

}
