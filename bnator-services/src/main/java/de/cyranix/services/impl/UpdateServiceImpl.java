/*
 * Looks up software version records in the database and decides whether a newer release exists
 * that has not been acknowledged, either for device firmware or for a BES server. Each query
 * method opens a session through SessionWrapper and builds a Hibernate Criteria on the software
 * name, the type and the version fields. It then returns either the single highest-ordered row or
 * whether the row count is above zero. Acknowledging runs through PersistenceWrapper with the
 * registry's PersistenceService, which loads the record by id and sets its flag. Both
 * updateAvailable overloads skip acknowledged rows, so acknowledging a record removes it from
 * those checks.
 */
package de.cyranix.services.impl;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.hibernate.services.PersistenceService;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.SoftwareVersionInformation;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.UpdateService;
import de.cyranix.services.UpdateServiceException;

import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

class UpdateServiceImpl extends ObjectServiceImpl<SoftwareVersionInformation, Long> implements UpdateService 
{
	/**
	 * Used only to log, at debug level, BES version strings that cannot be parsed.
	 */
	private final Log					logger	= LogFactory.getLog(UpdateServiceImpl.class);

	/**
	 * Source of the PersistenceService that setUpdateAcknowledged hands to its wrapper.
	 */
	private ServiceRegistry				serviceRegistry;

	UpdateServiceImpl(DatabaseService dbService, ServiceRegistry serviceRegistry) 
	{
		super(dbService, SoftwareVersionInformation.class);
		this.serviceRegistry = serviceRegistry;
	}

	public void setUpdateAcknowledged(final Long id, final boolean acknowledged) throws UpdateServiceException 
	{
		new PersistenceWrapper<Void>() 
		{
			@Override
			protected Void doWork() 
			{
				// The flag is changed on the object loaded inside the wrapper's unit of work, and
				// no explicit update call follows.
				SoftwareVersionInformation softwareVersionInformation = getObject(id);
				softwareVersionInformation.setAcknowledged(acknowledged);
				return null;
			}
		}.work(serviceRegistry.getService(PersistenceService.class));
	}

	public SoftwareVersionInformation getUpdate(final String software, final String type) throws ItemNotFoundException 
	{
		@SuppressWarnings("unchecked")
		SoftwareVersionInformation updateBean = new SessionWrapper<SoftwareVersionInformation>(this) 
		{
			@Override
			protected SoftwareVersionInformation doWork(Session session) 
			{
				Criteria criteria = session.createCriteria(SoftwareVersionInformation.class);
				criteria.add(Restrictions.eq("software", software));
				criteria.add(Restrictions.eq("type", type));
				// One row combined with the descending orders below returns the newest record,
				// compared field by field: version, then subVersion, servicePack, release and
				// bundle. For example, rows 5.0.2 and 5.1.0 yield 5.1.0.
				criteria.setMaxResults(1);
				criteria.addOrder(Order.desc("version"));
				criteria.addOrder(Order.desc("subVersion"));
				criteria.addOrder(Order.desc("servicePack"));
				criteria.addOrder(Order.desc("release"));
				criteria.addOrder(Order.desc("bundle"));
				// uniqueResult gives null when nothing matches, which is turned into
				// ItemNotFoundException below.
				return (SoftwareVersionInformation) criteria.uniqueResult();
			}
		}.work();
		
		if (updateBean==null) {
			throw new	ItemNotFoundException("Update not found for " + software + " " + type);
		}
		
		return updateBean;
	}

	public SoftwareVersionInformation getUpdate(final String software, final String type, final int version, final int subVersion) throws ItemNotFoundException 
	{
		@SuppressWarnings("unchecked")
		SoftwareVersionInformation updateBean = new SessionWrapper<SoftwareVersionInformation>(this) 
		{
			@Override
			protected SoftwareVersionInformation doWork(Session session) 
			{
				Criteria criteria = session.createCriteria(SoftwareVersionInformation.class);
				criteria.add(Restrictions.eq("software", software));
				criteria.add(Restrictions.eq("type", type));
				criteria.add(Restrictions.eq("version", version));
				criteria.add(Restrictions.eq("subVersion", subVersion));
				criteria.setMaxResults(1);
				// version and subVersion are fixed, so the ordering starts at servicePack. For
				// BES, bundle breaks ties; for any other software, release does. For example, BES
				// 4.1 rows "SP5 bundle 2" and "SP5 bundle 7" yield bundle 7.
				criteria.addOrder(Order.desc("servicePack"));
				
				if ("BES".equals(software)) {
					criteria.addOrder(Order.desc("bundle"));
				} else {
					criteria.addOrder(Order.desc("release"));
				}

				return (SoftwareVersionInformation) criteria.uniqueResult();
			}
		}.work();
		
		if (updateBean==null) {
			throw new	ItemNotFoundException("Update not found for " + software + " " + type + " " + version);
		}
		
		return updateBean;
	}

	public SoftwareVersionInformation getUpdate(final String software, final String type, final int version, final int subVersion, final int servicePack) throws ItemNotFoundException 
	{
		@SuppressWarnings("unchecked")
		SoftwareVersionInformation updateBean = new SessionWrapper<SoftwareVersionInformation>(this) 
		{
			@Override
			protected SoftwareVersionInformation doWork(Session session) 
			{
				Criteria criteria = session.createCriteria(SoftwareVersionInformation.class);
				criteria.add(Restrictions.eq("software", software));
				criteria.add(Restrictions.eq("type", type));
				criteria.add(Restrictions.eq("version", version));
				criteria.add(Restrictions.eq("subVersion", subVersion));
				criteria.add(Restrictions.eq("servicePack", servicePack));
				criteria.setMaxResults(1);

				// Same tie-break split as the overload above, but servicePack is now fixed as
				// well, so only bundle or release decides.
				if ("BES".equals(software)) {
					criteria.addOrder(Order.desc("bundle"));
				} else {
					criteria.addOrder(Order.desc("release"));
				}

				return (SoftwareVersionInformation) criteria.uniqueResult();
			}
		}.work();
		
		if (updateBean==null) {
			// The message shows version and servicePack only; subVersion is not included.
			throw new	ItemNotFoundException("Update not found for " + software + " " + type + " " + version + "." + servicePack);
		}
		
		return updateBean;
	}


	/**
	 * Asks whether any unacknowledged firmware record for deviceType is strictly newer than the
	 * given four-part version.
	 */
	public boolean updateAvailable(final String deviceType, final int version, final int subVersion, final int servicePack,
			final int release) 
	{
		return new SessionWrapper<Boolean>(this) 
		{
			@Override
			protected Boolean doWork(Session session) 
			{
				Criteria criteria = session.createCriteria(SoftwareVersionInformation.class);
				criteria.add(Restrictions.eq("software", "Firmware"));
				criteria.add(Restrictions.eq("type", deviceType));
				criteria.add(Restrictions.ne("acknowledged", true));
				criteria.add(Restrictions.disjunction()
						.add(Restrictions.gt("version", version))
						.add(Restrictions.conjunction()
								.add(Restrictions.eq("version", version))
								.add(Restrictions.gt("subVersion", subVersion)))
						.add(Restrictions.conjunction()
								.add(Restrictions.eq("version", version))
								.add(Restrictions.eq("subVersion", subVersion))
								.add(Restrictions.gt("servicePack", servicePack)))
						.add(Restrictions.conjunction()
								.add(Restrictions.eq("version", version))
								.add(Restrictions.eq("subVersion", subVersion))
								.add(Restrictions.eq("servicePack", servicePack))
								.add(Restrictions.gt("release", release))));

				criteria.setProjection(Projections.rowCount());

				// A count above zero means at least one newer record exists; the rows themselves
				// are never loaded.
				return ((Integer)criteria.uniqueResult()).intValue() > 0;
			}
		}.work();
	}

	public boolean updateAvailable(BESServerDBBean besServer) 
	{
		String serverVersionString = besServer.getVersion();

		try {
			// matches() requires the whole string to fit. For example, "4.1.6 (Bundle 12)" gives
			// groups 4, 1, 6 and 12, while any extra text or a different layout returns false
			// without querying.
			Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+) \\(Bundle (\\d+)\\)");
			Matcher matcher = pattern.matcher(serverVersionString);

			if (!matcher.matches()) {
				return false;
			}

			// \d+ allows digit runs too long for an int, such as "99999999999", and parseInt then
			// throws NumberFormatException, which is caught below.
			final int serverVersion = Integer.parseInt(matcher.group(1));
			final int serverSubVersion = Integer.parseInt(matcher.group(2));
			final int serverServicePack = Integer.parseInt(matcher.group(3));
			final int serverBundle = Integer.parseInt(matcher.group(4));

			final String besType;
			// Maps the mail store type to the record's type code; any other store type means no
			// check and a result of false.
			switch (besServer.getMailStoreType()) {
			case BESMailStoreType.TYPE_EXCHANGE:
				besType = "BESX";
				break;
			case BESMailStoreType.TYPE_DOMINO: 
				besType = "BESN";
				break;
			case BESMailStoreType.TYPE_GROUPWISE:	
				besType = "BESG";
				break;
			default: {
				return false;
			}
			}

			return new SessionWrapper<Boolean>(this) 
			{
				@Override
				protected Boolean doWork(Session session) 
				{
					Criteria criteria = session.createCriteria(SoftwareVersionInformation.class);
					criteria.add(Restrictions.eq("software", "BES"));
					criteria.add(Restrictions.eq("type", besType));
					criteria.add(Restrictions.ne("acknowledged", true));
					// version and subVersion are pinned to the server's own, so only a newer
					// service pack or bundle within the same major and minor version counts. A 5.0
					// record never flags a 4.1 server.
					criteria.add(Restrictions.eq("version", serverVersion));
					criteria.add(Restrictions.eq("subVersion", serverSubVersion));
					// For a server at 4.1.6 bundle 12: any 4.1.7 record matches the first branch,
					// 4.1.6 bundle 13 matches the second, and 4.1.6 bundle 12 matches neither.
					criteria.add(Restrictions.disjunction()
							.add(Restrictions.conjunction()
									.add(Restrictions.eq("version", serverVersion))
									.add(Restrictions.eq("subVersion", serverSubVersion))
									.add(Restrictions.gt("servicePack", serverServicePack)))
									.add(Restrictions.conjunction()
											.add(Restrictions.eq("version", serverVersion))
											.add(Restrictions.eq("subVersion", serverSubVersion))
											.add(Restrictions.eq("servicePack", serverServicePack))
											.add(Restrictions.gt("bundle", serverBundle))));

					criteria.setProjection(Projections.rowCount());

					return ((Integer)criteria.uniqueResult()).intValue() > 0;
				}
			}.work();
		} catch (NumberFormatException e) {
			// Parse failures are logged at debug level only and reported as no update available.
			logger.debug("unable to parse version "+ serverVersionString + " for bes server " + besServer.getName());
			return false;
		} catch (NoSuchElementException e) {
			logger.debug("unable to parse version "+ serverVersionString + " for bes server " + besServer.getName());
			return false;
		}
	}
}
