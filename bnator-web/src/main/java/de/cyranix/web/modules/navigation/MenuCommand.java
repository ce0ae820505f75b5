/*
 * Builds the menu for the current session. The account entry is shown exactly when the session
 * allows changing the password. The bean is put on the request, and the returned JSPCommand
 * renders /menu.jsp.
 */
package de.cyranix.web.modules.navigation;

import com.drarivel.bnator.web.JSPCommand;
import com.drarivel.bnator.web.ServletCommand;

import de.cyranix.web.beans.SessionBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuCommand extends ServletCommand {

	private static final long serialVersionUID = 3257572823324504627L;

	@Override
	public ServletCommand execute(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		SessionBean session = getSessionBean(req);
		
		MenuBean menuBean = new MenuBean();
		menuBean.setShowAccount(session.isChangePasswordAllowed());
		
		req.setAttribute("menuBean", menuBean);
		
		return new JSPCommand("/menu.jsp");
	}
}
