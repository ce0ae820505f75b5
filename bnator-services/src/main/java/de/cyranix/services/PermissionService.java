/*
 * Declares permission handling: runAs executes a task under a given user, and checkPermissions
 * checks a permission set. The target-restriction methods limit a Hibernate query's entity, named
 * by targetVariable, to what the permissions allow.
 */
package de.cyranix.services;

import de.cyranix.materials.Permissions;
import de.cyranix.materials.PersistablePermissions;
import de.cyranix.materials.User;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;

public interface PermissionService
{
    public void runAs(User user, Runnable task);

    public void checkPermissions(Permissions permissions);

    public void addTargetRestriction(
            Criteria criteria, PersistablePermissions<?, ?> permissions,
            String targetVariable);

    /**
     * The overloads cover attached Criteria and DetachedCriteria, while getTargetRestriction
     * returns the bare Criterion for combining by hand.
     */
    public void addTargetRestriction(
            DetachedCriteria criteria, PersistablePermissions<?, ?> permissions,
            String targetVariable);

    public Criterion getTargetRestriction(
            PersistablePermissions<?, ?> permissions, String targetVariable);
}
