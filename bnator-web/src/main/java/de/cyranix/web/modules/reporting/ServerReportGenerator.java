/*
 * Base for locale-aware, page-numbered report generators that narrows server lists to those a user
 * may view. With a userId, each server is checked through the UserService and dropped unless its
 * rights allow viewing. Without one, every server passes and the service is never called. Both
 * filters keep the input order and return an unmodifiable list.
 */
package de.cyranix.web.modules.reporting;

import de.cyranix.db.materials.BESServerUserRightsDBBean;
import de.cyranix.db.materials.BESSqlServerUserRightsDBBean;
import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.UserService;
import de.cyranix.services.UserServiceException;
import de.cyranix.web.export.PageNumberedReportGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class ServerReportGenerator extends PageNumberedReportGenerator
{

	private Long userId;
	private UserService userService;

	/**
	 * Leaves userId and userService null, which makes both filters pass every server through.
	 */
	public ServerReportGenerator(Locale locale)
	{
		super(locale);
	}

	public ServerReportGenerator(Locale locale, Long userId, UserService userService) {
		super(locale);
		this.userId = userId;
		this.userService = userService;
	}

	protected List<BESServerDBBean> filterAllowedBESServers(BESServerDBBean[] besServers) throws UserServiceException
	{
		List<BESServerDBBean> besServersAllowed = new ArrayList<BESServerDBBean>();

		for (BESServerDBBean besServer : besServers)
		{
			BESServerUserRightsDBBean rights;
			// BES rights are looked up by the pair of BES id and SQL server id. A
			// UserServiceException aborts the whole filter rather than skipping one server.
			if(userId != null && !(rights = userService.getBESServerUserRights(userId, besServer.getBesId(), besServer.getBesSqlServerId())).isAllowView())
			{
				continue;
			}
			besServersAllowed.add(besServer);
		}
		return Collections.unmodifiableList(besServersAllowed);
	}

	protected List<BESSqlServerDBBean> filterAllowedSQLServers(BESSqlServerDBBean[] sqlServers) throws UserServiceException {
		List<BESSqlServerDBBean> sqlServersAllowed = new ArrayList<BESSqlServerDBBean>();

		for(BESSqlServerDBBean sqlServer : sqlServers) {
			BESSqlServerUserRightsDBBean rights;
			// SQL server rights are looked up by the server id alone.
			if(userId != null && !(rights = userService.getSQLServerUserRights(userId, sqlServer.getId())).isAllowView()) {
				continue;
			}
			sqlServersAllowed.add(sqlServer);
		}
		return Collections.unmodifiableList(sqlServersAllowed);
	}
}
