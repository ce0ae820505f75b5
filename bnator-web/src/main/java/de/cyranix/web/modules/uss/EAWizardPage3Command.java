/*
 * Final wizard step: always returns a JSPCommand for /uss/eawizard/3.jsp, ending the command
 * chain.
 */
package de.cyranix.web.modules.uss;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class EAWizardPage3Command extends ServletCommand
{
	EAWizardPage3Command(USSSessionBean ussSessionBean)
	{
	}
	
	
	@Override
	public ServletCommand execute(HttpServletRequest req, HttpServletResponse resp)
	{
		return new JSPCommand("/uss/eawizard/3.jsp");
	}
}
