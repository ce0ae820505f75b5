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
     * Three overloads narrow the lookup, from product and platform alone up to a full major, minor
     * and build version.
     */
    public SoftwareVersionInformation getUpdate(String productId,
            String platformId, int major, int minor) throws ItemNotFoundException;

    public SoftwareVersionInformation getUpdate(String productId,
            String platformId, int major, int minor, int build)
            throws ItemNotFoundException;

    public SoftwareVersionInformation getUpdate(String productId,
            String platformId) throws ItemNotFoundException;

    /**
     * Compares a full four-part version with the stored updates for the product.
     */
    public boolean updateAvailable(String productId, int major, int minor,
            int build, int revision);

    public boolean updateAvailable(BESServerDBBean server);

    /**
     * Marks an update as acknowledged or not.
     */
    public void setUpdateAcknowledged(Long updateId, boolean ack)
            throws UpdateServiceException;
}
