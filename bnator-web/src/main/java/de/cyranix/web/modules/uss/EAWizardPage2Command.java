/*
 * Second wizard step: finds the password action stored in the session and moves on to step 3 if
 * its response reports success. Otherwise it shows 2.jsp, with an "error" request attribute when a
 * message can be taken from the response.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.comm.ErrorResponse;
import de.cyranix.comm.Response;
import de.cyranix.comm.actions.buac.BESUserAdminClientResult;
import de.cyranix.comm.actions.buac.SetEAPasswordAction;
import de.cyranix.services.bes.BESUserAdminClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class EAWizardPage2Command extends ServletCommand
{
	private USSSessionBean ussSessionBean;
	
	EAWizardPage2Command(USSSessionBean ussSessionBean)
	{
		this.ussSessionBean = ussSessionBean;
	}
		
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp)
	{
		BESUserAdminClient.ActionHolder actionHolder = null;
		// The loop does not break, so with several SetEAPasswordAction entries the last one in the
		// list wins, which is the most recently added one.
		for(BESUserAdminClient.ActionHolder ah : ussSessionBean.getActions())
		{
			if(!(ah.getAction() instanceof SetEAPasswordAction))
				continue;
			
			actionHolder = ah;
		}
		
		// If no password action exists, or its response is neither of the two types checked below,
		// page 2 is shown without an error.
		if(actionHolder != null)
		{
			Response response = actionHolder.getResponse();
			if(response instanceof BESUserAdminClientResult)
			{
				BESUserAdminClientResult besUserAdminClientResult = (BESUserAdminClientResult)response;
				if(besUserAdminClientResult.isSuccess())
				{
					return new EAWizardPage3Command(ussSessionBean);
				}
				else
				{
					if(besUserAdminClientResult.getMessage() != null)
						req.setAttribute("error", besUserAdminClientResult.getMessage());
					else
						req.setAttribute("error", "Unspecified error");
				}
			}
			else if(response instanceof ErrorResponse)
			{
				ErrorResponse errorResponse = (ErrorResponse)response;
				req.setAttribute("error", errorResponse.getMessage());
			}
		}
		
		return new JSPCommand("/uss/eawizard/2.jsp");
	}
}
