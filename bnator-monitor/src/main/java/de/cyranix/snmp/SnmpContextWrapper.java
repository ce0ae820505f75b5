/*
 * Base for per-server SNMP collectors. work() checks that the host is active, SNMP-enabled,
 * configured, has an address and is not in maintenance, then opens an SnmpContext with the host's
 * community and hands it to the subclass doWork. After doWork the host's SNMP status and last
 * contact time are saved. A PduException saves a failed status instead, while an IOException is
 * only logged and leaves the status unchanged. getValue reads single OIDs with a GET request and
 * turns a missing name into null.
 */
package de.cyranix.snmp;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import uk.co.westhawk.snmp.pdu.BlockPdu;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.varbind;

abstract class SnmpContextWrapper {

	private final Log logger = LogFactory.getLog(getClass());
	
	private ServiceRegistry serviceRegistry;
	private HostDBBean host;
	private int port;
	private String socketType;
	
	public SnmpContextWrapper(ServiceRegistry serviceRegistry, HostDBBean host, int port, String socketType) {
		this.serviceRegistry = serviceRegistry;
		this.host = host;
		this.port = port;
		this.socketType = socketType;
	}
	
	final void work() {
		final HostService hostService = serviceRegistry.getService(HostService.class);
		
		// Each failed check returns without touching the host record, so its stored SNMP status
		// keeps its previous value.
		if(!host.isActive()) {
			return;
		}
		
		if(!host.isSnmpActive()) {
			return;
		}
		
		if(!host.isSnmpConfigured()) {
			logger.warn("skipping snmp for host " + host + " because it is unconfigured");
			return;
		}
		
		if(host.getAddress() == null) {
			logger.warn("skipping snmp for host " + host + " because it has no address");
			return;
		}
		
		if(hostService.getMaintenanceEnd(host, 180000) != null) {
			logger.info("skipping host " + host + " due to maintenance");
			return;
		}
		
		SnmpContext context = null;
		
		try {
			// The context is created anew on each run and destroyed in finally whenever it was
			// created, even when doWork throws.
			context = new SnmpContext(host.getAddress(), port, socketType);
			context.setCommunity(host.getSnmpCommunity());

			logger.info("getting snmp values for host " + host);
			
			doWork(context);
			
			new PersistenceWrapper<Void>() {
				@Override
				protected Void doWork() {
					try {
						// Reloads the host by id inside the wrapper and saves the status on that
						// copy; an ItemNotFoundException leaves nothing written.
						HostDBBean host = hostService.getHost(SnmpContextWrapper.this.host.getId());
						host.setSnmpStatus(true);
						host.setLastSNMPContact(new Date());
						hostService.updateHost(host);
					} catch(ItemNotFoundException e2) {
					}
					return null;
				}
			}.work(serviceRegistry);
		} catch(PduException e) {
			// A timeout is recognised by the exception's exact string form and logged only as a
			// warning; either way the host is marked as failing below.
			if("uk.co.westhawk.snmp.stack.AgentException: Timed out".equals(e.toString())) {
				logger.warn("snmp timeout on host " + host);
			} else {
				logger.error("error getting snmp values for host " + host, e);
			}
			
			new PersistenceWrapper<Void>() {
				@Override
				protected Void doWork() {
					try {
						HostDBBean host = hostService.getHost(SnmpContextWrapper.this.host.getId());
						host.setSnmpStatus(false);
						hostService.updateHost(host);
					} catch(ItemNotFoundException e2) {
					}
					return null;
				}
			}.work(serviceRegistry);
		} catch(IOException e) {
			logger.error("error getting snmp values for host " + host, e);
		} finally {
			if(context != null) {
				context.destroy();
			}
		}
	}

	private String getValueInternal(SnmpContext context, String oid) throws IOException, PduException {
		logger.debug("getting snmp value " + oid + " from host " + host);

		String retVal;
		try {
			BlockPdu pdu = new BlockPdu(context);
		
			// GET request
			pdu.setPduType(BlockPdu.GET);
			pdu.addOid(oid);
			
			varbind var = pdu.getResponseVariableBinding();
			AsnObject result = var.getValue();
			retVal = result.toString();
		} catch(PduException e) {
			// Only the agent's "No such name" error, matched by its exact string, becomes null.
			// Any other PduException propagates to work(), which marks the host as failing.
			if("uk.co.westhawk.snmp.stack.AgentException: No such name error".equals(e.toString())) {
				retVal = null;
				/* oid not found - ignore */
			} else {
				throw e;
			}
		}
		
		return retVal;
	}
		
	final String getValue(SnmpContext context, String oid) throws PduException, IOException {
		String retVal = getValueInternal(context, oid);
		if(retVal == null) {
			logger.warn("could not get " + oid + " value");
		}
		
		return retVal;
	}
	
	/**
	 * With no OIDs, or none answering, it returns null and warns once listing all of them.
	 */
	final String getValue(SnmpContext context, String... oids) throws PduException, IOException {
		String retVal = null;
		for(String oid : oids) {
			retVal = getValueInternal(context, oid);
			if(retVal != null) {
				break;
			}
		}
		
		if(retVal == null) {
			logger.warn("could not get any of " + Arrays.toString(oids) + " values");
		}
		
		return retVal;
	}
	
	public ServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}
	
	abstract void doWork(SnmpContext context) throws PduException, IOException;
}
