/*
 * Stores and reads router rows over plain JDBC, running each operation inside a ConnectionWrapper
 * whose doWork builds an SQL string and whose work() returns the result. A router is identified by
 * the pair Id and BESSqlServerId, so updates, deletes and single lookups filter on both. Every
 * read selects the seven columns of ROUTER_SELECT and maps each row with
 * getRouterDBBeanFromResultSet, so the two must keep the same column order. Numeric values are
 * written into the SQL text, and only the host name is bound as a parameter.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.materials.RouterDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.RouterService;
import de.cyranix.services.bes.RouterServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

class RouterServiceImpl extends BNatorServiceImpl<Void,Serializable> implements RouterService
{
  /**
   * getRouterDBBeanFromResultSet reads these columns by index, from 1 for Id to 7 for Sequence, so
   * adding or moving a column means changing both places.
   */
  private static final String ROUTER_SELECT =
      "router.Id, router.BESServerId, router.BESSqlServerId, router.HostId, router.Host, router.Port, router.Sequence";

  public RouterServiceImpl(DatabaseService dbService) { super(dbService, Void.class); }

  /**
   * Lombok's SneakyThrows lets checked exceptions raised in work() leave the method without being
   * declared or wrapped; the same holds for every method below that carries it.
   */
  @SneakyThrows
  public void addRouter( final RouterDBBean router ) throws RouterServiceException
  {
    new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<Void>() {
      protected Void doWork(final Connection connection) throws SQLException {
        // For a router with id 5, BES server 2, SQL server 1, host 7, port 3101 and sequence 0,
        // this builds VALUES (5, 2, 1, 7, ?, 3101, 0); a null Long is appended as the text null,
        // which SQL reads as a NULL value.
        StringBuffer command = new StringBuffer("INSERT INTO router (Id, BESServerId, BESSqlServerId, HostId, Host, Port, Sequence) VALUES (");
        command.append(router.getId().getId());
        command.append(", ");
        command.append(router.getBesServerId());
        command.append(", ");
        command.append(router.getBesSqlServerId());
        command.append(", ");
        command.append(router.getHostId());
        command.append(", ?, ");
        command.append(router.getPort());
        command.append(", ");
        command.append(router.getSequence());
        command.append(")");

        // the host name is bound as a parameter
        PreparedStatement stmt = getConnection().prepareStatement(command.toString());
        try {
          stmt.setString(1, router.getHostname());
          stmt.execute();
        } finally {
          // The statement is closed whether or not execute succeeds.
          stmt.close();
        }

        return null;
      }
    }.work();
  }

  @SneakyThrows
  public void updateRouter( final RouterDBBean router ) throws RouterServiceException
  {
    new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<Void>() {
      protected Void doWork(final Connection connection) throws SQLException {
        // Id and BESSqlServerId only select the row and are not in the SET list, so this cannot
        // move a router to another key; when no row matches, nothing is updated and no error is
        // raised.
        StringBuffer command = new StringBuffer("UPDATE router SET ");
        command.append("BESServerId = ");
        command.append(router.getBesServerId());
        command.append(", HostId = ");
        command.append(router.getHostId());
        command.append(", Host = ?, Port = ");
        command.append(router.getPort());
        command.append(", Sequence = ");
        command.append(router.getSequence());
        command.append(" WHERE Id = ");
        command.append(router.getId().getId());
        command.append(" AND BESSqlServerId = ");
        command.append(router.getBesSqlServerId());

        // the host name is bound as a parameter
        PreparedStatement stmt = getConnection().prepareStatement(command.toString());
        try {
          stmt.setString(1, router.getHostname());
          stmt.execute();
        } finally {
          stmt.close();
        }

        return null;
      }
    }.work();
  }

  @SneakyThrows
  public void deleteRouter( final Long id, final Long besSqlServerId ) throws RouterServiceException
  {
    new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<Void>() {
      protected Void doWork(final Connection connection) throws SQLException {
        // Removes at most the rows matching both key parts; a missing row is not reported.
        StringBuffer command = new StringBuffer("DELETE FROM router WHERE Id = ");
        command.append(id);
        command.append(" AND BESSqlServerId = ");
        command.append(besSqlServerId);

        // A plain Statement is enough here because both values are numbers written into the text
        // and nothing is bound.
        Statement stmt = getConnection().createStatement();
        stmt.execute(command.toString());
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Reads columns by their position in ROUTER_SELECT order; BESSqlServerId has no setter of its
   * own and instead becomes the second half of the Id key.
   */
  private RouterDBBean getRouterDBBeanFromResultSet( final ResultSet resultSet )
      throws SQLException
  {
    // getLong and getInt return 0 for an SQL NULL, so a NULL column arrives as 0 rather than null.
    Long id = resultSet.getLong(1);
    Long besServerId = resultSet.getLong(2);
    Long besSqlServerId = resultSet.getLong(3);
    Long hostId = resultSet.getLong(4);
    String host = resultSet.getString(5);
    int port = resultSet.getInt(6);
    int sequence = resultSet.getInt(7);

    RouterDBBean router = new RouterDBBean();
    router.setId( new RouterDBBean.Id( id, besSqlServerId ) );
    router.setBesServerId( besServerId );
    router.setHostId( hostId );
    router.setHostname( host );
    router.setPort( port );
    router.setSequence( sequence );
    return router;
  }

  @SneakyThrows
  public RouterDBBean getRouter( final Long id, final Long besSqlServerId )
      throws RouterServiceException, ItemNotFoundException
  {
    RouterDBBean result = 
        new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<RouterDBBean>() {
      protected RouterDBBean doWork(final Connection connection) throws SQLException {
        StringBuffer command = new StringBuffer("SELECT ");
        command.append(ROUTER_SELECT);
        command.append(" FROM router WHERE Id = ");
        command.append(id);
        command.append(" AND BESSqlServerId = ");
        command.append(besSqlServerId);

        Statement stmt = getConnection().createStatement();
        RouterDBBean result;
        try {
          ResultSet resultSet = stmt.executeQuery(command.toString());
          try {
            // Only the first row is read; when there is no row the result is null, which the
            // caller turns into ItemNotFoundException.
            if( resultSet.next() )
              result = getRouterDBBeanFromResultSet(resultSet);
            else
              result = null;
          } finally {
            resultSet.close();
          }
        } finally {
          stmt.close();
        }
        return result;
      }
    }.work();
    // The not-found check runs after work() returns, so this exception is thrown outside the
    // wrapper.
    if( result == null ) throw new ItemNotFoundException("Router not found");
    return result;
  }

  @SneakyThrows
  public RouterDBBean getRouterForBESServer( final Long besServerId, final Long besSqlServerId )
      throws RouterServiceException, ItemNotFoundException
  {
    RouterDBBean result =
        new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<RouterDBBean>() {
      protected RouterDBBean doWork(final Connection connection) throws SQLException {
        StringBuffer command = new StringBuffer("SELECT ");
        command.append(ROUTER_SELECT);
        // There is no ORDER BY, so when several routers belong to the same BES server, the one
        // returned is whichever row the database yields first.
        command.append(" FROM router WHERE BesServerId = ");
        command.append(besServerId);
        command.append(" AND BESSqlServerId = ");
        command.append(besSqlServerId);

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(command.toString());
        RouterDBBean result;
        if( resultSet.next() )
          result = getRouterDBBeanFromResultSet(resultSet);
        else
          result = null;
        resultSet.close();
        stmt.close();
        return result;
      }
    }.work();
    if( result == null ) throw new ItemNotFoundException("Router not found");
    return result;
  }

  @SneakyThrows
  public RouterDBBean[] getRoutersByHostId( final Long hostId ) throws RouterServiceException
  {
    List<RouterDBBean> result =
        new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<List<RouterDBBean>>() {
      protected List<RouterDBBean> doWork(final Connection connection) throws SQLException {
        List<RouterDBBean> result = new ArrayList<RouterDBBean>();
        StringBuffer command = new StringBuffer("SELECT ");
        command.append(ROUTER_SELECT);
        // There is no filter on BESSqlServerId, so routers of every SQL server that use this host
        // are returned.
        command.append(" FROM router WHERE HostId = ");
        command.append(hostId);

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(command.toString());
        while( resultSet.next() ) {
          result.add(getRouterDBBeanFromResultSet(resultSet));
        }
        resultSet.close();
        stmt.close();
        return result;
      }
    }.work();
    // An empty result becomes a zero-length array, never null.
    return result.toArray(new RouterDBBean[result.size()]);
  }

  @SneakyThrows
  public RouterDBBean[] getRouters() throws RouterServiceException
  {
    List<RouterDBBean> result =
        new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<List<RouterDBBean>>() {
      protected List<RouterDBBean> doWork(final Connection connection) throws SQLException {
        List<RouterDBBean> result = new ArrayList<RouterDBBean>();

        StringBuffer command = new StringBuffer("SELECT ");
        command.append(ROUTER_SELECT);
        command.append(" FROM router");

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(command.toString());
        while( resultSet.next() )
          result.add(getRouterDBBeanFromResultSet(resultSet));
        resultSet.close();
        stmt.close();
        return result;
      }
    }.work();
    // The array is sized to the list, so a table with no rows gives an empty array.
    return result.toArray(new RouterDBBean[result.size()]);
  }

  @SneakyThrows
  public RouterDBBean[] getRoutersForBESSqlServerId( final Long besSqlServerId ) throws RouterServiceException
  {
    List<RouterDBBean> result =
        new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<List<RouterDBBean>>() {
      protected List<RouterDBBean> doWork(final Connection connection) throws SQLException {
        List<RouterDBBean> result = new ArrayList<RouterDBBean>();

        StringBuffer command = new StringBuffer("SELECT ");
        command.append(ROUTER_SELECT);
        command.append(" FROM router WHERE BESSqlServerId = ");
        command.append(besSqlServerId);

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(command.toString());
        while( resultSet.next() )
          result.add(getRouterDBBeanFromResultSet(resultSet));
        resultSet.close();
        stmt.close();
        return result;
      }
    }.work();
    return result.toArray(new RouterDBBean[result.size()]);
  }

  @SneakyThrows
  public Map<RouterDBBean.Id,RouterDBBean> getRouterMap( final Long besSqlServerId )
      throws RouterServiceException
  {
    Map<RouterDBBean.Id,RouterDBBean> result =
        new BNatorServiceImpl<Void,Serializable>.ConnectionWrapper<Map<RouterDBBean.Id,RouterDBBean>>() {
      protected Map<RouterDBBean.Id,RouterDBBean> doWork(final Connection connection) throws SQLException
      {
        // All rows share the given BESSqlServerId, so keys differ only by router Id; a repeated
        // key replaces the earlier entry, and the HashMap keeps no row order.
        Map<RouterDBBean.Id,RouterDBBean> result = new HashMap<RouterDBBean.Id,RouterDBBean>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT ");
        statement.append(ROUTER_SELECT);
        statement.append(" FROM router ");
        statement.append("WHERE (router.BESSqlServerId = ");
        statement.append(besSqlServerId);
        statement.append(")");

        Statement stat = getConnection().createStatement();
        ResultSet resultSet = stat.executeQuery(statement.toString());
        while (resultSet.next())
        {
          RouterDBBean router = getRouterDBBeanFromResultSet(resultSet);
          result.put(router.getId(), router);
        }
        resultSet.close();
        stat.close();
        return result;
      }
    }.work();
    return result;
  }
}
