/*
 * Syncs the rows of the IMConfig table with the IM servers stored for this BES SQL Server. Each
 * row is looked up in a map of stored servers. A match is removed from the map, and only its
 * changed fields are written back. A new row is added once its BES server is found, with a host
 * record looked up or created for its machine name. Stored servers still in the map after all rows
 * are read have no row and are deleted. If IMConfig is missing, nothing is changed.
 */
package de.cyranix.besdbparser;

import de.cyranix.db.materials.identifier.IMServerIdentifier;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.IMServerService;
import de.cyranix.services.host.HostService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

class BESIMServerCheck extends BESDBCheck {
    private final Log logger;
    BESIMServerCheck(LoggerFactory logFactory) {
        this.logger = logFactory.getLog(BESIMServerCheck.class);
    }
    protected void execute(Connection besSqlServerConnection) throws SQLException {
        HostService hostService = this.getServiceRegistry().getService(HostService.class);
        BESService besService = this.getServiceRegistry().getService(BESService.class);
        IMServerService imServerService = this.getServiceRegistry().getService(IMServerService.class);

        this.logger.debug("Checking IMServers");
        // The map is loaded before the table check. When the table is missing the map goes unused
        // and no stored server is deleted.
        Map<IMServerIdentifier, IMServerDBBean> imServerMap = imServerService.getImServerMap(this.getBesSqlServerId());
        boolean found = this.hasTable(besSqlServerConnection, "IMConfig");
        if(found) {
            String statement = "SELECT Id, ServerConfigId, MachineName, DisplayName, Type, Host, Port, Transport, DomainName, Version " +
                    "FROM IMConfig";
            PreparedStatement pstmt = besSqlServerConnection.prepareStatement(statement);
            try {
            ResultSet serversResultSet = pstmt.executeQuery();
            while (serversResultSet.next()) {
                // getLong and getInt return 0 for SQL NULL, so an empty Type, Port or Transport
                // column compares as 0 below.
                Long id = serversResultSet.getLong(1);
                Long serverConfigId = serversResultSet.getLong(2);
                String machineName = serversResultSet.getString(3);
                String displayName = serversResultSet.getString(4);
                int type = serversResultSet.getInt(5);
                String host = serversResultSet.getString(6);
                int port = serversResultSet.getInt(7);
                int transport = serversResultSet.getInt(8);
                String domainName = serversResultSet.getString(9);
                String version = serversResultSet.getString(10);
                // The identifier carries only the row id, its server config id and this server's
                // id. Finding it in the map depends on how IMServerIdentifier compares keys.
                IMServerIdentifier identifier = new IMServerIdentifier(null, null, id, serverConfigId, this.getBesSqlServerId());
                if (imServerMap.containsKey(identifier)) {
                    // Removing the match here, before any update, is what keeps it out of the
                    // delete pass at the end.
                    IMServerDBBean imServer = imServerMap.remove(identifier);
                    // changed records whether any field differs, so updateIMServer runs once per
                    // row and only when needed. A stored null machine name is never replaced by
                    // the first check below.
                    boolean changed = false;
                    // When the machine differs, the host is looked up or created with default
                    // values, and the machine name is updated.
                    if (imServer.getMachineName() != null && !imServer.getMachineName().equals(machineName)) {
                        HostDBBean hostDBBean = null;
                        try {
                            hostDBBean = hostService.getHost(machineName);
                        } catch(ItemNotFoundException e) {
                            hostDBBean = new HostDBBean();
                            hostDBBean.setHost(machineName);
                            hostDBBean.setActive(true);
                            hostDBBean.setUnreachable(false);
                            hostDBBean.setAveragePingTime(0);
                            hostService.addHost(hostDBBean);
                        }
                        imServer.setHostId(hostDBBean.getId());
                        imServer.setMachineName(machineName);
                        changed = true;
                    }
                    if (imServer.getType() != type) {
                        changed = true;
                        imServer.setType(type);
                    }
                    if (imServer.getPort() != port) {
                        changed = true;
                        imServer.setPort(port);
                    }
                    if (imServer.getTransport() != transport) {
                        changed = true;
                        imServer.setTransport(transport);
                    }
                    // This comparison sets the hostname to the Host column whenever they differ.
                    if ((imServer.getHostname() == null && host != null) || (imServer.getHostname() != null && !imServer.getHostname().equals(host))) {
                        imServer.setHostname(host);
                        changed = true;
                    }
                    // This uses the same null-aware comparison as the hostname. Two nulls count as
                    // equal, and a stored "a" with a NULL column sets the field to null.
                    if ((imServer.getDisplayName() == null && displayName != null) || (imServer.getDisplayName() != null && !imServer.getDisplayName().equals(displayName))) {
                        imServer.setDisplayName(displayName);
                        changed = true;
                    }
                    if ((imServer.getDomainName() == null && domainName != null) || (imServer.getDomainName() != null && !imServer.getDomainName().equals(domainName))) {
                        imServer.setDomainName(domainName);
                        changed = true;
                    }
                    if ((imServer.getVersion() == null && version != null) || (imServer.getVersion() != null && !imServer.getVersion().equals(version))) {
                        imServer.setVersion(version);
                        changed = true;
                    }
                    // A row with no differences causes no write.
                    if (changed)
                        imServerService.updateIMServer(imServer);
                } else {
                    // Rows whose machine name is null, empty or the literal "null" are skipped and
                    // never stored.
                    if (machineName != null && !"".equals(machineName) && !"null".equals(machineName)) {
                        HostDBBean hostDBBean = null;
                        try {
                            hostDBBean = hostService.getHost(machineName);
                        } catch(ItemNotFoundException e) {
                            hostDBBean = new HostDBBean();
                            hostDBBean.setHost(machineName);
                            hostDBBean.setActive(true);
                            hostDBBean.setUnreachable(false);
                            hostDBBean.setAveragePingTime(0);
                            hostService.addHost(hostDBBean);
                        }
                        try {
                            // This lookup runs after the host step, so when it fails the host
                            // record from above remains even though no IM server is added.
                            BESServerDBBean besServer = besService.getBESServerById(serverConfigId, this.getBesSqlServerId());
                            IMServerDBBean imServer = new IMServerDBBean();
                            imServer.setId(id);
                            // The BES server id comes from getBesId on the looked-up bean, not
                            // from the ServerConfigId column itself.
                            imServer.setBesServerId(besServer.getBesId());
                            imServer.setBesSqlServerId(this.getBesSqlServerId());
                            imServer.setHostId(hostDBBean.getId());
                            imServer.setMachineName(machineName);
                            imServer.setDisplayName(displayName);
                            imServer.setType(type);
                            imServer.setHostname(host);
                            imServer.setPort(port);
                            imServer.setTransport(transport);
                            imServer.setDomainName(domainName);
                            imServer.setVersion(version);
                            imServerService.addIMServer(imServer);
                        }
                        catch(ItemNotFoundException e){
                            // skip IM servers whose BES server is unknown
                        }
                    }
                }
            }
            } finally {
                pstmt.close();
            }
            // This is reached only when every row was processed without an exception. Each
            // remaining stored server is deleted by its id and its own BES SQL Server id.
            Iterator<IMServerDBBean> iter = imServerMap.values().iterator();
            while (iter.hasNext()) {
                IMServerDBBean imServer = iter.next();
                imServerService.deleteIMServer(imServer.getId(), imServer.getBesSqlServerId());
            }
        }
        this.logger.debug("Checking IMServers finished");
    }
}
