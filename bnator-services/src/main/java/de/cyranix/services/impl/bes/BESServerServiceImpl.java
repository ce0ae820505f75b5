/*
 * Server service for BES servers, built on ServerServiceImpl with BES-specific permission objects.
 * Besides the inherited behaviour, it counts the BES servers with compliance parsing enabled that
 * the caller is allowed to view. That count is found by a row-count query, which PermissionService
 * narrows through the registry the base class holds.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESServerPermissions;
import de.cyranix.services.PermissionService;
import de.cyranix.services.bes.BESServerService;
import de.cyranix.services.impl.ServerServiceImpl;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

class BESServerServiceImpl extends ServerServiceImpl<BESServerDBBean, BESServerDBBean.Id, BESServerPermissions> 
	implements BESServerService 
{


	BESServerServiceImpl(DatabaseService dbService, ServiceRegistry serviceRegistry) 
	{
		super(dbService, BESServerDBBean.class, serviceRegistry);
	}	
	
	@Override
	public BESServerPermissions newPermissions() 
	{
		return new BESServerPermissions();
	}

	public HostStatus getServerStatus(BESServerDBBean server) 
	{
		// TODO: find out how to determine bes servers status
		return HostStatus.GOOD;
	}

	public int getBESWithDataComplianceParsingCount() 
	{

		return new SessionWrapper<Integer>(this) 
		{
			@Override
			protected Integer doWork(Session session) 
			{
				// The alias "bes" is the name handed to addTargetRestriction below; the two
				// strings must stay identical for the view restriction to apply.
				Criteria criteria = session.createCriteria(BESServerDBBean.class, "bes");
				criteria.add(Restrictions.eq("complianceParsingEnabled", true));
				
				BESServerPermissions permissions = new BESServerPermissions();
	            permissions.setView(true);
	            getServiceRegistry().getService(PermissionService.class).
	            	addTargetRestriction(criteria, permissions, "bes");
				
				// Only the number of permitted servers with compliance parsing on is returned; no
				// server rows are loaded.
				criteria.setProjection(Projections.rowCount());
				return (Integer)criteria.uniqueResult();

			}
		}.work();
	}
}
