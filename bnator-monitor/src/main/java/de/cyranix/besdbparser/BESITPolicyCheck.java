/*
 * Syncs the rows of the ITPolicy2 table with the IT policies stored for this BES SQL Server.
 * Matched policies get their name and both allow flags rewritten, new ids are added, and stored
 * policies with no row are deleted at the end. An ITPolicyException from a single update, add or
 * delete is logged, and the loop moves on. One thrown elsewhere in the block ends the check with a
 * warning, while an SQLException reaches the caller.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.services.bes.ITPolicyException;
import de.cyranix.services.bes.ITPolicyService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

class BESITPolicyCheck extends BESDBCheck {
    private final Log logger;
    BESITPolicyCheck(LoggerFactory logFactory) {
        this.logger = logFactory.getLog(BESITPolicyCheck.class);
    }
    protected void execute(Connection besSqlServerConnection) throws SQLException {
        ITPolicyService itPolicyService = this.getServiceRegistry().getService(ITPolicyService.class);
        String policyQuery = "SELECT Id, PolicyName, AllowOtherEmailServices, AllowOtherBrowserServices FROM ITPolicy2";
        try (PreparedStatement pstmt = besSqlServerConnection.prepareStatement(policyQuery);
             ResultSet policyResultSet = pstmt.executeQuery()) {
            // The map is keyed by the policy's item id, which matches the Id column read below.
            Map<Long, BESITPolicy> itPolicyMap = itPolicyService.getITPolicyMapForSqlServer(this.getBesSqlServerId());

            // update known policies, add new ones and delete the ones that no longer exist
            while (policyResultSet.next()) {
                Long id = policyResultSet.getLong(1);
                String name = policyResultSet.getString(2);
                // Only the value 1 gives true. A value of 0 or 2 gives false, and so does a NULL
                // column, which getInt reads as 0.
                boolean allowOtherEmailServices = (policyResultSet.getInt(3) == 1);
                boolean allowOtherBrowserServices = (policyResultSet.getInt(4) == 1);

                if (itPolicyMap.containsKey(id)) {
                    BESITPolicy tempBean = itPolicyMap.get(id);
                    // All three fields are set and the update is sent on every run, even when
                    // nothing differs.
                    tempBean.setPolicyName(name);
                    tempBean.setAllowOtherEmailServices(allowOtherEmailServices);
                    tempBean.setAllowOtherBrowserServices(allowOtherBrowserServices);
                    try {
                        itPolicyService.updateITPolicy(tempBean);
                    } catch (ITPolicyException e) {
                        this.logger.warn("could not update itpolicy: " + name);
                        this.logger.debug(e.getMessage(), e);
                    }
                    // The entry is removed whether the update succeeded or not, so a policy that
                    // failed to update is still kept out of the delete pass.
                    itPolicyMap.remove(id);
                } else {
                    try {
                        itPolicyService.addITPolicy(id, this.getBesSqlServerId(), name, allowOtherEmailServices, allowOtherBrowserServices);
                    } catch (ITPolicyException e) {
                        this.logger.warn("could not add itpolicy: " + name);
                        this.logger.debug(e.getMessage(), e);
                    }
                }
            }

            Iterator<BESITPolicy> iter = itPolicyMap.values().iterator();
            while (iter.hasNext()) {
                BESITPolicy tempBean = iter.next();
                try {
                    itPolicyService.deleteITPolicy(tempBean.getIdId(), tempBean.getSqlServerId());
                } catch (ITPolicyException e) {
                    this.logger.warn("could not delete itpolicy: " + tempBean.getPolicyName());
                    this.logger.debug(e.getMessage(), e);
                }
            }
        } catch (ITPolicyException e) {
            this.logger.warn("error checking itpolicies");
            this.logger.debug(e.getMessage(), e);
        }
    }
}
