/*
 * Service for Harddisk objects keyed by their nested Id type. It lists a host's disks, either all
 * of them or only the monitored ones, and derives a HostStatus for one disk or for a whole host.
 */
package de.cyranix.services.host;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.drarivel.bnator.materials.host.Harddisk;

import java.util.List;

/**
 * The hard disks of the hosts.
 */
public interface HarddiskService extends ObjectService<Harddisk, Harddisk.Id> {

	public List<Harddisk> getHardDisks(HostDBBean host);

	public List<Harddisk> getMonitoredHardDisks(HostDBBean host);

	public HostStatus getHarddiskStatus(Harddisk harddisk);

	/**
	 * The host overload can throw HostServiceException, while the per-disk overload declares no
	 * checked exception.
	 */
	public HostStatus getHarddiskStatus(HostDBBean host) throws HostServiceException;

}
