package de.cyranix.web.modules.admin;

import de.cyranix.materials.UserGroup;

/**
 * Backs the groups page: the user groups, sorted by name.
 */
public class AdminGroupsBean
{
	private UserGroup[] groups;

	public UserGroup[] getGroups()
	{
		return groups;
	}

	public void setGroups( UserGroup[] groups )
	{
		this.groups = groups;
	}
}
