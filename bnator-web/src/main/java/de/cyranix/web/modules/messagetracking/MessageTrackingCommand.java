/*
 * Serves the message tracking view for the user given at construction. execute first loads the
 * caller's rights on that user's server. isAllowed then decides access from the session and those
 * rights. A denied request is forwarded to the access denied page. An allowed one has the user's
 * tracking entries loaded into a MessageTrackingBean and is forwarded to the tracking page. The
 * rights are fetched before the check, so they are loaded even for admins, who need none.
 */
package de.cyranix.web.modules.messagetracking;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ConfigServiceException;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.web.beans.AccessDeniedBean;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MessageTrackingCommand extends ServletCommand {
	private BESUserDBBean userBean;

	/**
	 * Fixes whose entries are shown; execute dereferences its server and id, so a null user ends
	 * in a NullPointerException.
	 */
	public MessageTrackingCommand(BESUserDBBean userBean) {
		this.userBean = userBean;
	}

	@Override
	protected void execute(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		SessionBean sessionBean = getSessionBean(req);
		MessageTrackingBean messageFlowBean = new MessageTrackingBean();

		ServiceRegistry serviceRegistry = getServiceRegistry();
		MessageTrackingService messageTrackingService =
			serviceRegistry.getService(
					MessageTrackingService.class);
		UserService userService = serviceRegistry.getService(
				UserService.class);

		// Rights are looked up per session user, server id and SQL server id of the tracked user,
		// so one caller can hold different rights on different servers.
		BESServerUserRightsDBBean besRights =
			userService.getBESServerUserRights(
				sessionBean.getUserId(),
				userBean.getBESServer().getId().getId(),
				userBean.getId().getBesSqlServerId());
		if (!this.isAllowed(req,besRights)) {
			AccessDeniedBean accessDeniedBean = new AccessDeniedBean();
			accessDeniedBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "accessdenied.user"));
			req.setAttribute("accessDeniedBean", accessDeniedBean);
			getServletContext().getRequestDispatcher("/accessdenied.jsp").forward(req, resp);
			// Returning right after the forward keeps a denied request from loading tracking data
			// or logging a view.
			return;
		}


		messageFlowBean.setBesUser(userBean);

		messageFlowBean.setMessageFlowBeans(messageTrackingService.getMessageTrackingDBBeansForUser(userBean.getId().getBesSqlServerId(),
				userBean.getId().getItemId()));
		logUserAction(req, "view message tracking (BESUser: "+userBean+")");
		req.setAttribute("messageFlowBean", messageFlowBean);
		forwardJSP(req,resp,"/messagetracking.jsp");
	}

	/**
	 * Prüfung ob die Berechtigung vorhanden ist
	 * @throws ConfigServiceException
	 */
	private boolean isAllowed(HttpServletRequest req,BESServerUserRightsDBBean besRights) throws ConfigServiceException {
		SessionBean sessionBean = getSessionBean(req);
		if (sessionBean.isAdmin()) {
			return true;
		}
		if (besRights.isAllowView()) {
			return true;
		}

		// A first level user passes only when both config flags, viewing user details and message
		// tracking, are true; if either is false the check falls through to denial.
		if (sessionBean.isFirstlevel()) {
			ConfigService configService = getServiceRegistry().getService(ConfigService.class);
			if (configService.getBooleanValue(ConfigService.ConfigKey.FIRST_LEVEL_VIEW_USER_DETAIL_ALLOWED)) {
				if (configService.getBooleanValue(ConfigService.ConfigKey.FIRST_LEVEL_MESSAGE_TRACKING_ALLOWED)) {
					return true;
				}
			}
		}
		return false;
	}
}
