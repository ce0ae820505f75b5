/*
 * Looks up a host's hard disk records through the generic object service using Hibernate criteria,
 * then grades them into a HostStatus. The per-disk check feeds the per-host check, and the
 * per-host check only reads disks flagged as monitored.
 */
package de.cyranix.services.impl.host;

import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;

import de.cyranix.domainvalues.HostStatus;
import de.cyranix.materials.HostDBBean;
import de.cyranix.services.host.HarddiskService;
import de.cyranix.services.host.HostServiceException;
import de.drarivel.bnator.materials.host.Harddisk;

import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

class HarddiskServiceImpl extends ObjectServiceImpl<Harddisk, Harddisk.Id>
		implements HarddiskService {
	HarddiskServiceImpl(final DatabaseService dbService) {
		super(dbService, Harddisk.class);
	}

	public List<Harddisk> getHardDisks(final HostDBBean host) {
		// Matches every disk whose host property equals the given bean, whether monitored or not.
		return getObjects(new Criterion[] { Restrictions.eq("host", host) });
	}

	public List<Harddisk> getMonitoredHardDisks(final HostDBBean host) {
		return getObjects(new Criterion[] { Restrictions.eq("host", host),
				Restrictions.eq("monitored", true) });
	}

	/**
	 * The free-space floor is tested first, so a disk below it reports ERROR even when its
	 * threshold would give WARN. A threshold of 0 or less turns the warning off. For example, a
	 * threshold of 100 MB with 50 MB free gives WARN.
	 */
	public HostStatus getHarddiskStatus(final Harddisk harddisk) {
		// less than 20 MB free is always an error
		if (harddisk.getFreeSpace() < 20L * 1024 * 1024)
			return HostStatus.ERROR;
		else if (harddisk.getThreshold() > 0
				&& harddisk.getThreshold() > harddisk.getFreeSpace())
			return HostStatus.WARN;
		return HostStatus.GOOD;
	}

	public HostStatus getHarddiskStatus(final HostDBBean host)
			throws HostServiceException {
		HostStatus status = HostStatus.GOOD;

		final List<Harddisk> harddisks = getMonitoredHardDisks(host);

		for (final Harddisk harddisk : harddisks) {
			// Folds each disk's status into the running value through HostStatus.min, starting
			// from GOOD, so a host with no monitored disks reports GOOD.
			status = HostStatus.min(status, getHarddiskStatus(harddisk));
		}

		return status;
	}
}
