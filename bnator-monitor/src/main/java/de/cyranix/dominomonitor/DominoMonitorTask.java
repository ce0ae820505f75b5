/*
 * Base class for the Domino checks. doWork is final: it reloads the target server through
 * DominoServerService inside a PersistenceWrapper and passes that object, with the Notes session,
 * to the subclass's doDominoWork.
 */
package de.cyranix.dominomonitor;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.module.ModuleTask;
import de.cyranix.services.domino.DominoServerService;

import lotus.domino.Session;

abstract class DominoMonitorTask extends ModuleTask<Session, DominoServer> {
	private ServiceRegistry serviceRegistry;

	DominoMonitorTask(ModuleTaskConfig config,
			ServiceRegistry serviceRegistry) {
		super(config);
		this.serviceRegistry = serviceRegistry;
	}
	
	ServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}

	// wrap doDominoWork in session
	public final void doWork(final Session session, DominoServer workTarget) {
		final DominoServerService dominoServerService = serviceRegistry.getService(DominoServerService.class);
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				// Changes made by subclasses land on this reloaded object, not on the workTarget
				// that was passed in.
				DominoServer dominoServer = dominoServerService.getObject(workTarget.getId());
				doDominoWork(session, dominoServer);
				return null;
			}
		}.work(serviceRegistry);
	};

	abstract void doDominoWork(Session session, DominoServer dominoServer);
}
