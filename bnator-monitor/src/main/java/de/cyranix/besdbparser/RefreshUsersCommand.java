/*
 * Runs the standalone user check for an explicit list of BES user ids, restricting the query to
 * those ids.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESUserDBBean;

import java.util.ArrayList;
import java.util.List;

public class RefreshUsersCommand extends StandaloneUsersCheckCommand {

	private final List<BESUserDBBean.Id> userIds;
	
	public RefreshUsersCommand(List<BESUserDBBean.Id> userIds) {
		this.userIds = userIds;
	}

	@Override
	public void run() {
		// An empty list would produce 'Id IN ()', so the check is skipped.
		if (userIds.size() == 0) return;
		super.run();
	}

	@Override
	protected String getWhere() {
		StringBuilder where = new StringBuilder();
		// One placeholder per id: three ids give 'Id IN (?, ?, ?)'; getParameters fills them in
		// the same list order.
		for (int i = 0; i < userIds.size(); i++) {
			if (where.length() > 0) where.append(", ");
			where.append("?");
		}
		where.insert(0, "Id IN (");
		where.append(")");
		return where.toString();
	}

	@Override
	protected Object[] getParameters() {
		List<Object> parameters = new ArrayList<Object>();
		for (BESUserDBBean.Id userId : userIds) {
			parameters.add(userId.getItemId());
		}
		return parameters.toArray(new Object[parameters.size()]);
	}

	@Override
	protected List<BESUserDBBean.Id> getExpectedUserIds() {
		return userIds;
	}

}
