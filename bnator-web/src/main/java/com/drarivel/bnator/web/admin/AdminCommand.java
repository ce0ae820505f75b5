/*
 * Routes admin requests to a command chosen by the next path segment: non-admin sessions throw a
 * SecurityException, "ldap" opens the LDAP page and "maintenance" opens the maintenance schedule
 * page of the host whose id comes from a further `getPath()` call.
 */
package com.drarivel.bnator.web.admin;

import com.drarivel.bnator.web.RedirectCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.admin.hosts.MaintenanceScheduleCommand;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminCommand extends ServletCommand {

	@Override
	public ServletCommand execute(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		SessionBean sessionBean = getSessionBean(req);
		if (!sessionBean.isAdmin()) {
			throw new SecurityException("access denied");
		}
		String path = getPath();
		if ("ldap".equals(path)) {
			return new LDAPCommand();
		} else if ("maintenance".equals(path)) {
			HostService hostService = getServiceRegistry().getService(HostService.class);
			try {
				// An id that is not a number or belongs to no host redirects to the admin page
				// instead of failing.
				return new MaintenanceScheduleCommand(hostService.getHost(Long.valueOf(Long.parseLong(getPath()))));
			} catch (ItemNotFoundException e) {
				return new RedirectCommand("/BNator?mod=admin");
			} catch (NumberFormatException e) {
				return new RedirectCommand("/BNator?mod=admin");
			}
		} else {
			return new RedirectCommand("/BNator?mod=admin");
		}
	}

}
