/*
 * Action that removes several users, given both as names and as numeric ids, and records two
 * option flags for whoever handles it.
 */
package de.cyranix.comm.actions.buac;

import java.util.Collection;

public class DeleteUsersAction extends BESUserAdminClientAction {

	private static final long serialVersionUID = -5283544828401478321L;

	
	private boolean hard;
	private boolean allInformation;
	private Collection<String> users;
	private Collection<Long> userIds;
	
	public DeleteUsersAction(boolean hard, boolean allInformation, Collection<String> users, Collection<Long> userIds) {
		this.hard = hard;
		this.allInformation = allInformation;
		this.users = users;
		this.userIds = userIds;
	}

	public boolean isAllInformation() {
		return allInformation;
	}
	
	public boolean isHard() {
		return hard;
	}
	
	public Collection<String> getUsers() {
		return users;
	}
	public Collection<Long> getUserIds() {
		return userIds;
	}

	@Override
	public String getDesc() {
		StringBuilder sb = new StringBuilder();
		// Only the name collection feeds the description; the id collection is never read here.
		// One name shows as itself, and any other size as, for example, "count: 4".
		if(getUsers().size() == 1)
			sb.append(getUsers().iterator().next());
		else
			sb.append("count: " + getUsers().size());
		
		boolean first = true;
		// Visits the two flags in a fixed order. An opening parenthesis goes before the first flag
		// that is set, and a comma goes before any later one. For example, a single user "u1" with
		// both flags set gives "u1 (hard, all info)". With neither flag set, nothing is appended.
		for(int i = 0; i < 2; i++) {
			String text = null;
			
			if(i == 0 && isHard())
				text = "hard";
			
			if(i == 1 && isAllInformation())
				text = "all info";
			
			if(text != null) {
				if(first)
					sb.append(" (");
				else
					sb.append(", ");
				sb.append(text);
				
				first = false;
			}
		}
		// first is still true only if no flag text was added, so the closing parenthesis appears
		// exactly when an opening one did.
		if(!first)
			sb.append(")");
		
		return sb.toString();
	}
}
