/*
 * Reads one BES server's build, license counts and performance counters over SNMP and writes them
 * onto the stored server record. SnmpContextWrapper.work calls doWork with an open context. All
 * OIDs are read first; then a PersistenceWrapper reloads the server by id and copies every value
 * that came back non-null, leaving the rest as stored. The free license count is also compared
 * with a configured threshold to raise or clear a notification.
 */
package de.cyranix.snmp;

import com.drarivel.hibernate.utils.PersistenceWrapper;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.notification.Notificator;
import de.cyranix.services.ConfigService;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.host.HostService;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.SnmpContextBasisFace;

public class BESSnmpCollector extends SnmpContextWrapper {

	private final Log logger = LogFactory.getLog(BESSnmpCollector.class);
		
	/**
	 * After construction only its id is used, to reload the current record inside the persistence
	 * block.
	 */
	private BESServerDBBean bes;

	public BESSnmpCollector(ServiceRegistry serviceRegistry, BESServerDBBean bes) throws ItemNotFoundException {
		// The host is resolved before the super call because the wrapper takes its address,
		// community and SNMP settings from it; an ItemNotFoundException from that lookup stops
		// construction.
		super(serviceRegistry, getHost(serviceRegistry, bes), SnmpContextBasisFace.DEFAULT_PORT, "Standard");
		
		this.bes = bes;
	}
	
	private static HostDBBean getHost(ServiceRegistry serviceRegistry, BESServerDBBean bes) throws ItemNotFoundException {
		HostService hostService = serviceRegistry.getService(HostService.class);
		return hostService.getHost(bes.getHost().getId());
	}

	@Override
	void doWork(SnmpContext context) throws PduException, IOException {
		final BESService besService = getServiceRegistry().getService(BESService.class);
		final ConfigService configservice = getServiceRegistry().getService(ConfigService.class);
		
		logger.info("getting bes snmp values");
		
		// A single OID binds to the fixed-arity getValue, which warns when the value is missing.
		// Any PduException other than a missing name ends doWork here, before anything is stored.
		final String build = getValue(context, "1.3.6.1.4.1.3530.5.20.1.14.1");
		// first OID that answers wins
		final String licensesUsed = getValue(context, "1.3.6.1.4.1.3530.5.50.1.38.1", "1.3.6.1.4.1.3530.5.20.1.21.1");
		// Two OIDs bind to the varargs getValue, which tries them left to right and returns null
		// only when neither answers.
		final String licenseFree = getValue(context, "1.3.6.1.4.1.3530.5.50.1.37.1", "1.3.6.1.4.1.3530.5.20.1.22.1");
		
		// bdsServerRIM
		final String srpTotalSecNotConnected = getValue(context, "1.3.6.1.4.1.3530.5.25.1.14.1");
		
		// bdsServerEndToEndPerformance
		final String calUsersOTACEnabled = getValue(context, "1.3.6.1.4.1.3530.5.25.1.40.1");
		final String calEventToHandheld = getValue(context, "1.3.6.1.4.1.3530.5.25.1.41.1");
		final String calEventFromHandheld = getValue(context, "1.3.6.1.4.1.3530.5.25.1.42.1");
		final String werUsersEnabled = getValue(context, "1.3.6.1.4.1.3530.5.25.1.50.1");
		final String werRequestsToHandheld = getValue(context, "1.3.6.1.4.1.3530.5.25.1.51.1");
		final String werRequestsFromHandheld = getValue(context, "1.3.6.1.4.1.3530.5.25.1.52.1");
		
		// bdsServerMDS
		final String mdsDeviceConnections = getValue(context, "1.3.6.1.4.1.3530.5.25.1.60.1");
		final String mdsPushConnections = getValue(context, "1.3.6.1.4.1.3530.5.25.1.61.1");
		final String mdsTotalBytesFromDevices = getValue(context, "1.3.6.1.4.1.3530.5.25.1.62.1");
		final String mdsTotalBytesToDevice = getValue(context, "1.3.6.1.4.1.3530.5.25.1.65.1");
		final String mdsRefusedPackets = getValue(context, "1.3.6.1.4.1.3530.5.25.1.68.1");
		final String mdsInvalidPackets = getValue(context, "1.3.6.1.4.1.3530.5.25.1.69.1");
		final String mdsConnectionsSuccess = getValue(context, "1.3.6.1.4.1.3530.5.25.1.70.1");
		final String mdsConnectionFailure = getValue(context, "1.3.6.1.4.1.3530.5.25.1.71.1");
		final String mdsConnectionTruncated = getValue(context, "1.3.6.1.4.1.3530.5.25.1.72.1");
		
		// The wrapper starts only after every network read has finished, so no SNMP round trip
		// happens inside it; the values reach it through the final locals.
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				BESServerDBBean bes;
				try {
					// Reloads the server by id instead of using the field. If it no longer exists,
					// nothing is written and no license notification is sent.
					bes = besService.getBESServerById(BESSnmpCollector.this.bes.getId());
				} catch(ItemNotFoundException e) {
					return null;
				}
				
				logger.info("updating bes server");
				if(build != null) {
					bes.setBuild(build);
				}
				if(licensesUsed != null) {
					bes.setLicensesUsed(Long.parseLong(licensesUsed));
				}
				if(licenseFree != null) {
					long licensesFree = Long.parseLong(licenseFree);
					bes.setLicensesFree(licensesFree);
					
					// With a threshold of 10, 7 free licenses raise the notification, while 10 or
					// more clear it, since the test is strictly less than. The threshold is read
					// only when a free count came back.
					int freeLicensesThreshold = configservice.getIntegerValue(ConfigService.ConfigKey.FREE_LICENSES_THRESHOLD);
					if (licensesFree < freeLicensesThreshold) {
						Notificator.getInstance().addFreeLicenseNotification(bes, licensesFree, freeLicensesThreshold);
					} else {
						Notificator.getInstance().clearFreeLicensesNotification(bes, licensesFree, freeLicensesThreshold);
					}
				}
				
				// This value is stored as the raw string, unlike the counters that follow, which
				// are parsed as int.
				if(srpTotalSecNotConnected != null) {
					bes.setSrpTotalSecNotConnected(srpTotalSecNotConnected);
				}
				
				if(calUsersOTACEnabled != null) {
					bes.setCalUsersOTACEnabled(Integer.parseInt(calUsersOTACEnabled));
				}
				if(calEventToHandheld != null) {
					bes.setCalEventToHandheld(Integer.parseInt(calEventToHandheld));
				}
				if(calEventFromHandheld != null) {
					bes.setCalEventFromHandheld(Integer.parseInt(calEventFromHandheld));
				}
				if(werUsersEnabled != null) {
					bes.setWERUsersEnabled(Integer.parseInt(werUsersEnabled));
				}
				if(werRequestsToHandheld != null) {
					bes.setWERRequestsToHandheld(Integer.parseInt(werRequestsToHandheld));
				}
				if(werRequestsFromHandheld != null) {
					bes.setWERRequestsFromHandheld(Integer.parseInt(werRequestsFromHandheld));
				}
				
				if(mdsDeviceConnections != null) {
					bes.setMdsDeviceConnections(Integer.parseInt(mdsDeviceConnections));
				}
				if(mdsPushConnections != null) {
					bes.setMdsPushConnections(Integer.parseInt(mdsPushConnections));
				}
				if(mdsTotalBytesFromDevices != null) {
					// Byte counters above 2147483647 don't fit the stored field, which then keeps its old value.
					try {
						bes.setMdsTotalBytesFromDevices(Integer.parseInt(mdsTotalBytesFromDevices));
					} catch(NumberFormatException e) {
						logger.warn("mdsTotalBytesFromDevices not stored: " + mdsTotalBytesFromDevices);
					}
				}
				if(mdsTotalBytesToDevice != null) {
					try {
						bes.setMdsTotalBytesToDevice(Integer.parseInt(mdsTotalBytesToDevice));
					} catch(NumberFormatException e) {
						logger.warn("mdsTotalBytesToDevice not stored: " + mdsTotalBytesToDevice);
					}
				}
				if(mdsRefusedPackets != null) {
					bes.setMdsRefusedPackets(Integer.parseInt(mdsRefusedPackets));
				}
				if(mdsInvalidPackets != null) {
					bes.setMdsInvalidPackets(Integer.parseInt(mdsInvalidPackets));
				}
				if(mdsConnectionsSuccess != null) {
					bes.setMdsConnectionsSuccess(Integer.parseInt(mdsConnectionsSuccess));
				}
				if(mdsConnectionFailure != null) {
					bes.setMdsConnectionFailure(Integer.parseInt(mdsConnectionFailure));
				}
				if(mdsConnectionTruncated != null) {
					bes.setMdsConnectionTruncated(Integer.parseInt(mdsConnectionTruncated));
				}
				
				// A single update saves every field set above, together with those left unchanged.
				besService.updateBESServer(bes);
				return null;
			}
		}.work(getServiceRegistry());
	}
}
