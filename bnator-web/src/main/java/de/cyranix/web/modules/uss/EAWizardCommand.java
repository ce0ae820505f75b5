/*
 * Picks the enterprise activation wizard step from the extra path and returns that step's command
 * to run next, passing the shared session bean along. Paths "1", "2" and "3" map to their pages;
 * any other value, null included, falls back to page 1.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.bnator.web.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class EAWizardCommand extends ServletCommand
{
	private USSSessionBean ussSessionBean;
	
	EAWizardCommand(USSSessionBean ussSessionBean)
	{
		this.ussSessionBean = ussSessionBean;
	}
	
	
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp)
	{
		String extraPath = getPath();
		ServletCommand ret = null;
		
		if("1".equals(extraPath))
			ret = new EAWizardPage1Command(ussSessionBean);
		else if("2".equals(extraPath))
			ret = new EAWizardPage2Command(ussSessionBean);
		else if("3".equals(extraPath))
			ret = new EAWizardPage3Command(ussSessionBean);
		else
			ret = new EAWizardPage1Command(ussSessionBean);
		
		return ret;
	}

}
