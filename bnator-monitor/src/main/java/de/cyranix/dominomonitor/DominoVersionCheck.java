/*
 * Reads the Notes version string reported by the server session, trims surrounding whitespace and
 * stores it on the DominoServer. If the call fails, the error is logged without its exception and
 * the previously stored version stays.
 */
package de.cyranix.dominomonitor;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.domino.DominoServer;

import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DominoVersionCheck extends DominoMonitorTask {

	private final Log logger = LogFactory.getLog(DominoVersionCheck.class);

	DominoVersionCheck(ModuleTaskConfig task, ServiceRegistry serviceRegistry) {
		super(task, serviceRegistry);
	}

	@Override
	public void doDominoWork(Session session, DominoServer dominoServer) {

		logger.info("checking Domino server data for DominoServer " + dominoServer.getId());

		try {

			dominoServer.setNotesVersion(session.getNotesVersion().trim());

		} catch (NotesException e) {

			logger.error("error during domino version check");

		}

	}

}
