/*
 * Narrows a standalone users check to rows whose Id is greater than the highest BES user id
 * already stored for the server. This way only newly added users are read, and no users are
 * expected in advance.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.bes.BESService;

import java.util.Collections;
import java.util.List;

public class AddUsersCommand extends StandaloneUsersCheckCommand
{
	@Override
	protected String getWhere() {
		return "Id > ?";
	}
	
	@Override
	protected Object[] getParameters() {
		BESService besService = getServiceRegistry().getService(BESService.class);
		long userId = besService.getLastBESUserId(getBesSqlServer());
		// For example, if the last stored id is 120, the query condition becomes Id > 120.
		return new Object[] { userId };
	}
	
	@Override
	protected List<BESUserDBBean.Id> getExpectedUserIds() {
		return Collections.emptyList();
	}
	
}
