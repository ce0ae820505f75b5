/*
 * Manages BES groups, which are keyed by a composite id of an item id and its BES SQL server. Add,
 * update and list calls delegate to ObjectServiceImpl. Lookups by id first resolve the server
 * through the registry's BESService and then build a BESGroup.Id from both parts. Deleting a group
 * first clears the group reference on every user pointing to it, within the same session, and only
 * then removes the group.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.BESGroupServiceException;
import de.cyranix.services.bes.BESService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

class BESGroupServiceImpl extends ObjectServiceImpl<BESGroup, BESGroup.Id> implements BESGroupService 
{
	private ServiceRegistry serviceRegistry;

	public BESGroupServiceImpl(DatabaseService dbService, ServiceRegistry serviceRegistry) 
	{
		super(dbService, BESGroup.class);
		this.serviceRegistry = serviceRegistry;
	}

	/**
	 * Overrides the inherited delete so that no user is left referencing the removed group;
	 * callers of deleteObject and deleteBESGroup both go through it.
	 */
	@Override
	public void deleteObject(final BESGroup group) 
	{
		new SessionWrapper<Void>(this) 
		{
			@Override
			protected Void doWork(Session session) 
			{
				Criteria criteria = session.createCriteria(BESUserDBBean.class);
				criteria.add(Restrictions.eq("BESGroup", group));
				@SuppressWarnings("unchecked")
				List<BESUserDBBean> users = criteria.list();
				for (BESUserDBBean user : users) 
				{
					user.setBESGroup(null);
				}

				// The qualified super call reaches the inherited delete. A plain deleteObject call
				// here would re-enter this override.
				BESGroupServiceImpl.super.deleteObject(group);

				return null;
			}
		}.work();
	}

	public void addBESGroup(BESGroup group) throws BESGroupServiceException 
	{
		addObject(group);
	}

	public void deleteBESGroup(final Long id, final Long besSqlServerId) throws BESGroupServiceException 
	{
		new PersistenceWrapper<Void>() 
		{
			@Override
			protected Void doWork() 
			{
				try {
					BESService besService = serviceRegistry.getService(BESService.class);
					BESSqlServerDBBean besSqlServer = besService.getBESSqlServer(besSqlServerId);
					// This deleteObject is the override above, so users are detached here too. If
					// the server or group lookup throws ItemNotFoundException, nothing is deleted
					// and the call returns normally.
					deleteObject(getObject(new BESGroup.Id(id, besSqlServer)));
				} catch (ItemNotFoundException e) {
				}

				return null;
			}
		}.work(serviceRegistry);
	}

	public void updateBESGroup(BESGroup group) throws BESGroupServiceException 
	{
		updateObject(group);
	}

	public Map<Long, BESGroup> getBESGroupsByServer(Long besSqlServerId) throws BESGroupServiceException 
	{
		Map<Long, BESGroup> result = new HashMap<Long, BESGroup>();
		// Within one server the item id alone tells groups apart, because the key pairs item id
		// with server. That makes it the map key here.
		for (BESGroup group : getObjects(Restrictions.eq("besSqlServer.id", besSqlServerId))) 
		{
			result.put(group.getId().getItemId(), group);
		}
		return result;
	}

	public BESGroup getBESGroup(Long id, Long besSqlServerId) throws BESGroupServiceException 
	{

		try {
			BESSqlServerDBBean besSqlServer = serviceRegistry.getService(BESService.class).getBESSqlServer(besSqlServerId);
			BESGroup result = getObject(new BESGroup.Id(id, besSqlServer));
			// Both a null result and an ItemNotFoundException from the lookups reach the caller as
			// BESGroupServiceException.
			if (result == null) {
				throw new BESGroupServiceException("object not found");
			} else {
				return result;
			}
		} catch (ItemNotFoundException e) {
			throw new BESGroupServiceException(e);
		}
	}

	public List<BESGroup> getGroups() throws BESGroupServiceException 
	{
		return getObjects();
	}
}
