/*
 * First wizard step: shows the password form, and when the form is submitted with a non-empty
 * password, asks the admin client to set that password for the session's user and hands over to
 * step 2.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserAdminClient;
import de.cyranix.utils.Utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class EAWizardPage1Command extends ServletCommand
{
	private USSSessionBean ussSessionBean;
	
	EAWizardPage1Command(USSSessionBean ussSessionBean)
	{
		this.ussSessionBean = ussSessionBean;
	}
	
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp)
	{
		// The "seteapwd" parameter marks a form submission; without it, or with an empty "eapwd",
		// the form page 1.jsp is shown again.
		if(req.getParameter("seteapwd") != null)
		{
			String pwd = req.getParameter("eapwd");
			if(!Utils.isEmpty(pwd))
			{
				BESService besService = getServiceRegistry().getService(BESService.class);
				BESUserAdminClient besUserAdminClient = getServiceRegistry().getService(BESUserAdminClient.class);
				
				try
				{
					BESUserDBBean besUser = besService.getBESUser(ussSessionBean.getBesUserId());
					// The returned action holder is kept in the session so EAWizardPage2Command
					// can later read its response.
					ussSessionBean.addAction(besUserAdminClient.setEAPassword(besUser, pwd));
				}
				catch(ItemNotFoundException e)
				{
					req.setAttribute("error", LanguageService.getString(ussSessionBean.getLanguageType(), "uss.usernotfound"));
					return new JSPCommand("/uss/eawizard/2.jsp");
				}
				
				return new EAWizardPage2Command(ussSessionBean);
			}
		}
		
		
		return new JSPCommand("/uss/eawizard/1.jsp");
	}
}
