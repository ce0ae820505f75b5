/*
 * Each period runs an SNMP collection for every active BES server and then for every Domino
 * server, one collector per server, and reports progress along the way.
 */
package de.cyranix.snmp;

import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleConfig;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.module.ModuleType;
import de.cyranix.module.PeriodicModule;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.domino.DominoServerService;

import java.util.List;

public class SnmpCollector extends PeriodicModule {

	private ServiceRegistry registry;

	public SnmpCollector(ModuleConfig moduleConfig, ServiceRegistry registry) throws ServiceException {
		super(moduleConfig, registry);
		
		this.registry = registry;
	}

	@Override
	protected void doPeriodicWork() {
		BESService besService = registry.getService(BESService.class);
		DominoServerService dominoServerService = registry.getService(DominoServerService.class);
		
		// The 2 covers the BES and Domino phases, each closed by its own doneStep after its loop,
		// and per-server steps are added once each list is known. With 3 BES and 4 Domino servers
		// that gives 2+3+4 = 9 tasks and 9 doneSteps.
		getProgress().addTask(2);
		BESServerDBBean[] besHosts = besService.getActiveBESServers();
		getProgress().addTask(besHosts.length);
		for(BESServerDBBean bes : besHosts) {
			try {
				new BESSnmpCollector(registry, bes).work();
			} catch(ItemNotFoundException e) {
				/* ignore */
			}
			
			getProgress().doneStep();
		}
		getProgress().doneStep();

		List<DominoServer> dominoServers = dominoServerService.getObjects();
		getProgress().addTask(dominoServers.size());
		for(DominoServer dominoServer : dominoServers) {
			try {
				new DominoServerSnmpCollector(registry, dominoServer).work();
			} catch(ItemNotFoundException e) {
				/* ignore */
			}

			getProgress().doneStep();
		}
		getProgress().doneStep();
	}

	@Override
	public ModuleType getType() {
		return ModuleType.SNMPCOLLECTOR;
	}

	@Override
	public String getDescription() {
		return "collects SNMP Oids";
	}
}
