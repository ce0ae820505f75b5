/*
 * Checks the BES rights before anything else and keeps one remote-control session per BES user id
 * in the web session's map.
 */
package de.drarivel.bnator.web.bnatorrc;

import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.LanguageService;
import de.cyranix.services.UserService;
import de.cyranix.web.beans.AccessDeniedBean;
import de.cyranix.web.beans.SessionBean;
import de.cyranix.web.modules.ServletCommand;
import de.drarivel.bnatorrc.shared.services.BBSessionService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote-control page of one BES user's device (/BNator/besuser/rc?id=): opens the web user's
 * remote-control session for that device, or takes up the one already open, and tells whether the
 * remote-control application holds a session for the device's PIN. Administrators and users who
 * may administrate the user's BES only.
 */
public class BNatorRCCommand extends ServletCommand
{
  private final BESUserDBBean besUser;

  public BNatorRCCommand(BESUserDBBean besUser)
  {
    this.besUser = besUser;
  }

  @Override
  protected void execute(HttpServletRequest req, HttpServletResponse resp) throws Exception
  {
    SessionBean sessionBean = getSessionBean(req);
    UserService userService = getServiceRegistry().getService(UserService.class);
    BESServerUserRightsDBBean besRights = userService.getBESServerUserRights(sessionBean.getUserId(),
        besUser.getBESServer().getId().getId(), besUser.getId().getBesSqlServerId());
    // Unlike the admin page's check, first-level status plays no part here. On denial the request
    // is forwarded and the method returns, so no session is created and nothing is logged.
    if (!sessionBean.isAdmin() && !besRights.isAllowAdmin())
    {
      AccessDeniedBean accessDeniedBean = new AccessDeniedBean();
      accessDeniedBean.setMessage(LanguageService.getString(sessionBean.getLanguageType(), "accessdenied.user"));
      req.setAttribute("accessDeniedBean", accessDeniedBean);
      getServletContext().getRequestDispatcher("/accessdenied.jsp").forward(req, resp);
      return;
    }

    Map<BESUserDBBean.Id, RemoteControlSession> sessions = sessionBean.getRemoteControlSessions();
    // The first visit creates the session and stores it under the user id; later requests in the
    // same web session reuse that object.
    RemoteControlSession session = sessions.get(besUser.getId());
    if (session == null)
    {
      session = new RemoteControlSession(besUser);
      sessions.put(besUser.getId(), session);
    }

    BBSessionService bbSessionService = getServiceRegistry().getService(BBSessionService.class);
    req.setAttribute("remoteControlSession", session);
    // The device flag comes from the PIN lookup alone and does not depend on whether the web
    // session was just created.
    req.setAttribute("deviceSession", bbSessionService.containsSessionForPIN(besUser.getPin()));
    logUserAction(req, "view remote control (BESUser: " + besUser.getDisplayName() + ")");
    forwardJSP(req, resp, "/bnatorrc/remotecontrol.jsp");
  }
}
