/*
 * Stores and reads IM server records in the imserver table with plain JDBC, turning each row into
 * an IMServerDBBean and back. Every method wraps its SQL in an anonymous ConnectionWrapper: its
 * doWork runs the statement, and the work() call returns what doWork produced to the caller.
 * Update, delete and single lookup address a record by the pair Id and BESSqlServerId. The list
 * and map queries filter by host, by SQL server or not at all. All selects share one column list,
 * so the row mapper can read columns by position, and the two map queries add the joined host name
 * as a thirteenth column. The three writing methods are synchronized on this instance, but the
 * readers are not.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.db.materials.identifier.IMServerIdentifier;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.IMServerService;
import de.cyranix.services.bes.IMServerServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Package-private, so only code in this package can construct it; it fixes the parent's type
 * arguments to Void and Serializable and maps rows itself with JDBC.
 */
@SuppressWarnings("unchecked")
class IMServerServiceImpl extends BNatorServiceImpl<Void, Serializable> implements IMServerService {
    /**
     * The column order here is the order of the twelve parameters bound in addIMServer, so a
     * change to either must be mirrored in the other.
     */
    private static final String INSERT_IM_SERVER = "INSERT INTO imserver (Id, BESServerId, BESSqlServerId, HostId, MachineName, DisplayName, Type, Host, Port, " +
            "Transport, DomainName, Version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The key columns Id and BESSqlServerId come last, as parameters 11 and 12, and are only
     * matched, never changed; every other column is overwritten from the bean.
     */
    private static final String UPDATE_IM_SERVER = "UPDATE imserver SET BESServerId = ?, HostId = ?, MachineName = ?, DisplayName = ?, Type = ?, Host = ?, Port = ?, " +
            "Transport = ?, DomainName = ?, Version = ? WHERE Id = ? AND BESSqlServerId = ?";
    /**
     * Removes only the row matching both keys; if none matches, nothing is deleted and the method
     * still returns normally.
     */
    private static final String DELETE_IM_SERVER = "DELETE FROM imserver WHERE Id = ? AND BESSqlServerId = ?";
    /**
     * Shared column list for every select; its order is exactly the positions 1 to 12 read by
     * getIMServerDBBeanFromResultSet, so reordering or inserting columns here breaks the mapping.
     */
    private static final String IMSERVER_SELECT = "imserver.Id, imserver.BESServerId, imserver.BESSqlServerId, imserver.HostId, imserver.MachineName, imserver.DisplayName, " +
            "imserver.Type, imserver.Host, imserver.Port, imserver.Transport, imserver.DomainName, imserver.Version";
    /**
     * Same key pair as update and delete; getIMServer uses only the first matching row.
     */
    private static final String SELECT_IM_SERVER_BY_ID = "SELECT " + IMSERVER_SELECT + " FROM imserver WHERE Id = ? AND BESSqlServerId = ?";
    /**
     * Keyed by BESServerId within one SQL server; getIMServerForBESServer takes the first match.
     */
    private static final String SELECT_IM_SERVER_BY_BES_SERVER = "SELECT " + IMSERVER_SELECT + " FROM imserver WHERE BESServerId = ? AND BESSqlServerId = ?";
    /**
     * Filters on HostId alone, so servers belonging to any SQL server on that host are returned.
     */
    private static final String SELECT_IM_SERVERS_BY_HOST = "SELECT " + IMSERVER_SELECT + " FROM imserver WHERE HostId = ?";
    private static final String SELECT_IM_SERVERS = "SELECT " + IMSERVER_SELECT + " FROM imserver";
    private static final String SELECT_IM_SERVERS_BY_SQL_SERVER = "SELECT " + IMSERVER_SELECT + " FROM imserver WHERE BESSqlServerId = ?";
    /**
     * Appends hosts.Host as column 13; the inner join drops IM servers whose HostId has no row in
     * hosts, so the map can hold fewer entries than getIMServers returns.
     */
    private static final String SELECT_IM_SERVER_MAP = "SELECT " + IMSERVER_SELECT + ", hosts.Host FROM imserver " +
            "INNER JOIN hosts ON imserver.HostId = hosts.Id";
    private static final String SELECT_IM_SERVER_MAP_FOR_SQL_SERVER = "SELECT " + IMSERVER_SELECT + ", hosts.Host FROM imserver " +
            "INNER JOIN hosts ON imserver.HostId = hosts.Id WHERE imserver.BESSqlServerId = ?";

    /**
     * Passes the database service on and fixes the parent's class argument to Void.
     */
    IMServerServiceImpl(DatabaseService dbService) {
        super(dbService, Void.class);
    }

    @Override
    public synchronized void addIMServer(final IMServerDBBean imServer) throws IMServerServiceException {
        // The anonymous wrapper supplies the SQL step and work() runs it; the whole insert happens
        // while this instance's lock is held, so two writes through the same service never
        // interleave. The Id is bound from the bean and not generated here, so the caller must
        // supply it.
        new ConnectionWrapper<Void>() {
            @Override
            protected Void doWork(Connection connection) throws SQLException {
                PreparedStatement stmt = getConnection().prepareStatement(INSERT_IM_SERVER);
                stmt.setLong(1, imServer.getId());
                stmt.setLong(2, imServer.getBesServerId());
                stmt.setLong(3, imServer.getBesSqlServerId());
                stmt.setLong(4, imServer.getHostId());
                stmt.setString(5, imServer.getMachineName());
                stmt.setString(6, imServer.getDisplayName());
                stmt.setInt(7, imServer.getType());
                stmt.setString(8, imServer.getHostname());
                stmt.setInt(9, imServer.getPort());
                stmt.setInt(10, imServer.getTransport());
                stmt.setString(11, imServer.getDomainName());
                stmt.setString(12, imServer.getVersion());
                // The result of execute is ignored; success is assumed unless an SQLException is
                // thrown, which propagates out of doWork into the wrapper.
                stmt.execute();
                stmt.close();

                return null;
            }
        }.work();
    }

    @Override
    public synchronized void updateIMServer(final IMServerDBBean imServer) throws IMServerServiceException {
        new ConnectionWrapper<Void>() {
            @Override
            protected Void doWork(Connection connection) throws SQLException {
                PreparedStatement stmt = getConnection().prepareStatement(UPDATE_IM_SERVER);
                stmt.setLong(1, imServer.getBesServerId());
                stmt.setLong(2, imServer.getHostId());
                stmt.setString(3, imServer.getMachineName());
                stmt.setString(4, imServer.getDisplayName());
                stmt.setInt(5, imServer.getType());
                stmt.setString(6, imServer.getHostname());
                stmt.setInt(7, imServer.getPort());
                stmt.setInt(8, imServer.getTransport());
                stmt.setString(9, imServer.getDomainName());
                stmt.setString(10, imServer.getVersion());
                // Parameters 11 and 12 fill the WHERE clause; if no row has this Id and
                // BESSqlServerId pair, the update changes nothing and the method still returns
                // normally.
                stmt.setLong(11, imServer.getId());
                stmt.setLong(12, imServer.getBesSqlServerId());
                stmt.execute();
                stmt.close();
                return null;
            }
        }.work();
    }

    @Override
    public synchronized void deleteIMServer(final Long id, final Long besSqlServerId) throws IMServerServiceException {
        new ConnectionWrapper<Void>() {
            @Override
            protected Void doWork(Connection connection) throws SQLException {
                PreparedStatement stmt = getConnection().prepareStatement(DELETE_IM_SERVER);
                // id and besSqlServerId are Long objects unboxed by setLong, so a null argument
                // throws NullPointerException inside doWork.
                stmt.setLong(1, id);
                stmt.setLong(2, besSqlServerId);
                stmt.execute();
                stmt.close();
                return null;
            }
        }.work();
    }

    /**
     * Reads the current row by position, so it assumes the twelve IMSERVER_SELECT columns start at
     * column 1. For a SQL NULL in a numeric column, JDBC getLong and getInt give 0, so a missing
     * HostId, for example, arrives as 0L rather than null. The cursor is not moved here; callers
     * advance it with next().
     */
    private IMServerDBBean getIMServerDBBeanFromResultSet(ResultSet resultSet) throws SQLException {
        Long id = resultSet.getLong(1);
        Long besServerId = resultSet.getLong(2);
        Long besSqlServerId = resultSet.getLong(3);
        Long hostId = resultSet.getLong(4);
        String machineName = resultSet.getString(5);
        String displayName = resultSet.getString(6);
        int type = resultSet.getInt(7);
        String host = resultSet.getString(8);
        int port = resultSet.getInt(9);
        int transport = resultSet.getInt(10);
        String domainName = resultSet.getString(11);
        String version = resultSet.getString(12);

        IMServerDBBean imServer = new IMServerDBBean();
        imServer.setId(id);
        imServer.setBesServerId(besServerId);
        imServer.setBesSqlServerId(besSqlServerId);
        imServer.setHostId(hostId);
        imServer.setMachineName(machineName);
        imServer.setDisplayName(displayName);
        imServer.setType(type);
        imServer.setHostname(host);
        imServer.setPort(port);
        imServer.setTransport(transport);
        imServer.setDomainName(domainName);
        imServer.setVersion(version);
        return imServer;
    }

    @Override
    public IMServerDBBean getIMServer(final Long id, final Long besSqlServerId) throws IMServerServiceException, ItemNotFoundException {
        // doWork returns null when the query yields no row, and that null is turned into
        // ItemNotFoundException after work() returns, so callers never receive null.
        IMServerDBBean result = new ConnectionWrapper<IMServerDBBean>() {
            @Override
            protected IMServerDBBean doWork(Connection connection) throws SQLException {
                PreparedStatement stmt = getConnection().prepareStatement(SELECT_IM_SERVER_BY_ID);
                stmt.setLong(1, id);
                stmt.setLong(2, besSqlServerId);

                ResultSet resultSet = stmt.executeQuery();
                IMServerDBBean result;
                // If more than one row matches, only the first is mapped and the rest are ignored.
                if (resultSet.next()) {
                    result = getIMServerDBBeanFromResultSet(resultSet);
                } else {
                    result = null;
                }
                resultSet.close();
                stmt.close();
                return result;
            }
        }.work();
        if (result == null){
            throw new ItemNotFoundException("IMServer not found");
        }
        return result;
    }

    @Override
    public IMServerDBBean getIMServerForBESServer(final Long besServerId, final Long besSqlServerId) throws IMServerServiceException, ItemNotFoundException {
        // Same pattern as getIMServer but keyed by BESServerId, and a missing match likewise
        // becomes ItemNotFoundException.
        IMServerDBBean result = new ConnectionWrapper<IMServerDBBean>() {
            @Override
            protected IMServerDBBean doWork(Connection connection) throws SQLException {
                PreparedStatement stmt = getConnection().prepareStatement(SELECT_IM_SERVER_BY_BES_SERVER);
                stmt.setLong(1, besServerId);
                stmt.setLong(2, besSqlServerId);

                ResultSet resultSet = stmt.executeQuery();
                IMServerDBBean result;
                if (resultSet.next()) {
                    result = getIMServerDBBeanFromResultSet(resultSet);
                } else {
                    result = null;
                }
                resultSet.close();
                stmt.close();
                return result;
            }
        }.work();
        if (result == null){
            throw new ItemNotFoundException("IMServer not found");
        }
        return result;
    }

    @Override
    public IMServerDBBean[] getIMServersByHostId(final Long hostId) throws IMServerServiceException {
        // Collects every matching row in query order; with no matches the list stays empty and the
        // method returns a zero-length array, never null.
        ArrayList<IMServerDBBean> result = new ConnectionWrapper<ArrayList<IMServerDBBean>>() {
            @Override
            protected ArrayList<IMServerDBBean> doWork(Connection connection) throws SQLException {
                ArrayList<IMServerDBBean> result = new ArrayList<>();
                PreparedStatement stmt = getConnection().prepareStatement(SELECT_IM_SERVERS_BY_HOST);
                stmt.setLong(1, hostId);
                ResultSet resultSet = stmt.executeQuery();
                while (resultSet.next()) {
                    result.add(getIMServerDBBeanFromResultSet(resultSet));
                }
                resultSet.close();
                stmt.close();
                return result;
            }
        }.work();
        // Converts to an exactly sized array; for three rows, toArray fills the supplied array of
        // length 3 and returns that same array.
        return result.toArray(new IMServerDBBean[result.size()]);
    }

    @Override
    public IMServerDBBean[] getIMServers() throws IMServerServiceException {
        // No WHERE clause, so every row of imserver is loaded into memory in one call.
        ArrayList<IMServerDBBean> result = new ConnectionWrapper<ArrayList<IMServerDBBean>>() {
            @Override
            protected ArrayList<IMServerDBBean> doWork(Connection connection) throws SQLException {
                ArrayList<IMServerDBBean> result = new ArrayList<>();
                PreparedStatement stmt = getConnection().prepareStatement(SELECT_IM_SERVERS);
                ResultSet resultSet = stmt.executeQuery();
                while (resultSet.next()) {
                    result.add(getIMServerDBBeanFromResultSet(resultSet));
                }
                resultSet.close();
                stmt.close();
                return result;
            }
        }.work();

        return result.toArray(new IMServerDBBean[result.size()]);
    }

    @Override
    public IMServerDBBean[] getIMServersForBESSqlServer(final Long besSqlServerId) throws IMServerServiceException {
        // Returns all servers of one SQL server, possibly spread over several hosts, and an empty
        // array if there are none.
        ArrayList<IMServerDBBean> result = new ConnectionWrapper<ArrayList<IMServerDBBean>>() {
            @Override
            protected ArrayList<IMServerDBBean> doWork(Connection connection) throws SQLException {
                ArrayList<IMServerDBBean> result = new ArrayList<>();
                PreparedStatement stmt = getConnection().prepareStatement(SELECT_IM_SERVERS_BY_SQL_SERVER);
                stmt.setLong(1, besSqlServerId);
                ResultSet resultSet = stmt.executeQuery();
                while (resultSet.next()) {
                    result.add(getIMServerDBBeanFromResultSet(resultSet));
                }
                resultSet.close();
                stmt.close();
                return result;
            }
        }.work();
        return result.toArray(new IMServerDBBean[result.size()]);
    }


    @Override
    public Map<IMServerIdentifier, IMServerDBBean> getImServerMap()
            throws IMServerServiceException {
        // Builds a map whose key combines host id, joined host name, server id, BES server id and
        // SQL server id. Because this is a HashMap, rows whose identifiers compare equal overwrite
        // each other, and the later row wins.
        Map<IMServerIdentifier, IMServerDBBean> result = new ConnectionWrapper<Map<IMServerIdentifier,IMServerDBBean>>() {
            @Override
            protected Map<IMServerIdentifier, IMServerDBBean> doWork(Connection connection) throws SQLException {
                Map<IMServerIdentifier, IMServerDBBean> result = new HashMap<>();
                PreparedStatement stat = getConnection().prepareStatement(SELECT_IM_SERVER_MAP);
                ResultSet resultSet = stat.executeQuery();
                while (resultSet.next()) {
                    IMServerDBBean imServer = getIMServerDBBeanFromResultSet(resultSet);
                    // hosts.Host from the join
                    String host = resultSet.getString(13);
                    IMServerIdentifier identifier = new IMServerIdentifier(imServer.getHostId(), host, imServer.getId(), imServer.getBesServerId(), imServer.getBesSqlServerId());
                    result.put(identifier, imServer);
                }
                resultSet.close();
                stat.close();
                return result;
            }
        }.work();
        // The map is returned as built, a mutable HashMap, and it is empty when no joined rows
        // exist.
        return result;
    }

    @Override
    public Map<IMServerIdentifier, IMServerDBBean> getImServerMap(final Long besSqlServerId)
            throws IMServerServiceException {
        // Same as the parameterless map, but the WHERE clause on imserver.BESSqlServerId restricts
        // it to one SQL server.
        Map<IMServerIdentifier, IMServerDBBean> result = new ConnectionWrapper<Map<IMServerIdentifier,IMServerDBBean>>() {
            @Override
            protected Map<IMServerIdentifier, IMServerDBBean> doWork(Connection connection) throws SQLException {
                Map<IMServerIdentifier, IMServerDBBean> result = new HashMap<>();
                PreparedStatement stat = getConnection().prepareStatement(SELECT_IM_SERVER_MAP_FOR_SQL_SERVER);
                // A null besSqlServerId fails on unboxing here, before the query runs.
                stat.setLong(1, besSqlServerId);
                ResultSet resultSet = stat.executeQuery();
                while (resultSet.next()) {
                    IMServerDBBean imServer = getIMServerDBBeanFromResultSet(resultSet);
                    // hosts.Host from the join
                    String host = resultSet.getString(13);
                    IMServerIdentifier identifier = new IMServerIdentifier(imServer.getHostId(), host, imServer.getId(), imServer.getBesServerId(), imServer.getBesSqlServerId());
                    result.put(identifier, imServer);
                }
                resultSet.close();
                stat.close();
                return result;
            }
        }.work();
        // Like the unfiltered variant, the result is empty rather than null when the SQL server
        // has no IM servers with a matching host.
        return result;
    }

}
