/*
 * Adds policy-specific operations to the generic ObjectService for BESITPolicy. A policy is
 * identified by its policy id and its BES SQL server id. Lookups go either by that pair or by a
 * SQL server bean and a policy name. The name lookup declares only ItemNotFoundException, not
 * ITPolicyException.
 */
package de.cyranix.services.bes;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.services.ItemNotFoundException;

import java.util.Map;

public interface ITPolicyService extends ObjectService<BESITPolicy, BESITPolicy.Id>
{
    /**
     * The policy is created under the given id in the given SQL server, with its name and its two
     * flags.
     */
    public void addITPolicy(Long itPolicyId, Long besSqlServerId, String policyName,
            boolean allowOtherEmailServices, boolean allowOtherBrowserServices) throws ITPolicyException;

    public void updateITPolicy(BESITPolicy itPolicy) throws ITPolicyException;

    public void deleteITPolicy(Long itPolicyId, Long besSqlServerId) throws ITPolicyException;

    public BESITPolicy getITPolicy(Long itPolicyId, Long besSqlServerId) throws ITPolicyException,
            ItemNotFoundException;

    public BESITPolicy getITPolicy(BESSqlServerDBBean sqlServer, String name) throws ItemNotFoundException;

    public BESITPolicy[] getITPolicies() throws ITPolicyException;

    public BESITPolicy[] getITPoliciesForSqlServer(Long besSqlServerId) throws ITPolicyException;

    public Map<Long, BESITPolicy> getITPolicyMapForSqlServer(Long besSqlServerId) throws ITPolicyException;

    /**
     * Turns a string into a BESITPolicy.Id, the key type of the extended ObjectService. It
     * declares no checked exception.
     */
    BESITPolicy.Id parseId(String id);
}
