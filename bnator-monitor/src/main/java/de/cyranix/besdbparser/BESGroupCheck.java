/*
 * Syncs the rows of the GroupConfig table with the groups stored for this server. Each row updates
 * a known group or adds a new one, and links it to its IT policy by id. A known group is removed
 * from the loaded map once matched, so the groups still left at the end have no row and are
 * deleted.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESGroup;
import de.cyranix.materials.bes.BESITPolicy;
import de.cyranix.services.bes.BESGroupService;
import de.cyranix.services.bes.ITPolicyService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;

class BESGroupCheck extends BESDBCheck{

    private final Log logger;

    BESGroupCheck(LoggerFactory logFactory) {
        this.logger = logFactory.getLog(BESGroupCheck.class);
    }

    protected void execute(Connection besSqlServerConnection) throws SQLException {
        // Without the table nothing is read or deleted, so the stored groups stay as they are.
        if (!this.hasTable(besSqlServerConnection, "GroupConfig")) {
            this.logger.debug("GroupConfig not found, skipping Group check");
            return;
        }
        this.logger.info("Checking BESGroups");
        BESGroupService besGroupService = this.getServiceRegistry().getService(BESGroupService.class);
        ITPolicyService itPolicyService = this.getServiceRegistry().getService(ITPolicyService.class);

        // The map is keyed by the group's item id, which is the same value read from the Id column
        // below.
        Map<Long, BESGroup> groups = besGroupService.getBESGroupsByServer(this.getBesSqlServerId());
        PreparedStatement pstmt = besSqlServerConnection.prepareStatement("SELECT Id, GroupName, Description, CreationTime, " +
                "ITPolicy2Id FROM GroupConfig");
        try {
        ResultSet resultSet = pstmt.executeQuery();
        while (resultSet.next()) {
            BESGroup.Id id = new BESGroup.Id(resultSet.getLong("Id"), this.getBesSqlServer());
            BESGroup group;
            if (groups.containsKey(id.getItemId()))
                group = groups.get(id.getItemId());
            else {
                group = new BESGroup();
                group.setId(id);
                group.setBesSqlServer(this.getBesSqlServer());
            }

            group.setName(resultSet.getString("GroupName"));
            group.setDescription(resultSet.getString("Description"));
            group.setCreationTime(resultSet.getDate("CreationTime"));
            BESITPolicy.Id itPolicyId = new BESITPolicy.Id(resultSet.getLong("ITPolicy2Id"), this.getBesSqlServer());
            // The policy is fetched from ITPolicyService for each row, using the ITPolicy2Id
            // column and this server.
            BESITPolicy itPolicy = itPolicyService.getObject(itPolicyId);
            group.setITPolicy(itPolicy);

            // Removing the matched entry here keeps it out of the delete pass below.
            if (groups.containsKey(group.getId().getItemId())) {
                groups.remove(group.getId().getItemId());
                besGroupService.updateBESGroup(group);
            } else {
                besGroupService.addBESGroup(group);
            }

        }
        } finally {
            // If the query or a service call throws, the statement is still closed, but the delete
            // loop below is never reached.
            pstmt.close();
        }
        for (BESGroup group : groups.values()) {
            besGroupService.deleteObject(group);
        }
        this.logger.info("Checking BESGroups finished");
    }
}
