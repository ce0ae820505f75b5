/*
 * Synchronises the BES servers listed in one BES SQL Server's ServerConfig table with the stored
 * BES server records for that SQL server. Each row's mail store type text is mapped to a
 * BESMailStoreType constant, and rows with any other value are skipped. A stored bean whose BES id
 * matches the row is updated field by field and saved once, only if something differed. A row with
 * no matching bean becomes a new bean. Both paths resolve the host through getHostOrCreate, and
 * Notes servers are also linked to a Domino server. Stored servers that no longer appear in the
 * table are left untouched.
 */
package de.cyranix.besdbparser;

import com.drarivel.bnator.domainvalues.BESMailStoreType;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.domino.DominoServerService;
import de.cyranix.services.host.HostService;
import de.cyranix.services.host.HostServiceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.apache.commons.logging.Log;

/**
 * Gets its service registry and BES SQL Server id from BESDBCheck, so execute relies on those
 * being set before it runs.
 */
class BESServerCheck extends BESDBCheck {

    private final Log logger;

    BESServerCheck(LoggerFactory logFactory) {
        this.logger = logFactory.getLog(BESServerCheck.class);
    }

    @Override
    protected void execute(Connection besSqlServerConnection) throws SQLException {
        BESService besService = getServiceRegistry().getService(BESService.class);
        DominoServerService dominoServerService = getServiceRegistry().getService(DominoServerService.class);
        logger.info("Checking BESServers");

        // Loads every stored server for this SQL server once; each table row is then matched
        // against this array by BES id.
        BESServerDBBean[] serverBeans = besService.getBESServersBySqlServerId(getBesSqlServerId());
        // Column positions here match the getXxx(1..9) reads below, so adding or reordering
        // columns means renumbering those reads.
        PreparedStatement pstmt = besSqlServerConnection.prepareStatement("SELECT Id, ServerDN, MachineName, ServiceName, DisplayName, BESVersion, SRPHostName, SRPId, MailStoreType FROM ServerConfig");
        try {
        ResultSet serversResultSet = pstmt.executeQuery();
        while (serversResultSet.next()) {
            Long id = serversResultSet.getLong(1);
            String serverDN = serversResultSet.getString(2);
            String machineName = serversResultSet.getString(3);
            String serviceName = serversResultSet.getString(4);
            String displayName = serversResultSet.getString(5);
            String dispatcherVersion = serversResultSet.getString(6);
            String srpHostName = serversResultSet.getString(7);
            String srpId = serversResultSet.getString(8);
            String mailStoreTypeString = serversResultSet.getString(9);

            // 1 = Exchange, 2 = Notes, 3 = GroupWise
            int mailStoreType;
            if ("Exchange".equals(mailStoreTypeString)) {
                mailStoreType = BESMailStoreType.TYPE_EXCHANGE;
            } else if ("Notes".equals(mailStoreTypeString)) {
                mailStoreType = BESMailStoreType.TYPE_DOMINO;
            } else if ("GroupWise".equals(mailStoreTypeString)) {
                mailStoreType = BESMailStoreType.TYPE_GROUPWISE;
            } else {
                logger.warn("Unknown BES MailStoreType found");
                // Skips the row entirely, so a server with an unrecognised mail store type is
                // neither updated nor added.
                continue;
            }


            boolean found = false;
            // The scan does not stop at the first match, so every stored bean with this BES id
            // gets the same update.
            for (int i = 0; i < serverBeans.length; i++) {
                BESServerDBBean bean = serverBeans[i];
                if (bean.getBesId().equals(id)) {
                    found = true;

                    boolean changed = false;
                    // Null-aware comparisons, so a null BESVersion, SRPHostName or SRPId also
                    // counts as a change.
                    if (!Objects.equals(dispatcherVersion, bean.getDispatcherVersion())) {
                        changed = true;
                        bean.setDispatcherVersion(dispatcherVersion);
                    }
                    if (!Objects.equals(srpHostName, bean.getSrpHost())) {
                        changed = true;
                        bean.setSrpHost(srpHostName);
                    }
                    if (!Objects.equals(srpId, bean.getSrpIdentifier())) {
                        changed = true;
                        bean.setSrpIdentifier(srpId);
                    }

                    // Chooses the display name by priority: a usable machine name, then the
                    // service name, then the display name. Empty strings and the literal text
                    // "null" count as missing. If none is usable, the stored name is kept.
                    if (machineName != null && !"".equals(machineName) && !"null".equals(machineName)) {
                        if (!machineName.equals(bean.getName())) {
                            changed = true;
                            bean.setName(machineName);
                        }
                    } else if (serviceName != null && !"".equals(serviceName) && !"null".equals(serviceName)) {
                        if (!serviceName.equals(bean.getName())) {
                            changed = true;
                            bean.setName(serviceName);
                        }
                    } else if (displayName != null && !"".equals(displayName) && !"null".equals(displayName)) {
                        if (!displayName.equals(bean.getName())) {
                            changed = true;
                            bean.setName(displayName);
                        }
                    }

                    // Null-aware like the checks above: a null service name replaces a non-null
                    // stored one, and equal values leave changed untouched.
                    if (serviceName != null && !serviceName.equals(bean.getServiceName()) || serviceName == null && bean.getServiceName() != null) {
                        bean.setServiceName(serviceName);
                        changed = true;
                    }

                    // Lookup order is machine name, server DN, service name, display name, so the
                    // machine name wins when several hosts exist.
                    HostDBBean hostDBBean = getHostOrCreate(machineName, serverDN, serviceName, displayName);
                    // A null host, when no name is usable, leaves the stored host as it is. The
                    // Domino link below is refreshed only when the host actually changes.
                    if (hostDBBean != null && !hostDBBean.getId().equals(bean.getHostId())) {
                        bean.setHost(hostDBBean);
                        if (mailStoreType == BESMailStoreType.TYPE_DOMINO) {
                            DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(hostDBBean);
                            bean.setDominoServerId(dominoServer.getId());
                        }

                        changed = true;
                    }

                    if (changed){
                        besService.updateBESServer(bean);
                    }


                }
            }

            if (!found) {

                BESServerDBBean besServerBean = new BESServerDBBean();
                HostDBBean hostDBBean = getHostOrCreate(machineName, serverDN, serviceName, displayName);
                // Without a host no record is written, so the same row is retried on the next run.
                if (hostDBBean == null) {
                    continue; // skip adding this server -> will be tried next BESCheck
                }
                // The key combines the BES id from the table with this SQL server's id, so equal
                // BES ids on different SQL servers stay distinct.
                besServerBean.setId(new BESServerDBBean.Id(id, getBesSqlServerId()));
                besServerBean.setHost(hostDBBean);
                // As in the update path, a missing machine name falls back to the service name,
                // then to the display name.
                if (machineName != null && !machineName.equals("") && !machineName.equals("null")) {
                    besServerBean.setName(machineName);
                } else if (serviceName != null && !"".equals(serviceName) && !"null".equals(serviceName)) {
                    besServerBean.setName(serviceName);
                } else {
                    // Unlike the update path, the display name is used here even when it is empty
                    // or null.
                    besServerBean.setName(displayName);
                }
                besServerBean.setVersion(dispatcherVersion);
                besServerBean.setSrpIdentifier(srpId);
                besServerBean.setBuild("");

                besServerBean.setMailStoreType(mailStoreType);
                besServerBean.setServiceName(serviceName);
                if (mailStoreType == BESMailStoreType.TYPE_DOMINO) {
                    DominoServer dominoServer = dominoServerService.getOrCreateServersByHost(hostDBBean);
                    besServerBean.setDominoServerId(dominoServer.getId());
                }


                besService.addBESServer(besServerBean);

            }
        }
        } finally {
            pstmt.close();
        }
        logger.info("Checking BESServers finished");
    }

    /**
     * Resolves a host from candidate names given in priority order. It returns the first stored
     * host found under a usable name, otherwise it creates one under the first usable name. It
     * returns null when no name is usable.
     */
    private HostDBBean getHostOrCreate(String... hostNames) throws HostServiceException {
        HostService hostService = getServiceRegistry().getService(HostService.class);
        HostDBBean hostDBBean = null;
        for (String hostName : hostNames) {
            // Empty strings and the literal text "null" are treated like null and never looked up.
            if (hostName == null || "".equals(hostName) || "null".equals(hostName)) {
                continue;
            }
            try {
                hostDBBean = hostService.getHost(hostName);
                // Stops at the first hit. An ItemNotFoundException only moves on to the next
                // candidate.
                break;
            } catch (ItemNotFoundException ignored) {
                // don't panic, we will simply create the host if none is found
            }
        }

        if (hostDBBean == null) {

            String host = null;
            // Keeps replacing host until it holds a usable value, which leaves host as the first
            // usable name. Example: (null, "a", "b") gives "a".
            for (String hostName : hostNames) {
                if (host == null || "".equals(host) || "null".equals(host)) {
                    host = hostName;
                }
            }

            if (host == null || "".equals(host) || "null".equals(host)) {
                return null;
            }
            // New hosts start active and reachable, with an average ping time of 0, before addHost
            // stores them.
            hostDBBean = new HostDBBean();
            hostDBBean.setHost(host);
            hostDBBean.setActive(true);
            hostDBBean.setUnreachable(false);
            hostDBBean.setAveragePingTime(0);
            hostService.addHost(hostDBBean);
        }
        return hostDBBean;
    }
}
