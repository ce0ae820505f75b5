/*
 * Builds the application's service registry from connection settings. It enables two ical4j
 * parsing hints, fills a config map with the settings, database name, dialect and a Hibernate
 * configuration hook, and passes the map to the generic registry builder. The hook points
 * Hibernate at the jTDS driver and the C3P0 pool and installs the permission pre-load listener
 * ahead of the default one. That listener needs the registry while it is still being built, so it
 * gets a Reference that is filled only after the builder returns. Once the registry exists, update
 * links Domino mail servers and Domino-backed BES servers to Domino server records, creating those
 * records by host where they are missing.
 */
package de.cyranix.services.impl.registry;

import com.drarivel.bnator.domainvalues.BESMailStoreType;
import com.drarivel.hibernate.services.impl.HibernateConfigurationModifier;
import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.mail.MailServerService;
import de.cyranix.utils.Reference;
import de.cyranix.utils.SettingsUtils;
import de.cyranix.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.fortuna.ical4j.util.CompatibilityHints;

import org.hibernate.cfg.Configuration;
import org.hibernate.event.PreLoadEventListener;
import org.hibernate.event.def.DefaultPreLoadEventListener;

public class ServiceRegistryFactory {

	public ServiceRegistry buildServiceRegistry(final Properties settings) {
		// Delegates with a fresh map, because the two-argument version writes its own entries into
		// the map it is given.
		return buildServiceRegistry(settings, new HashMap<String, Object>());
	}

	/**
	 * The caller's map is changed in place: the bnator.settings and databaseservice.* keys below
	 * overwrite any entries the caller put under the same names.
	 */
	public ServiceRegistry buildServiceRegistry(final Properties settings, final Map<String, Object> config) {
		final Reference<ServiceRegistry> registryRef = new Reference<ServiceRegistry>();

		// CompatibilityHints is static ical4j state, so these hints apply to all ical4j parsing in
		// the JVM, not only to this registry.
		CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true);
		CompatibilityHints.setHintEnabled("ical4j.compatibility.outlook", true);

		// These values are captured by the anonymous modifier, which runs later, when the database
		// service builds its Hibernate configuration.
		final String url = SettingsUtils.getJDBCURL(settings);
		final String username = settings.getProperty("sqlUser");
		final String password = settings.getProperty("sqlPass");

		config.put("bnator.settings", settings);
		config.put("databaseservice.name", "BNator");
		config.put("databaseservice.hibernate.dialect", "de.cyranix.services.impl.hibernate.BNatorDialect");
		config.put("databaseservice.hibernate.configurationmodifier", new HibernateConfigurationModifier() {
			public void configure(final Configuration cfg) {
				cfg.setProperty("hibernate.hbm2ddl.auto", "");
				cfg.setProperty("hibernate.connection.driver_class", "net.sourceforge.jtds.jdbc.Driver");
				cfg.setProperty("hibernate.connection.url", url);
				// A null or empty user name or password leaves the property unset. Otherwise the
				// value is trimmed of surrounding whitespace before use.
				if (!Utils.isEmpty(username)) {
					cfg.setProperty("hibernate.connection.username", username.trim());
				}
				if (!Utils.isEmpty(password)) {
					cfg.setProperty("hibernate.connection.password", password.trim());
				}
				cfg.setProperty("hibernate.connection.provider_class",
						"org.hibernate.connection.C3P0ConnectionProvider");
				// This replaces the whole pre-load listener array, so the default listener is
				// listed again after the permission listener, and both run in that order on every
				// load.
				cfg.getEventListeners()
						.setPreLoadEventListeners(
								new PreLoadEventListener[] {new PermissionPreLoadEventListener(registryRef),
										new DefaultPreLoadEventListener() });
			}
		});
		ServiceRegistry serviceRegistry = com.drarivel.serviceregistry.ServiceRegistryFactory
				.buildServiceRegistry(config);
		// This must happen before update, because update loads entities, and each load fires the
		// permission listener, which reads this Reference.
		registryRef.setObject(serviceRegistry);

		update(serviceRegistry);

		return serviceRegistry;
	}

	private void update(final ServiceRegistry serviceRegistry) {
		final MailServerService mailServerService = serviceRegistry
				.getService(MailServerService.class);
		final DominoServerService dominoServerService = serviceRegistry
				.getService(DominoServerService.class);
		final BESService besService = serviceRegistry.getService(BESService.class);
		// Both passes run in one PersistenceWrapper unit of work on the new registry.
		new PersistenceWrapper<Void>() {
			protected Void doWork() {
				DominoMailServer[] dominoMailServers = mailServerService.getDominoServers();
				for (DominoMailServer dominoMailServer : dominoMailServers) {
					// Only mail servers with no Domino server and a non-null host are linked.
					// Those without a host are left as they are.
					if (dominoMailServer.getDominoServer() == null) {
						HostDBBean host = dominoMailServer.getHost();
						if (host != null) {
							DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(host);
							dominoMailServer.setDominoServer(dominoServer);
							mailServerService.updateMailServer(dominoMailServer);
						}
					}
				}

				// The same linking applies to BES servers, keyed by the stored Domino server id
				// rather than an object reference.
				BESServerDBBean[] besServers = besService.getBESServers();
				for (BESServerDBBean besServer : besServers) {
					// mail store type 2: BES servers backed by a Domino mail store
					if (besServer.getMailStoreType() == BESMailStoreType.TYPE_DOMINO && besServer.getDominoServerId() == null) {
						DominoServer dominoServer = dominoServerService
								.getOrCreateServersByHost(besServer.getHost());
						besServer.setDominoServerId(dominoServer.getId());
						besService.updateBESServer(besServer);
					}
				}
				return null;
			}
		}.work(serviceRegistry);
	}

}
