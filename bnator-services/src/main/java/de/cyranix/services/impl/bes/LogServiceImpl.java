/*
 * Stores, lists, counts and removes server log entries for a BES server and SQL server pair. Reads
 * and acknowledgements go through Hibernate criteria, while MDS inserts, cleanup, counting and
 * service listing use plain JDBC. Acknowledging an entry deletes its row. One private builder,
 * getUnacknowledgedLogFileEntriesCriteria, assembles the shared filters: service, excluded error
 * numbers and free-text search. The paged listing, the count, the bulk acknowledgements and the
 * per-error-number tally all start from it, so they see the same set of rows. The search string is
 * parsed by a query parser whose field names are mapped to entity properties by the transformer
 * map built in the constructor.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.lucene.CriterionBuilderException;
import com.drarivel.hibernate.lucene.DateTransformer;
import com.drarivel.hibernate.lucene.FieldTransformer;
import com.drarivel.hibernate.lucene.QueryParserCriterionBuilder;
import com.drarivel.hibernate.lucene.StringTransformer;
import com.drarivel.hibernate.lucene.TextTransformer;
import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.db.materials.LogDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.LogService;
import de.cyranix.services.bes.LogServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

class LogServiceImpl extends BNatorServiceImpl<LogDBBean, Long> implements LogService
{
	private final Logger logger = Logger.getLogger( LogServiceImpl.class );
	/**
	 * Maps field names usable in a search string to entity properties. For example "errno" targets
	 * errorNumber and "time" is read as a date on timestamp; "text" is passed as the default field
	 * when parsing.
	 */
	private final Map<String, FieldTransformer> logFieldTransformers;

	public LogServiceImpl( DatabaseService dbService )
	{
		super( dbService, LogDBBean.class );

		Map<String, FieldTransformer> logFieldTransformers = new HashMap<String, FieldTransformer>();
		logFieldTransformers.put( "text", new TextTransformer( "logEntry" ) );
		logFieldTransformers.put( "errno", new StringTransformer( "errorNumber" ) );
		logFieldTransformers.put( "service", new StringTransformer( "service" ) );
		logFieldTransformers.put( "thread", new StringTransformer( "threadId" ) );
		logFieldTransformers.put( "time", new DateTransformer( "timestamp" ) );
		// Wrapped as unmodifiable because the same map instance is handed to every parser built
		// later.
		this.logFieldTransformers = Collections.unmodifiableMap( logFieldTransformers );
	}

	@Override
	public void insertLogfileEntries( String server, final LogDBBean bean )
	{
		// An entry without text is dropped silently, whatever the server type.
		if( bean.getLogEntry() == null )
			return;

		// "BES" entries are saved through Hibernate, while "MDS" entries are written to
		// mdsserverlogs by JDBC. Any other value, including null, stores nothing.
		if( server != null && server.equals( "BES" ) )
			addObject( bean );
		else if( server != null && server.equals("MDS"))
		{
			final String query = "INSERT INTO mdsserverlogs (" +
			                     "BESSqlServerId, MDSServerId, LogEntry, Host, Service, ThreadId, ErrorNumber) VALUES (" +
			                     "?,?,?,?,?,?,?)";

			new ConnectionWrapper<Void>() {
				@Override
				protected Void doWork( Connection connection ) throws SQLException {
					// Parameters follow the column list; note that the bean's BES server id is
					// written into the MDSServerId column.
					PreparedStatement pstmt = prepareStatement( query );
					pstmt.setObject( 1, bean.getBesSqlServerId() );
					pstmt.setObject( 2, bean.getBesServerId() );
					pstmt.setObject( 3, bean.getLogEntry() );
					pstmt.setObject( 4, bean.getHost() );
					pstmt.setObject( 5, bean.getService() );
					pstmt.setObject( 6, bean.getThreadId() );
					pstmt.setObject( 7, bean.getErrorNumber() );
					pstmt.executeUpdate();
					pstmt.close();

					return null;
				}
			}.work();
		}

	}

	private Criteria getLogFileEntriesCriteria(Session session, Long besServerId, Long besSqlServerId)
	{
		Criteria criteria = session.createCriteria( LogDBBean.class );
		criteria.add( Restrictions.eq( "besServerId", besServerId ) );
		criteria.add( Restrictions.eq( "besSqlServerId", besSqlServerId ) );
		// Newest first by descending id. cleanLogEntries relies on this order when it picks the
		// entry at offset count.
		criteria.addOrder( Order.desc( "id" ) );

		return criteria;
	}

	@Override
	public LogDBBean[] getLogFileEntries( final Long besServerId, final Long besSqlServerId)
	throws LogServiceException, ItemNotFoundException
	{
		return new SessionWrapper<LogDBBean[]>( this ){
			@Override
			protected LogDBBean[] doWork(Session session){
				Criteria criteria = getLogFileEntriesCriteria( session, besServerId, besSqlServerId );

				List<LogDBBean> result = criteria.list();

				return result.toArray( new LogDBBean[ result.size() ] );
			}
		}.work();
	}

	@Override
	public LogDBBean[] getLogFileEntries(final Long besServerId, final Long besSqlServerId, final int start, final int limit)
	throws LogServiceException, ItemNotFoundException
	{
		return new SessionWrapper<LogDBBean[]>( this ){
			@Override
			protected LogDBBean[] doWork(Session session){
				Criteria criteria = getLogFileEntriesCriteria( session, besServerId, besSqlServerId );
				// start is a zero-based offset and limit the maximum number of rows. For example,
				// start 20 and limit 10 return the 21st to 30th newest entries by id.
				criteria.setFirstResult( start );
				criteria.setMaxResults( limit );

				List<LogDBBean> result = criteria.list();

				return result.toArray( new LogDBBean[ result.size() ] );
			}
		}.work();
	}

	private Criteria getUnacknowledgedLogFileEntriesCriteria( Session session, Long besServerId, Long besSqlServerId, List<String> filter, String searchString, String selectedService )
	{
		Criteria criteria = session.createCriteria( LogDBBean.class );
		criteria.add( Restrictions.eq( "besServerId", besServerId ) );
		criteria.add( Restrictions.eq( "besSqlServerId", besSqlServerId ) );
		// A null or empty service adds no service restriction.
		if( selectedService != null && selectedService.length() > 0)
			criteria.add( Restrictions.eq( "service", selectedService ) );
		// Entries whose error number is in filter are excluded, and an empty list adds nothing.
		// filter must not be null, since its size is read directly.
		if( filter.size() > 0 )
			criteria.add( Restrictions.not( Restrictions.in( "errorNumber", filter.toArray( new String[ filter.size() ] ) ) ) );
		if(  searchString != null && searchString.length() > 0 ) {
			try
			{
				criteria.add( new QueryParserCriterionBuilder( logFieldTransformers, "text" ).parse( searchString ) );
			}
			catch( CriterionBuilderException e )
			{
				// A search string that cannot be parsed is only logged. The query then runs
				// without any text restriction, so callers get results unfiltered by text rather
				// than an error.
				logger.warn( e );
			}
		}

		return criteria;
	}

	@Override
	public LogDBBean[] getUnacknowledgedLogFileEntries(final Long besServerId, final Long besSqlServerId, final int start, final int limit, final List<String> filter, final String searchString, final String selectedService)
	throws LogServiceException
	{

		return new SessionWrapper<LogDBBean[]>( this ) {
			@Override
			protected LogDBBean[] doWork( Session session ) {
				Criteria criteria = getUnacknowledgedLogFileEntriesCriteria( session, besServerId, besSqlServerId, filter, searchString, selectedService );
				// Sorted by timestamp, newest first, unlike the id ordering used by
				// getLogFileEntries.
				criteria.addOrder( Order.desc( "timestamp" ) );
				criteria.setFirstResult( start );
				criteria.setMaxResults( limit );

				List<LogDBBean> result = criteria.list();

				return result.toArray( new LogDBBean[ result.size() ] );
			}
		}.work();
	}

	@Override
	public long getUnacknowledgedLogFileEntriesCount(final Long besServerId, final Long besSqlServerId, final List<String> filter, final String searchString, final String selectedService)
	throws LogServiceException
	{
		return new SessionWrapper<Long>( this ) {
			@Override
			protected Long doWork( Session session ) {
				Criteria criteria = getUnacknowledgedLogFileEntriesCriteria( session, besServerId, besSqlServerId, filter, searchString, selectedService );

				// Counts rows under exactly the filters the listing uses. The uniqueResult value
				// is cast to Integer and widened to long.
				criteria.setProjection( org.hibernate.criterion.Projections.rowCount() );

				return ((Integer)criteria.uniqueResult()).longValue();
			}
		}.work();
	}

	@Override
	public void acknowledgeLogEntry(Long logId)
	throws LogServiceException, ItemNotFoundException
	{
		// getObject returning null is treated as a missing entry; otherwise acknowledging means
		// deleting the row.
		LogDBBean logEntry = getObject( logId );

		if( logEntry != null )
			deleteObject( logEntry );
		else
			throw new ItemNotFoundException( "log entry with id " + logId + " not found" );
	}

	/**
	 * Projects only the ids, then loads and deletes each entity one at a time. Any paging set on
	 * the criteria therefore limits which entries are removed.
	 */
	private void acknowledgeLogEntries( Criteria criteria ) {
		criteria.setProjection( org.hibernate.criterion.Projections.id() );
		for( Long id: (List<Long>)criteria.list() )
			deleteObject( getObject( id ) );
	}

	@Override
	public void acknowledgeAllLogEntries(final Long BESServerId,
	                                     final Long BESSqlServerId,
	                                     final List<String> filter,
	                                     final String searchString,
	                                     final String selectedService)
	throws LogServiceException {
		new SessionWrapper<Void>( this ) {
			@Override
			protected Void doWork( Session session ) {
				// No paging is set, so every entry matching the filters is deleted.
				acknowledgeLogEntries( getUnacknowledgedLogFileEntriesCriteria( session, BESServerId, BESSqlServerId, filter, searchString, selectedService ) );

				return null;
			}
		}.work();
	}

	@Override
	public void acknowledgeLogEntries(final Long BESServerId,
	                                  final Long BESSqlServerId,
	                                  final int start, final int limit, final List<String> filter, final String searchString, final String selectedService)
	throws LogServiceException {
		new SessionWrapper<Void>( this ) {
			@Override
			protected Void doWork( Session session ) {
				Criteria criteria = getUnacknowledgedLogFileEntriesCriteria( session, BESServerId, BESSqlServerId, filter, searchString, selectedService );
				// Unlike getUnacknowledgedLogFileEntries, no ordering is added before start and
				// limit are applied.
				criteria.setFirstResult( start );
				criteria.setMaxResults( limit );
				acknowledgeLogEntries( criteria );

				return null;
			}
		}.work();
	}

	@Override
	public void acknowledgeLogErrorEntries(final Long BESServerId,
	                                       final Long BESSqlServerId,
	                                       final String errorNumber,
	                                       final String searchString,
	                                       final String selectedService)
	throws LogServiceException {
		new SessionWrapper<Void>( this ) {
			@Override
			protected Void doWork( Session session ) {
				// An empty exclusion list is passed so that the chosen error number is not
				// filtered out. Only entries carrying that number are then deleted.
				Criteria criteria = getUnacknowledgedLogFileEntriesCriteria( session, BESServerId, BESSqlServerId, new ArrayList<String>(), searchString, selectedService );
				criteria.add( Restrictions.eq( "errorNumber", errorNumber ) );
				acknowledgeLogEntries( criteria );

				return null;
			}
		}.work();
	}

	@Override
	public Map<String, Integer> getLogEntryErrorNumberCounts( final Long BESServerId,
	                                               final Long BESSqlServerId,
	                                               final String searchString,
	                                               final String selectedService)
	throws LogServiceException
	{
	    return new SessionWrapper<Map<String, Integer>>( this ) {
			@Override
			protected Map<String, Integer> doWork(Session session) {
				Map<String, Integer> errorNumberCounts = new HashMap<String, Integer>();

				Criteria criteria = getUnacknowledgedLogFileEntriesCriteria( session, BESServerId, BESSqlServerId, new ArrayList<String>(), searchString, selectedService );

				// Groups the entries by errorNumber with a row count. Each row is [errorNumber,
				// count]; for example ["E12", 5] means five matching entries carry E12.
				criteria.setProjection( Projections.projectionList()
				                                   .add( Projections.groupProperty( "errorNumber" ) )
				                                   .add( Projections.rowCount() ));

				for( Object[] row: (List<Object[]>)criteria.list() )
					errorNumberCounts.put( (String)row[ 0 ], (Integer)row[ 1 ] );

				return errorNumberCounts;
			}
		}.work();
	}

	@Override
	public void cleanLogEntries( final Long BesSqlServerId, final Long BesServerId, final int days, final int count ) throws LogServiceException
	{
		// Cleanup runs in two passes, first by age and then by count. The running total is used
		// only for the debug message at the end.
		int deleteCount = 0;
		deleteCount += new ConnectionWrapper<Integer>() {
			@Override
			protected Integer doWork(Connection connection) throws SQLException {
				String statement = "DELETE FROM besserverlogs WHERE BESServerId = ? AND BESSqlServerId = ? AND InsertTimestamp < ?";
				GregorianCalendar cutTime = new GregorianCalendar();
				// Goes back days × 24 hours from now; for example, days 7 gives a cutoff 168 hours
				// ago, compared against InsertTimestamp.
				cutTime.add( GregorianCalendar.HOUR, -( days * 24 ) );

				PreparedStatement pstmt = prepareStatement( statement );
				pstmt.setLong( 1, BesServerId );
				pstmt.setLong( 2, BesSqlServerId );
				pstmt.setTimestamp( 3, new Timestamp( cutTime.getTimeInMillis() ) );
				int deleteCount = pstmt.executeUpdate();
				pstmt.close();

				return deleteCount;
			}
		}.work();

		try
		{
			// newest entry beyond the allowed count; it and all older ones get deleted
			final LogDBBean[] entries = getLogFileEntries( BesServerId, BesSqlServerId, count, 1 );

			// When count or fewer entries exist, the array is empty and the second pass is
			// skipped. Example: count 1000 fetches the entry at offset 1000, and deleting every Id
			// at or below it keeps the 1000 highest ids.
			if ( entries.length > 0 )
			{
				deleteCount += new ConnectionWrapper<Integer>() {
					@Override
					protected Integer doWork(Connection connection) throws SQLException {
						PreparedStatement pstmt = prepareStatement( "DELETE FROM besserverlogs WHERE BESServerId = ? AND BESSqlServerId = ? AND Id <= ?" );
						pstmt.setLong( 1, BesServerId );
						pstmt.setLong( 2, BesSqlServerId );
						pstmt.setLong( 3, entries[ 0 ].getId() );
						int deleteCount = pstmt.executeUpdate();
						pstmt.close();

						return deleteCount;
					}
				}.work();
			}
		}
		catch ( LogServiceException e )
		{
			// A failure of the count pass is only logged; rows removed by the age pass stay
			// deleted. ItemNotFoundException is ignored.
			logger.error( "could not delete logentries exceeding limit" );
		}
		catch ( ItemNotFoundException e ) { }

		logger.debug( "deleted " + deleteCount + " log entries for bes " + BesServerId + "_" + BesSqlServerId );
	}

	@Override
	public int getLogEntryCount( final Long BesSqlServerId, final Long BesServerId ) throws LogServiceException
	{
		final String statement = "SELECT COUNT(*) FROM besserverlogs WHERE BESSqlServerId = " + BesSqlServerId + " AND BESServerId = " + BesServerId;

		return new ConnectionWrapper<Integer>() {
			@Override
			protected Integer doWork(Connection connection) throws SQLException {
				// Stays -1 if the query returns no row.
				int count = -1;
				Statement stmt = createStatement();
				ResultSet rs = stmt.executeQuery( statement.toString() );
				if( rs.next() )
					count = rs.getInt( 1 );
				stmt.close();

				return count;
			}
		}.work();
	}

	@Override
	public List<String> getServices( final Long besServerId, final Long besSqlServerId ) throws LogServiceException
    {
		return new ConnectionWrapper<List<String>>() {

			@Override
			protected List<String> doWork( Connection connection ) throws SQLException
            {
				// Distinct service names, sorted. The SQL server id binds first, which is the
				// reverse of the method's argument order.
				PreparedStatement stmt = prepareStatement(
						"SELECT DISTINCT Service FROM besserverlogs WHERE BESSqlServerId = ? AND BESServerId = ? ORDER BY Service" );

				stmt.setLong( 1, besSqlServerId );
				stmt.setLong( 2, besServerId );

				List<String> services = new LinkedList<String>();
				ResultSet result = stmt.executeQuery();
				while( result.next() )
					services.add( result.getString( "Service" ) );
				result.close();

				return services;
			}
		}.work();
    }

}
