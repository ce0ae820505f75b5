package de.cyranix.services;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.materials.SoftwareVersionInformation;
import de.cyranix.materials.bes.BESServerDBBean;

/**
 * Manages stored software version records and answers update lookups.
 */
public interface UpdateService
    extends
        ObjectService<SoftwareVersionInformation, Long>
{
    /**
     * Three overloads narrow the lookup, from software and type alone up to version, subVersion
     * and servicePack.
     */
    public SoftwareVersionInformation getUpdate(String software,
            String type, int version, int subVersion) throws ItemNotFoundException;

    public SoftwareVersionInformation getUpdate(String software,
            String type, int version, int subVersion, int servicePack)
            throws ItemNotFoundException;

    public SoftwareVersionInformation getUpdate(String software,
            String type) throws ItemNotFoundException;

    /**
     * Compares a full four-part version with the stored firmware updates for the device type.
     */
    public boolean updateAvailable(String deviceType, int version, int subVersion,
            int servicePack, int release);

    public boolean updateAvailable(BESServerDBBean server);

    /**
     * Marks an update as acknowledged or not.
     */
    public void setUpdateAcknowledged(Long updateId, boolean ack)
            throws UpdateServiceException;
}
