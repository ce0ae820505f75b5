package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.materials.Permissions;
import de.cyranix.materials.PersistablePermissions;
import de.cyranix.materials.User;
import de.cyranix.materials.UserGroup;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.materials.bes.BESUserPermissions;
import de.cyranix.materials.mail.MailServerPermissions;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESUserFilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

/**
 * Checks and filters access by the permissions of the user groups of the user set through runAs on
 * the current thread.
 */
class PermissionServiceImpl extends BaseServiceImpl implements PermissionService {
    private final Log logger = LogFactory.getLog(PermissionServiceImpl.class);
    
    /**
     * Per-thread state for one runAs call: the user, whether that user is an admin, and a cache of
     * granted permission names.
     */
    private class ContextData {
    	private User user;
    	private boolean admin;
    	/**
    	 * Cache key is the permissions class name plus ":" and a suffix, e.g.
    	 * "...BESServerPermissions:42" for target id 42; the value is the set of permission names
    	 * granted by any of the user's groups.
    	 */
    	private Map<String, Set<String>> cache = new HashMap<String, Set<String>>();
    
    	public ContextData(final User user) {
    		this.user = user;
    	}

    	public User getUser() {
    		return this.user;
    	}

    	public void setAdmin(boolean admin) {
			this.admin = admin;
		}
    	
    	public boolean isAdmin() {
    		return admin;
    	}
    	
    	public Map<String, Set<String>> getCache() {
    		return cache;
    	}
    }
    
    /**
     * Thread-local so concurrent runAs calls for different users do not see each other's context
     * or cache.
     */
    private ThreadLocal<ContextData> contextData = new ThreadLocal<ContextData>();

    /**
     * Constructor
     * 
     * @param databaseService the databaseService that will be used
     */
    PermissionServiceImpl(final DatabaseService databaseService) {
        super(databaseService);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.PermissionService#runAs(de.cyranix.materials.User,
     *      java.lang.Runnable)
     */
    public void runAs(final User user, final Runnable runnable) {
        // The previous context is restored in finally (or removed if there was none) so a pooled
        // thread never keeps the user after the runnable ends or throws.
        final ContextData previous = this.contextData.get();
        try {
        	ContextData data = new ContextData(user);
			// The admin flag is computed once here; later changes to the user's type do not affect
			// this run.
			data.setAdmin(user.getType() == User.Type.ADMIN);
            this.contextData.set(data);
            runnable.run();
        } finally {
            if (previous != null) {
                this.contextData.set(previous);
            } else {
                this.contextData.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Set<UserGroup> getUserGroups(final ContextData data) {
        assert data != null;
        User user = data.getUser();
        Set<UserGroup> userGroups = user.getUserGroups();
        assert userGroups != null;
        return userGroups;
    }

    private void checkPermissions(final Permissions permissions,
            final String suffix, final Criterion... restrictions) {
    	ContextData data = contextData.get();
        // Outside runAs there is no user context and every check passes.
        if (data == null) {
            return;
        }
        if (data.isAdmin()) {
        	return;
        }
        logger.debug("checking permissions " + permissions);
        String identifier = permissions.getClass().getName() + ":" + suffix;
        Set<String> perms = data.getCache().get(identifier);
        if (perms == null) {
            final Set<UserGroup> userGroups = getUserGroups(data);
            // A user with no groups gets an empty granted set, so any requested permission is
            // denied without a database query.
            if (userGroups.size() != 0) {
	            perms = new SessionWrapper<Set<String>>(this) {
	                @Override
	                protected Set<String> doWork(final Session session) {
	                    Set<String> result = new HashSet<String>();
	                    // Flushing is turned off while querying so pending unsaved changes are not
	                    // written as a side effect of the check; the previous mode is restored
	                    // afterwards.
	                    FlushMode flushMode = session.getFlushMode();
	                    session.setFlushMode(FlushMode.MANUAL);
	                    Criteria criteria = session.createCriteria(permissions.getClass());
	                    criteria.add(Restrictions.in("userGroup", userGroups));
	                    for (Criterion criterion : restrictions) {
	                    	criteria.add(criterion);
	                    }
	                    for (Permissions groupPermissions : (List<Permissions>) criteria.list()) {
	                        for (String permission : groupPermissions.getPermissions()) {
	                            // Only permissions actually set on a group's record are collected;
	                            // the union over all groups and matching targets forms the granted
	                            // set.
	                            if (groupPermissions.hasPermission(permission)) {
	                                result.add(permission);
	                            }
	                        }
	                    }
	                    session.setFlushMode(flushMode);
	                    return result;
	                }
	            }.work();
            } else {
            	perms = new HashSet<String>();
            }
            // Results are cached for the rest of the runAs call, so permission changes made
            // meanwhile are not seen.
            data.getCache().put(identifier, perms);
        }
        // Every permission set on the request must be in the granted set; one missing permission
        // throws SecurityException.
        for (String permission : permissions.getPermissions()) {
            if (permissions.hasPermission(permission)) {
                if (!perms.contains(permission)) {
                    throw new SecurityException(
                            "Access denied (permission "
                                    + permissions.toString()
                                    + " not granted)");
                }
            }
        }
    }

    /**
     * Copies all the set permissions from one permission object to another
     * 
     * @param source the source of the permissions
     * @param destination the destination for the permissions
     */
    private void copyPermissions(final Permissions source, final Permissions destination) {
        // Every permission name is copied with its value, so permissions unset in the source are
        // cleared in the destination too.
        for (String permission : source.getPermissions()) {
            destination.setPermission(permission, source.hasPermission(permission));
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.PermissionService#checkPermissions(de.cyranix.materials.Permissions)
     */
    public void checkPermissions(final Permissions permissions) {
        // The admin and no-context shortcuts are repeated here because this branch builds derived
        // checks instead of calling the private overload directly.
        if (permissions instanceof BESUserPermissions) {
        	ContextData data = contextData.get();
            if (data == null) {
                return;
            }
            if (data.isAdmin()) {
            	return;
            }
            // special handling for BESUserPermissions, the permissions for the user
            // have to be checked on the BES-Server and on the mailserver
            BESUserPermissions p = (BESUserPermissions) permissions;
            // check if we have appropriate permisions on the BES-Server
            BESServerPermissions besPermissions = new BESServerPermissions();
            copyPermissions(p, besPermissions);
            besPermissions.setTarget(p.getTarget().getBESServer());
            // A BES user needs the same permissions on the user's BES server, and also on the mail
            // server if the user has one.
            checkPermissions(besPermissions);
            if (p.getTarget().getMailServer() != null) {
            	// if the user has a mail account: check permissions on mail-server also
	            MailServerPermissions mailServerPermissions = new MailServerPermissions();
	            copyPermissions(p, mailServerPermissions);
	            mailServerPermissions.setTarget(p.getTarget().getMailServer());
	            checkPermissions(mailServerPermissions);
            }
        } else if (permissions instanceof PersistablePermissions) {
            PersistablePermissions<?,?> p = (PersistablePermissions<?,?>) permissions;
            // The target id becomes the cache suffix, so grants are cached per target object.
            checkPermissions(permissions, p.getTarget().getId().toString(),
                    Restrictions.eq("target", p.getTarget()));
        } else {
            checkPermissions(permissions, "");
        }
    }
    
    /**
     * Gets a criterion to fast filter the objects via sql
     * 
     * @param permissions the permissions to use to filter for
     * @param alias the alias to use for the name of the target entity
     * @return the criterion that finds all target that match the target to find (or <code>null</code> if there is no need for a restriction)
     */
    @SuppressWarnings("unchecked")
    public Criterion getTargetRestriction(final PersistablePermissions<?,?> permissions,
			final String alias) {
        final ContextData data = contextData.get();
        if (data == null) {
        	// if the data is not set: no restrictions
            return null;
        }
        if (data.isAdmin()) {
        	// admin sees always all
        	return null;
        }
        Set<UserGroup> userGroups = getUserGroups(data);
        // Returns a condition that never matches, so a user without groups sees no rows.
        if (userGroups == null || userGroups.size() == 0) {
        	// if user is not member of any user group: he can't see anything
            return Restrictions.sqlRestriction("0 = 1");
        }
		if (permissions instanceof BESUserPermissions) {
            // special handling for BESUserPermissions, the permissions for the user
            // have to be checked on the BES-Server and on the mailserver
			Conjunction serverRestriction = Restrictions.conjunction();
			Criterion besRestriction;
			
			// add restriction for BESServer
			BESServerPermissions besPermissions = new BESServerPermissions();
			for (String permission : permissions.getPermissions()) {
				besPermissions.setPermission(permission, permissions.hasPermission(permission));
			}
			// The alias suffix "_bes" must match the alias created by addTargetRestriction for the
			// BES server.
			besRestriction = getTargetRestriction(besPermissions, alias + "_bes");
			serverRestriction.add(besRestriction);
			
			// add restriction for users that are VIPs
			// (the user has to have the VIP permission on the BESServer)
	        besPermissions = new BESServerPermissions();
	        for (String permission : permissions.getPermissions()) {
	            besPermissions.setPermission(permission, permissions.hasPermission(permission));
	        }
	        // VIP users are shown only when the viewer also holds viewVIP on the BES server;
	        // non-VIP users pass this part without it.
	        besPermissions.setViewVIP(true);
	        besRestriction = getTargetRestriction(besPermissions, alias + "_bes");
	        Disjunction disjunction = Restrictions.disjunction();
	        disjunction.add(Restrictions.eq(alias + "." + BESUserFilter.Field.VIP.getProperty(), false));
	        disjunction.add(besRestriction);
	        serverRestriction.add(disjunction);

	        // add restriction for mailserver
			MailServerPermissions mailServerPermissions = new MailServerPermissions();
            for (String permission : permissions.getPermissions()) {
            	mailServerPermissions.setPermission(permission, permissions.hasPermission(permission));
            }
            // The mail server condition is always added; a BES user whose mail server alias finds
            // no row may not match it.
            Criterion mailServerRestriction = getTargetRestriction(mailServerPermissions, alias + "_mailServer");
            serverRestriction.add(mailServerRestriction);

            return serverRestriction;
		} else {
	        // Own alias: without one Hibernate 3.3 names the subquery's root "this_" like an outer root.
	        DetachedCriteria criteria = DetachedCriteria.forClass(permissions.getClass(), "permissions");
	        criteria.add(Restrictions.in("userGroup", userGroups));
	        // The subquery is correlated to the outer entity through alias.id, so each target row
	        // is tested separately.
	        criteria.add(Restrictions.eqProperty("target.id", alias + ".id"));
	        for (String permission: permissions.getPermissions()) {
	            if (permissions.hasPermission(permission)) {
	        		// Only permissions set on the request are required to be true; unset
	        		// permissions are not checked.
	        		criteria.add(Restrictions.eq(permission, true));
	            }
	        }
	        criteria.setProjection(Projections.rowCount());
	        // A target passes when at least one of the user's groups holds all required
	        // permissions on it.
	        return Subqueries.ne(0, criteria);
		}
	}

	/**
	 * adds restrictions to a given criteria for the target
	 * 
	 * @param targetCriteria the criteria to add the restrictions to
	 * @param permissions the permissions to use to filter for
	 * @param alias the alias to use for the name of the target entity
	 */
	public void addTargetRestriction(Criteria targetCriteria,
			final PersistablePermissions<?,?> permissions, final String alias) {
		// dirty hack for the BESServer because these are referenced directly in the criteria
		if (permissions instanceof BESUserPermissions) {
			// These aliases must exist before the restriction is built, since it refers to
			// alias_bes and alias_mailServer.
			targetCriteria.createAlias(alias + ".BESServer", alias + "_bes");
			targetCriteria.createAlias(alias + ".mailServer", alias + "_mailServer");
		}
		// A null criterion means no filtering is needed, for admins or outside runAs.
		Criterion criterion = getTargetRestriction(permissions, alias);
		if (criterion != null) {
			targetCriteria.add(criterion);
		}
	}
	
	/**
	 * adds restrictions to a given criteria for the target
	 * 
	 * @param targetCriteria the criteria to add the restrictions to
	 * @param permissions the permissions to use to filter for
	 * @param alias the alias to use for the name of the target entity
	 */
	public void addTargetRestriction(DetachedCriteria targetCriteria,
			final PersistablePermissions<?,?> permissions, final String alias) {
		// dirty hack for the BESServer because these are referenced directly in the criteria
		if (permissions instanceof BESUserPermissions) {
			// These aliases must exist before the restriction is built, since it refers to
			// alias_bes and alias_mailServer.
			targetCriteria.createAlias(alias + ".BESServer", alias + "_bes");
			targetCriteria.createAlias(alias + ".mailServer", alias + "_mailServer");
		}
		Criterion criterion = getTargetRestriction(permissions, alias);
		if (criterion != null) {
			targetCriteria.add(criterion);
		}
	}
}
