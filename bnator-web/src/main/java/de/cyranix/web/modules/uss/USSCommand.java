/*
 * Dispatches requests in the /uss area. "settings" is served without a session check; every other
 * path needs a USSSessionBean with a user id in the HTTP session, or it redirects to /BNator.
 * "eawizard" starts the wizard, and any other path redirects to /uss.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.bnator.web.RedirectCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.web.modules.main.SettingsCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class USSCommand extends ServletCommand
{
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp)
	{
		String extraPath = getPath();
		
		if("settings".equals(extraPath))
		{
			return new SettingsCommand("/uss");
		}
		
		USSSessionBean ussSessionBean = (USSSessionBean)req.getSession().getAttribute("ussSessionBean");
		
		if(ussSessionBean == null)
			return new RedirectCommand("/BNator");

		if(ussSessionBean.getBesUserId() == null)
			return new RedirectCommand("/BNator");

		if("eawizard".equals(extraPath))
			return new EAWizardCommand(ussSessionBean);
		
		return new RedirectCommand("/uss");
	}
}
