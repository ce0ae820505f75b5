package de.cyranix.services.bes;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.materials.bes.BESGroup;

import java.util.List;
import java.util.Map;

/**
 * BES groups are keyed by the composite BESGroup.Id, so single-group calls take both the group id
 * and the SQL server id.
 */
public interface BESGroupService
    extends
        ObjectService<BESGroup, BESGroup.Id>

{
    void addBESGroup(BESGroup group) throws BESGroupServiceException;

    void updateBESGroup(BESGroup group) throws BESGroupServiceException;

    void deleteBESGroup(Long groupId, Long besSqlServerId)
            throws BESGroupServiceException;

    BESGroup getBESGroup(Long groupId, Long besSqlServerId)
            throws BESGroupServiceException;

    /**
     * Groups of one server, keyed by a Long.
     */
    public Map<Long, BESGroup> getBESGroupsByServer(Long besSqlServerId)
            throws BESGroupServiceException;

    List<BESGroup> getGroups() throws BESGroupServiceException;
}
