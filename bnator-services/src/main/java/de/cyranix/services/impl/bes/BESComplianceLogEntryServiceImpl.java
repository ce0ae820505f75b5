/*
 * Reads BES compliance log entries that are marked as violations and not yet checked, either
 * across all users the caller may view or for one given user. Each public method opens a session
 * through SessionWrapper and builds its criteria with one of the two private getViolationsCriteria
 * overloads. It then either lists the rows or adds a row-count projection. The registry supplies
 * the PermissionService that limits the unfiltered queries.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESComplianceLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.BESUserPermissions;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESComplianceLogEntryService;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

class BESComplianceLogEntryServiceImpl extends ObjectServiceImpl<BESComplianceLogEntry, Long> implements 
		BESComplianceLogEntryService 
{

	/**
	 * Used only to reach the PermissionService for the permission filter.
	 */
	private ServiceRegistry	serviceRegistry;

	public BESComplianceLogEntryServiceImpl(DatabaseService databaseService, ServiceRegistry serviceRegistry) 
	{
		super(databaseService, BESComplianceLogEntry.class);
		this.serviceRegistry = serviceRegistry;
	}

	/**
	 * Joins each entry's BESUser under the alias "user" and lets PermissionService restrict that
	 * alias to users the caller may view. The alias string must match the one passed to
	 * addTargetRestriction, or the restriction would not apply to the join.
	 */
	private Criteria getViolationsCriteria(Session session) 
	{
		Criteria criteria = session.createCriteria(BESComplianceLogEntry.class);
		Criteria userCriteria = criteria.createAlias("BESUser", "user");

		BESUserPermissions besUserPermissions = new BESUserPermissions();
		besUserPermissions.setView(true);
		serviceRegistry.getService(PermissionService.class).addTargetRestriction(userCriteria, besUserPermissions, "user");

		criteria.add(Restrictions.eq("violation", true));
		criteria.add(Restrictions.eq("checked", false));

		return criteria;
	}

	public List<BESComplianceLogEntry> getViolations() 
	{
		@SuppressWarnings("unchecked")
		List<BESComplianceLogEntry> violations = new SessionWrapper<List<BESComplianceLogEntry>>(this) 
		{
			@Override
			protected List<BESComplianceLogEntry> doWork(Session session) 
			{
				Criteria criteria = getViolationsCriteria(session);
				return criteria.list();
			}
		}.work();

		return violations;
	}

	public int getViolationCount() 
	{
		return new SessionWrapper<Integer>(this) 
		{
			@Override
			protected Integer doWork(Session session) 
			{
				Criteria criteria = getViolationsCriteria(session);

				// The count reuses the same criteria, permission filter included, so it agrees
				// with the size of getViolations().
				criteria.setProjection(Projections.rowCount());
				return (Integer) criteria.uniqueResult();
			}
		}.work();
	}

	/**
	 * Unlike the overload above, this one adds no permission restriction; it filters only on the
	 * violation flag, the checked flag and the given user.
	 */
	private Criteria getViolationsCriteria(Session session, BESUserDBBean besUser) 
	{
		Criteria criteria = session.createCriteria(BESComplianceLogEntry.class);
		criteria.add(Restrictions.eq("violation", true));
		criteria.add(Restrictions.eq("checked", false));
		criteria.add(Restrictions.eq("BESUser", besUser));
		return criteria;
	}

	public List<BESComplianceLogEntry> getViolations(final BESUserDBBean besUser) 
	{
		@SuppressWarnings("unchecked")
		List<BESComplianceLogEntry> violations = new SessionWrapper<List<BESComplianceLogEntry>>(this) 
		{
			@Override
			protected List<BESComplianceLogEntry> doWork(Session session) 
			{
				Criteria criteria = getViolationsCriteria(session, besUser);
				return criteria.list();
			}
		}.work();

		return violations;
	}

	public int getViolationCount(final BESUserDBBean besUser) 
	{
		return new SessionWrapper<Integer>(this) 
		{
			@Override
			protected Integer doWork(Session session) 
			{
				Criteria criteria = getViolationsCriteria(session, besUser);
				// Same per-user filter as getViolations(besUser), so the count matches that list's
				// size.
				criteria.setProjection(Projections.rowCount());
				return (Integer) criteria.uniqueResult();
			}
		}.work();
	}
}
