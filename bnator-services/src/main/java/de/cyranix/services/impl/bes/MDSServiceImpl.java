/*
 * Looks up MDS server records by BES server, by host, or by SQL server. Each lookup runs as a
 * Hibernate criteria or HQL query inside a SessionWrapper, or through the inherited getObjects.
 * The composite Id carries a besSqlServer part, which the HQL query and the push-server
 * restriction filter on.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.bes.MDSServiceException;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

class MDSServiceImpl extends ObjectServiceImpl<MDSServerDBBean, MDSServerDBBean.Id>
implements MDSService {

	/**
	 * Selects only the composite ids, not the entities, and filters on the besSqlServer part of
	 * the key.
	 */
	private static final String SELECT_MDS_SERVER_IDS = "select server.id from MDSServerDBBean server where server.id.besSqlServer = :besSqlServer";
	
	MDSServiceImpl( DatabaseService dbService ) {
		super( dbService, MDSServerDBBean.class );
	}

	@Override
	public MDSServerDBBean[] getMDSServers( final BESServerDBBean besServer )
	throws MDSServiceException {
		return new SessionWrapper<MDSServerDBBean[]>( this ) {
			
			@Override
			protected MDSServerDBBean[] doWork( Session session ) {
				Criteria criteria = session.createCriteria( MDSServerDBBean.class );
				// Joins the besServers association and keeps servers linked to the given BES
				// server. The join can repeat a root row, which DISTINCT_ROOT_ENTITY then
				// collapses.
				Criteria besServers = criteria.createCriteria( "besServers" );
				besServers.add( Restrictions.idEq( besServer.getId() ) );
				criteria.setResultTransformer( Criteria.DISTINCT_ROOT_ENTITY );
				List<MDSServerDBBean> result = criteria.list();
				
				return result.toArray( new MDSServerDBBean[ result.size() ] );
			}
		}.work();
	}

    @Override
    public MDSServerDBBean[] getMDSServers( final Long hostId )
    throws MDSServiceException {
        return new SessionWrapper<MDSServerDBBean[]>( this ) {
            
            @Override
            protected MDSServerDBBean[] doWork( Session session ) {
                Criteria criteria = session.createCriteria( MDSServerDBBean.class );
                // "host.id" restricts the query by the id of the associated host.
                criteria.add( Restrictions.eq("host.id", hostId));
                List<MDSServerDBBean> result = criteria.list();
                
                return result.toArray( new MDSServerDBBean[ result.size() ] );
            }
        }.work();
    }


	@SuppressWarnings("unchecked")
	@Override
	public List<MDSServerDBBean.Id> getMDSServerIds( final BESSqlServerDBBean besSqlServer ) throws MDSServiceException {
		return new SessionWrapper<List<MDSServerDBBean.Id>>( this ) {
			
			@Override
			protected List<MDSServerDBBean.Id> doWork( Session session ) {
				Query query = session.createQuery( SELECT_MDS_SERVER_IDS );
				// setEntity binds the SQL server entity, so the comparison is made on its
				// identifier.
				query.setEntity( "besSqlServer", besSqlServer );
				return query.list();
			}
		}.work();
	}

    @Override
    public List<MDSServerDBBean> getMDSPushServers( BESSqlServerDBBean besSqlServer ) {
        // Returns only servers of this SQL server that have pushServer set to true.
        return getObjects( Restrictions.eq( "id.besSqlServer", besSqlServer ),
                           Restrictions.eq( "pushServer", true ) );
    }


    
}
