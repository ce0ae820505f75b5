package de.drarivel.bnator.web.bnatorrc;

import de.cyranix.materials.bes.BESUserDBBean;

/**
 * A remote-control session of the logged-in web user for one BES user's device; the session bean
 * keeps one per BES user (SessionBean.getRemoteControlSessions).
 */
public class RemoteControlSession
{
  private final BESUserDBBean besUser;

  public RemoteControlSession(BESUserDBBean besUser)
  {
    this.besUser = besUser;
  }

  public BESUserDBBean getBesUser()
  {
    return besUser;
  }
}
