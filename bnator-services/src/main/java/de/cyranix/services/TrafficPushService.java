/*
 * Declares per-user traffic push for BES users. doPushForUser runs the push and can fail in the
 * MDS, host, config or BES services, getTrafficInfoHtml renders the traffic info as HTML, and
 * setPushEnabled toggles the push per user.
 */
package de.cyranix.services;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.MDSServiceException;
import de.cyranix.services.host.HostServiceException;

import java.util.Date;

public interface TrafficPushService
{
	public void doPushForUser(BESUserDBBean user)
			throws MDSServiceException, ItemNotFoundException,
			HostServiceException, ConfigServiceException, BESServiceException;

	String getTrafficInfoHtml(BESUserDBBean user) throws BESServiceException, ConfigServiceException;

	public Date getExpireTime();

	public void setPushEnabled(BESUserDBBean user, boolean enabled);
}
