/*
 * Loads groups for the shared Cache by the item id and server id in the key. A
 * BESGroupServiceException is swallowed and get returns null, so the caller sees a failure as a
 * missing group.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESGroup;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.BESGroupServiceException;
import de.cyranix.utils.Cache;

class BESGroupProvider implements Cache.Provider<BESGroup.Id, BESGroup> {

    private final BESGroupService besGroupService;

    BESGroupProvider(BESGroupService besGroupService) {
        this.besGroupService = besGroupService;
    }

    public BESGroup get(BESGroup.Id key) {
        try {
            return besGroupService.getBESGroup(key.getItemId(), key.getBesSqlServerId());
        } catch (BESGroupServiceException e) {
        }
        return null;
    }
}
