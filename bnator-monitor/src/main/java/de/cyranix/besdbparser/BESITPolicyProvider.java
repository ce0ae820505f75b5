/*
 * Loads IT policies for the shared Cache by the item id and server id in the key. When the service
 * throws ItemNotFoundException, get returns null, which the cache caller sees as a missing policy.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.ITPolicyService;
import de.cyranix.utils.Cache;

class BESITPolicyProvider implements Cache.Provider<BESITPolicy.Id, BESITPolicy> {
    private ITPolicyService itPolicyService;

    BESITPolicyProvider(ITPolicyService itPolicyService) {
        this.itPolicyService = itPolicyService;
    }

    public BESITPolicy get(BESITPolicy.Id key) {
        try {
            return itPolicyService.getITPolicy(key.getItemId(), key.getBesSqlServerId());
        } catch (ItemNotFoundException e) {
        }
        return null;
    }
}
