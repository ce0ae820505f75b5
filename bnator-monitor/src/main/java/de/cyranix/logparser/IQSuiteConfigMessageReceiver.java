/*
 * Applies a configuration report from an agent host to every IQSuite server stored for that host,
 * provided the IQSUITE add-on is licensed. Within one persistence unit of work each server takes
 * the reported customer and release, and its module map is brought in line with the reported map
 * of module names to licence counts. The reply is an empty VoidResponse, also when the add-on is
 * not allowed.
 */
package de.cyranix.logparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.comm.Response;
import de.cyranix.comm.VoidResponse;
import de.cyranix.comm.iqsuite.IQSuiteConfigMessage;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.iqsuite.IQSuiteModule;
import de.cyranix.materials.iqsuite.IQSuiteServer;
import de.cyranix.module.ModuleMessageHandler;
import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.iqsuite.IQSuiteServerService;
import de.cyranix.services.iqsuite.IQSuiteServiceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class IQSuiteConfigMessageReceiver extends ModuleMessageHandler<IQSuiteConfigMessage> {

	private final Logger logger = Logger.getLogger(IQSuiteConfigMessageReceiver.class);

	IQSuiteConfigMessageReceiver(AgentLogParser module, ServiceRegistry registry) {
		super(module, registry);
	}

	@Override
	protected Response receiveMessage(final HostDBBean host, final IQSuiteConfigMessage message) throws IQSuiteServiceException {
		if (!LicenseAndUpdateService.getInstance().isAddonAllowed(LicenseAndUpdateService.BNatorAddon.IQSUITE)) {
			return new VoidResponse();
		}

		new PersistenceWrapper<Void>() {
			@Override protected Void doWork() {
				IQSuiteServerService serverService = getServiceRegistry().getService(IQSuiteServerService.class);
				List<IQSuiteServer> servers = serverService.getServers(host);
				for (IQSuiteServer server : servers) {
					logger.debug("updating data for server " + server.getId());
					updateServer(message, server);
				}

				return null;
			}
		}.work(getServiceRegistry());

		return new VoidResponse();
	}

	private void updateServer(IQSuiteConfigMessage message, IQSuiteServer server) {
		server.setCustomer(message.getCustomer());
		server.setRelease(message.getRelease());

		// The copy acts as a to-do list: each reported module is removed from it once updated, so
		// what remains are modules the report no longer lists. For example, stored {A, B} and
		// reported {A=5, C=2} updates A to 5, adds C and removes B.
		Map<String, IQSuiteModule> modules = new HashMap<String, IQSuiteModule>(server.getModules());

		for (Map.Entry<String, Integer> entry : message.getModules().entrySet()) {
			if (modules.containsKey(entry.getKey())) {
				IQSuiteModule module = modules.get(entry.getKey());
				module.setLicenses(entry.getValue());
				modules.remove(entry.getKey());
			} else {
				logger.info("adding new module " + entry.getKey() + " to server " + server.getId());
				IQSuiteModule module = new IQSuiteModule();
				module.setName(entry.getKey());
				module.setLicenses(entry.getValue());
				server.getModules().put(module.getName(), module);
			}
		}

		// Iterates the copy while removing from the server's own map, so the map being walked is
		// never modified.
		for (String moduleName : modules.keySet()) {
			logger.info("removing module " + moduleName + " form server " + server.getId());
			server.getModules().remove(moduleName);
		}
	}

}
