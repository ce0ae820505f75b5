/*
 * Persistence service for BES compliance log entries that adds violation queries. Each query comes
 * as a list or a count, either across all entries or narrowed to one BES user.
 */
package de.cyranix.services.bes;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.materials.bes.BESComplianceLogEntry;
import de.cyranix.materials.bes.BESUserDBBean;

import java.util.List;

public interface BESComplianceLogEntryService
    extends
        ObjectService<BESComplianceLogEntry, Long>
{
    public List<BESComplianceLogEntry> getViolations();

    public int getViolationCount();

    public List<BESComplianceLogEntry> getViolations(BESUserDBBean user);

    public int getViolationCount(BESUserDBBean user);
}
