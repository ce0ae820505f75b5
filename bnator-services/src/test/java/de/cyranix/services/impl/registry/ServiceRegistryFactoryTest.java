/*
 * Builds the service registry on the test database and checks two things. First, one service from
 * each factory can be obtained. Second, Hibernate can query each mapped entity class against the
 * created schema.
 */
package de.cyranix.services.impl.registry;

import static org.junit.Assert.*;

import com.drarivel.bes.services.MDSPushService;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.TestDatabase;
import de.cyranix.services.ConfigService;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.idokorro.IdokorroServerService;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.lcs.LCSServerService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.services.paperiq.PaperIQServerService;
import de.cyranix.services.uss.FavoritesService;

import java.util.Iterator;

import org.hibernate.Session;
import org.hibernate.mapping.PersistentClass;
import org.junit.Test;

/**
 * The registry of the programs builds with every factory on the stand-in database, and every
 * mapped entity can be queried there.
 */
public class ServiceRegistryFactoryTest {

	@Test
	public void registryBuildsWithEveryFactory() {
		ServiceRegistry registry = TestDatabase.registry();
		// Each class stands for one factory; a null from the registry fails with the class name as
		// the message.
		Class<?>[] oneServicePerFactory = { DatabaseService.class, ConfigService.class, BESService.class,
				DominoServerService.class, HostService.class, IdokorroServerService.class,
				IQSuiteServerService.class, LCSServerService.class, MailServerService.class,
				PaperIQServerService.class, FavoritesService.class, MDSPushService.class };
		for (Class<?> service : oneServicePerFactory) {
			assertNotNull(service.getName(), registry.getService(service));
		}
	}

	@Test
	public void everyMappedEntityCanBeQueried() {
		final DatabaseService db = TestDatabase.registry().getService(DatabaseService.class);
		// The query loop runs as `doWork` of a PersistenceWrapper started by `work(db)`, using the
		// session the DatabaseService hands out.
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				Session session = db.getSession();
				for (Iterator<?> classes = db.getConfiguration().getClassMappings(); classes.hasNext();) {
					String entity = ((PersistentClass) classes.next()).getEntityName();
					try {
						// At most one row is read per entity, which is enough to run a query on
						// each mapped class and its table.
						session.createCriteria(entity).setMaxResults(1).list();
					} catch (RuntimeException e) {
						// The entity name is put in front of the error, so a failure shows which
						// mapping broke.
						throw new AssertionError(entity + ": " + e, e);
					}
				}
				return null;
			}
		}.work(db);
	}
}
