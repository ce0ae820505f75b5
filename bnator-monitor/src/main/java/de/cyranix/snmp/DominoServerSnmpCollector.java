/*
 * Reads a Domino server's version, data folder and release over SNMP and copies each returned
 * value onto the stored server. SnmpContextWrapper.work supplies the open context. The three reads
 * happen first; then a PersistenceWrapper reloads the server by id and sets only the values that
 * are not null, so a missing OID keeps the stored value.
 */
package de.cyranix.snmp;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.SnmpContextBasisFace;

public class DominoServerSnmpCollector extends SnmpContextWrapper {

	private final Log logger = LogFactory.getLog(DominoServerSnmpCollector.class);
		
	private DominoServer dominoServer;

	public DominoServerSnmpCollector(ServiceRegistry serviceRegistry, DominoServer dominoServer) throws ItemNotFoundException {
		// Resolves the host before the super call. An ItemNotFoundException from that lookup stops
		// construction, and SnmpCollector then skips this server.
		super(serviceRegistry, getHost(serviceRegistry, dominoServer), SnmpContextBasisFace.DEFAULT_PORT, "Standard");
		
		this.dominoServer = dominoServer;
	}
	
	private static HostDBBean getHost(ServiceRegistry serviceRegistry, DominoServer dominoServer) throws ItemNotFoundException {
		HostService hostService = serviceRegistry.getService(HostService.class);
		return hostService.getHost(dominoServer.getHost().getId());
	}

	@Override
	void doWork(SnmpContext context) throws PduException, IOException {
		final DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
		
		logger.info("getting domino snmp values");
		
		// A missing OID only yields null, but any other PduException ends doWork here, before
		// anything is stored.
		final String version = getValue(context, "1.3.6.1.4.1.334.72.100.1.0");
		final String dataFolder = getValue(context, "1.3.6.1.4.1.334.72.2.6.1.4.0");
		final String release = getValue(context, "1.3.6.1.4.1.334.72.1.1.6.2.4.0");

		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				// Works on a copy loaded by id, not on the instance held since construction.
				DominoServer dominoServer = dominoServerService.getObject(DominoServerSnmpCollector.this.dominoServer.getId());
				
				logger.info("updating domino server");
				if(version != null) {
					dominoServer.setVersion(version);
				}
				if(dataFolder != null) {
					dominoServer.setDataFolder(dataFolder);
				}

				if(release != null) {
					dominoServer.setRelease(release);
				}
				
				return null;
			}
		}.work(getServiceRegistry());
	}
}
