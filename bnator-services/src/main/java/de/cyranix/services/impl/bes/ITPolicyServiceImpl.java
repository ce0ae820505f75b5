/*
 * Stores, looks up and removes IT policy records whose key is an item id paired with a SQL server,
 * on top of the generic object helpers inherited from BNatorServiceImpl. Adding a policy first
 * resolves the SQL server through the BESService taken from the registry, then builds the
 * composite key from the id and that server. Deleting a policy first detaches it from every user
 * and group row that points at it, flushes, and only then deletes it. Lookups build Hibernate
 * criteria and return one match, an array, or a map keyed by each policy's getIdId() value.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.ITPolicyException;
import de.cyranix.services.bes.ITPolicyService;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.services.impl.hibernate.CriteriaIterable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

class ITPolicyServiceImpl extends BNatorServiceImpl<BESITPolicy, BESITPolicy.Id>
implements ITPolicyService {

	/**
	 * Looked up on each call to fetch BESService and PersistenceService; nothing taken from it is
	 * cached in this class.
	 */
	private ServiceRegistry serviceRegistry;

	ITPolicyServiceImpl( DatabaseService dbService, ServiceRegistry serviceRegistry ) {
		super( dbService, BESITPolicy.class );

		this.serviceRegistry = serviceRegistry;
	}

	@Override
	public void addITPolicy( final Long id, final Long sqlServerId, final String policyName, final boolean allowOtherEmailServices, final boolean allowOtherBrowserServices)
	throws ITPolicyException {
		// The work runs inside a PersistenceWrapper bound to the registry's PersistenceService. An
		// unknown SQL server reaches the caller as ITPolicyException wrapping the
		// ItemNotFoundException.
		new PersistenceWrapper<Void>() {

			@Override
			protected Void doWork() {
				try {
					BESSqlServerDBBean besDatabase = serviceRegistry.getService( BESService.class ).getBESSqlServer( sqlServerId );
					// The key is the pair of the given id and the resolved SQL server entity, so
					// the same id can be stored again under a different SQL server.
					BESITPolicy itPolicy = new BESITPolicy( new BESITPolicy.Id( id, besDatabase ), policyName, allowOtherEmailServices, allowOtherBrowserServices );
					addObject( itPolicy );
				} catch (ItemNotFoundException e) {
					throw new ITPolicyException( e );
				}

				return null;
			}
		}.work( serviceRegistry.getService( PersistenceService.class ) );
	}

	@Override
	public void updateITPolicy(BESITPolicy itPolicy)
	throws ITPolicyException {
		// Hands the object straight to the inherited update without first checking that a stored
		// policy exists.
		updateObject( itPolicy );
	}

	@Override
	public void deleteITPolicy( final Long id, final Long sqlServerId )
	throws ITPolicyException {
		new SessionWrapper<Void>( this ) {

			@Override
			protected Void doWork(Session session) {
				try {
					// Raises ItemNotFoundException, rethrown as ITPolicyException, unless exactly
					// one policy matches both the id and the SQL server.
					BESITPolicy itPolicy = getITPolicy( id, sqlServerId );

					// Users and then groups that reference this policy get their reference set to
					// null before the delete, so no row is left pointing at a removed policy.
					Criteria criteria = session.createCriteria( BESUserDBBean.class );
					criteria.add( Restrictions.eq( "ITPolicy", itPolicy ) );

					for( BESUserDBBean besUser: new CriteriaIterable<BESUserDBBean>( criteria ) )
						besUser.setITPolicy( null );

					criteria = session.createCriteria( BESGroup.class );
					criteria.add( Restrictions.eq( "ITPolicy", itPolicy ) );

					for( BESGroup besGroup: new CriteriaIterable<BESGroup>( criteria ) )
						besGroup.setITPolicy( null );

					// The flush writes the nulled references to the database before the delete is
					// issued, so the unlinking updates come first.
					session.flush();

					deleteObject( itPolicy );
				} catch (ItemNotFoundException e) {
					throw new ITPolicyException( e );
				}

				return null;
			}
		}.work();
	}

	/**
	 * Returns the row only when exactly one fits; zero matches and several matches both raise
	 * ItemNotFoundException, so a duplicate looks the same as an absent policy.
	 */
	private BESITPolicy getITPolicy( Criterion ... criteria )
	throws ItemNotFoundException {
		List<BESITPolicy> result = getObjects( criteria );

		if ( result.size() == 1 )
			return result.get( 0 );
		else
			throw new ItemNotFoundException();
	}

	@Override
	public BESITPolicy getITPolicy( Long id, Long sqlServerId )
	throws ITPolicyException, ItemNotFoundException {
		// The paths "id.itemId" and "id.besSqlServerId" address the two parts of the composite
		// key.
		return getITPolicy( Restrictions.eq( "id.itemId", id ),
				Restrictions.eq( "id.besSqlServerId", sqlServerId ) );
	}

	private BESITPolicy[] getITPolicies( Criterion ... criteria ) {
		List<BESITPolicy> result = getObjects( criteria );

		return result.toArray( new BESITPolicy[ result.size() ] );
	}

	@Override
	public BESITPolicy[] getITPolicies()
	throws ITPolicyException {
		// An empty criterion array adds no restriction, so every stored policy is returned.
		return getITPolicies( new Criterion[ 0 ] );
	}

	@Override
	public BESITPolicy[] getITPoliciesForSqlServer( Long sqlServerId )
	throws ITPolicyException {
		return getITPolicies( Restrictions.eq( "id.besSqlServerId", sqlServerId ) );
	}

	@Override
	public Map<Long,BESITPolicy> getITPolicyMapForSqlServer( Long sqlServerId )
	throws ITPolicyException {
		Map<Long,BESITPolicy> result = new HashMap<Long,BESITPolicy>();

		BESITPolicy[] itPolicies = getITPoliciesForSqlServer( sqlServerId );

		for( BESITPolicy itPolicy: itPolicies ) {
			// A later policy with the same getIdId() value replaces the earlier one in the map.
			result.put( itPolicy.getIdId(), itPolicy );
		}

		return result;
	}

	@Override
	public BESITPolicy.Id parseId( String idStr ) {
		try {
			// Expects "<id>_<sqlServerId>"; for example "7_3" gives item 7 on SQL server 3. Only
			// an unknown SQL server yields null; a missing part or a non-numeric part throws from
			// split indexing or Long.valueOf.
			String split[] = idStr.split( "_" );
			Long id = Long.valueOf( split[ 0 ] );
			Long besDatabaseId = Long.valueOf( split[ 1 ] );

			BESSqlServerDBBean besDatabase = serviceRegistry.getService( BESService.class ).getBESSqlServer( besDatabaseId );
			return new BESITPolicy.Id( id, besDatabase );
		} catch ( ItemNotFoundException e ) {
			return null;
		}
	}

	@Override
	public BESITPolicy getITPolicy( BESSqlServerDBBean besDatabase, String policyName )
	throws ItemNotFoundException {
		// Matches on the SQL server entity and the exact policy name. As with the id lookup, zero
		// or several matches raise ItemNotFoundException, here with a message naming both values.
		List<BESITPolicy> result = getObjects( Restrictions.eq( "besSqlServer", besDatabase ),
		                                       Restrictions.eq( "policyName", policyName ) );

		if ( result.size() == 1 )
			return result.get( 0 );

		throw new ItemNotFoundException( "policy with name " + policyName + " not found for database " + besDatabase );
	}

}
