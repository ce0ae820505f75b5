/*
 * Stores and reads host performance samples in four tables (processtime, diskperformance,
 * networkusage, memoryusage) by building SQL by hand and running it over JDBC. Each public method
 * puts its SQL in the doWork body of an anonymous ConnectionWrapper and starts it with work(),
 * which hands back a value of the wrapper's type parameter. Read methods collect rows into a list
 * inside doWork and turn it into an array after work() returns. Reads select the columns named in
 * the *_SELECT constants and pass each row to a private mapper that reads columns by position, so
 * each constant and its mapper must change together. Add methods insert one sample, update methods
 * rewrite a row by Id, clean methods delete samples older than a number of hours, and the name and
 * presence queries summarize what a host has recorded.
 */
package de.cyranix.services.impl.host;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.db.materials.DiskPerformanceDBBean;
import de.cyranix.db.materials.MemoryUsageDBBean;
import de.cyranix.db.materials.NetworkUsageDBBean;
import de.cyranix.db.materials.ProcessTimeDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.PerformanceService;
import de.cyranix.services.host.PerformanceServiceException;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Extends BNatorServiceImpl typed to Void. Instead of working with mapped entities, every
 * operation below runs its own SQL text over JDBC.
 */
class PerformanceServiceImpl extends BNatorServiceImpl<Void, Serializable>
    implements PerformanceService {

  /**
   * Column list for processtime reads. getProcessorTimeDBBeanByResultSet reads these columns by
   * positions 1 to 5, so reordering or inserting a column here shifts every index that mapper
   * uses.
   */
  private static final String PROCESSORTIME_SELECT =
      "Id, HostId, ProcessName, ProcessorTime, MyTimeStamp";
  /**
   * Column list for diskperformance reads, matched position by position (1 to 6) in
   * getDiskPerformanceDBBeanByResultSet.
   */
  private static final String DISKPERFORMANCE_SELECT =
      "Id, HostId, DiskName, DiskTime, AvgDiskQueueLength, MyTimeStamp";
  /**
   * Column list for networkusage reads. The nine columns map to indices 1 to 9 in
   * getNetworkUsageDBBeanByResultSet, with MyTimeStamp last at 9.
   */
  private static final String NETWORKUSAGE_SELECT =
      "Id, HostId, InterfaceName, CurrentBandwidth, OutputQueueLength, PacketsOutboundErrors, PacketsPerSecond, TotalBytesPerSecond, MyTimeStamp";
  /**
   * Column list for memoryusage reads. The table column is spelled ComittedBytes, as in the insert
   * and update statements, while the bean property is committedBytes.
   */
  private static final String MEMORYUSAGE_SELECT = "Id, HostId, ComittedBytes, PagesPerSecond, MyTimeStamp";

  /**
   * Creates a new instance backed by the given database service.
   *
   * @param dbService The service to create the database connection.
   */
  public PerformanceServiceImpl(DatabaseService dbService) {
    // Void is passed as the class to match the Void type argument in the class declaration.
    super(dbService, Void.class);
  }

  /**
   * Builds a ProcessTimeDBBean from the current row of a result set shaped by
   * PROCESSORTIME_SELECT. The caller must already have moved the cursor onto a row with next().
   * JDBC getLong returns 0 for SQL NULL, so a NULL Id, HostId or ProcessorTime arrives as 0 rather
   * than null.
   */
  private ProcessTimeDBBean getProcessorTimeDBBeanByResultSet(ResultSet rs) throws SQLException {
    final Long id = new Long(rs.getLong(1));
    final Long hostId = new Long(rs.getLong(2));
    final String processName = rs.getString(3);
    final long processorTime = rs.getLong(4);
    // Column 5 is MyTimeStamp. TimesHelper converts the JDBC Timestamp into the calendar type the
    // bean holds.
    final GregorianCalendar myTimeStamp = TimesHelper.getGregorianCalendar(rs.getTimestamp(5));

    ProcessTimeDBBean result = new ProcessTimeDBBean();
    result.setId(id);
    result.setHostId(hostId);
    result.setProcessName(processName);
    result.setProcessTime(processorTime);
    result.setTimeStamp(myTimeStamp);

    return result;
  }

  /**
   * Maps one row shaped by DISKPERFORMANCE_SELECT. As with the other mappers, numeric NULLs read
   * as 0, and the caller owns the cursor position.
   */
  private DiskPerformanceDBBean getDiskPerformanceDBBeanByResultSet(ResultSet rs)
      throws SQLException {
    final Long id = new Long(rs.getLong(1));
    final Long hostId = new Long(rs.getLong(2));
    final String diskname = rs.getString(3);
    final long diskTime = rs.getLong(4);
    final long avgDiskQueueLength = rs.getLong(5);
    final GregorianCalendar myTimeStamp = TimesHelper.getGregorianCalendar(rs.getTimestamp(6));

    DiskPerformanceDBBean result = new DiskPerformanceDBBean();
    result.setId(id);
    result.setHostId(hostId);
    result.setDiskName(diskname);
    result.setDiskTime(diskTime);
    result.setAvgDiskQueueLength(avgDiskQueueLength);
    result.setTimeStamp(myTimeStamp);

    return result;
  }

  /**
   * Maps one row shaped by NETWORKUSAGE_SELECT. It reads the five counters from columns 4 through
   * 8 in the order the constant lists them, and the timestamp from column 9.
   */
  private NetworkUsageDBBean getNetworkUsageDBBeanByResultSet(ResultSet rs)
      throws SQLException {
    final Long id = new Long(rs.getLong(1));
    final Long hostId = new Long(rs.getLong(2));
    final String interfaceName = rs.getString(3);
    final long currentBandwidth = rs.getLong(4);
    final long outputQueueLength = rs.getLong(5);
    final long packetsOutboundErrors = rs.getLong(6);
    final long packetsPerSecond = rs.getLong(7);
    final long totalBytesPerSecond = rs.getLong(8);
    final GregorianCalendar myTimeStamp = TimesHelper.getGregorianCalendar(rs.getTimestamp(9));

    NetworkUsageDBBean result = new NetworkUsageDBBean();
    result.setId(id);
    result.setHostId(hostId);
    result.setInterfaceName(interfaceName);
    result.setCurrentBandwidth(currentBandwidth);
    result.setOutputQueueLength(outputQueueLength);
    result.setPacketsOutboundErrors(packetsOutboundErrors);
    result.setPacketsPerSecond(packetsPerSecond);
    result.setTotalBytesPerSecond(totalBytesPerSecond);
    result.setTimeStamp(myTimeStamp);

    return result;
  }

  /**
   * Maps a row shaped by MEMORYUSAGE_SELECT, which has no name column, so the metrics start at
   * column 3.
   */
  private MemoryUsageDBBean getMemoryUsageDBBeanByResultSet(ResultSet rs) throws SQLException {
    final Long id = new Long(rs.getLong(1));
    final Long hostId = new Long(rs.getLong(2));
    // Column 3 is the table's ComittedBytes column, stored in the bean's committedBytes property.
    final long committedBytes = rs.getLong(3);
    final long pagesPerSecond = rs.getLong(4);
    final GregorianCalendar myTimeStamp = TimesHelper.getGregorianCalendar(rs.getTimestamp(5));

    MemoryUsageDBBean result = new MemoryUsageDBBean();
    result.setId(id);
    result.setHostId(hostId);
    result.setCommittedBytes(committedBytes);
    result.setPagesPerSecond(pagesPerSecond);
    result.setTimeStamp(myTimeStamp);

    return result;
  }

  /**
   * Inserts one processtime row. Only the process name goes through a ? placeholder. The host id,
   * processor time and timestamp are written straight into the SQL text, with the timestamp quoted
   * as a string from TimesHelper. For example, hostId 7 and processTime 1200 produce VALUES (7, ?,
   * 1200, '<timestamp>'), and the name is bound afterwards as parameter 1.
   */
  @Override
  @SneakyThrows
  public void addProcessorTime(final Long hostId, final String processName,
      final long processTime, final GregorianCalendar timeStamp) throws PerformanceServiceException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("INSERT INTO processtime (");
        statement.append("HostId, ProcessName, ProcessorTime, MyTimeStamp");
        statement.append(") VALUES (");
        // StringBuffer appends a null hostId as the text null, which SQL reads as a NULL value.
        statement.append(hostId);
        statement.append(", ?, ");
        statement.append(processTime);
        statement.append(", '");
        statement.append(TimesHelper.getTimestampString(timeStamp));
        statement.append("'");
        statement.append(")");

        PreparedStatement stmt = getConnection().prepareStatement(statement.toString());
        // String.valueOf turns a null process name into the four-letter text null, and that text
        // is what gets stored. The disk and network inserts store an empty string in that case.
        stmt.setString(1, String.valueOf(processName));
        stmt.execute();
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Inserts one diskperformance row. It binds only the disk name, as parameter 1, and writes the
   * two counters and the quoted timestamp into the text, in the same order as the column list
   * after the table name.
   */
  @Override
  @SneakyThrows
  public void addDiskPerformance(final Long hostId, final String diskName, final long diskTime,
      final long avgDiskQueueLength, final GregorianCalendar timeStamp)
      throws PerformanceServiceException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("INSERT INTO diskperformance (");
        statement.append("HostId, DiskName, DiskTime, AvgDiskQueueLength, MyTimeStamp");
        statement.append(") VALUES (");
        statement.append(hostId);
        statement.append(", ?, ");
        statement.append(diskTime);
        statement.append(", ");
        statement.append(avgDiskQueueLength);
        statement.append(", '");
        statement.append(TimesHelper.getTimestampString(timeStamp));
        statement.append("'");
        statement.append(")");

        PreparedStatement stmt = getConnection().prepareStatement(statement.toString());
        // A null disk name is stored as an empty string, so getDiskNames returns an empty string,
        // not null, for such rows.
        stmt.setString(1, diskName != null ? diskName : "");
        stmt.execute();
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Inserts one networkusage row. The five long counters are appended in the same order as the
   * column list, so a new column must go into both the list and the append sequence at the same
   * position.
   */
  @Override
  @SneakyThrows
  public void addNetworkUsage(final Long hostId, final String interfaceName,
      final long currentBandwidth, final long outputQueueLength, final long packetsOutboundErrors,
      final long packetsPerSecond, final long totalBytesPerSecond, final GregorianCalendar timeStamp)
      throws PerformanceServiceException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("INSERT INTO networkusage (");
        statement
            .append("HostId, InterfaceName, CurrentBandwidth, OutputQueueLength, PacketsOutboundErrors, PacketsPerSecond, TotalBytesPerSecond, MyTimeStamp");
        statement.append(") VALUES (");
        statement.append(hostId);
        statement.append(", ?, ");
        statement.append(currentBandwidth);
        statement.append(", ");
        statement.append(outputQueueLength);
        statement.append(", ");
        statement.append(packetsOutboundErrors);
        statement.append(", ");
        statement.append(packetsPerSecond);
        statement.append(", ");
        statement.append(totalBytesPerSecond);
        statement.append(", '");
        statement.append(TimesHelper.getTimestampString(timeStamp));
        statement.append("'");
        statement.append(")");

        PreparedStatement stmt = getConnection().prepareStatement(statement.toString());
        // A null interface name is stored as an empty string, in line with the disk insert.
        stmt.setString(1, interfaceName != null ? interfaceName : "");
        stmt.execute();
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Inserts one memoryusage row. With no text column there is nothing to bind, so the finished SQL
   * runs through a plain Statement instead of a PreparedStatement.
   */
  @SneakyThrows
  public void addMemoryUsage(final Long hostId, final long committedBytes,
      final long pagesPerSecond, final GregorianCalendar timeStamp) throws PerformanceServiceException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("INSERT INTO memoryusage (");
        statement.append("HostId, ComittedBytes, PagesPerSecond, MyTimeStamp");
        statement.append(") VALUES (");
        statement.append(hostId);
        statement.append(", ");
        statement.append(committedBytes);
        statement.append(", ");
        statement.append(pagesPerSecond);
        statement.append(", '");
        statement.append(TimesHelper.getTimestampString(timeStamp));
        statement.append("'");
        statement.append(")");

        Statement stmt = getConnection().createStatement();
        stmt.execute(statement.toString());
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Returns every processtime sample for a host as an array, in whatever order the database yields
   * them. A host with no samples gives an empty array, not null.
   */
  @Override
  @SneakyThrows
  public ProcessTimeDBBean[] getProcessTimesByHostId(final Long hostId)
      throws PerformanceServiceException {

    List<ProcessTimeDBBean> result = new ConnectionWrapper<List<ProcessTimeDBBean>>() {

      @Override
      protected List<ProcessTimeDBBean> doWork(Connection connection) throws SQLException {
        List<ProcessTimeDBBean> result = new ArrayList<ProcessTimeDBBean>();

        // The host id is joined into the WHERE clause as text. A null hostId gives HostId = null,
        // which matches no rows under standard SQL comparison.
        String statement = "SELECT " + PROCESSORTIME_SELECT + " FROM processtime WHERE HostId = "
            + hostId;
        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        // Each next() moves to a row that the mapper reads in place, so the mapper has to finish
        // before the following next() call.
        while (resultSet.next())
          result.add(getProcessorTimeDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    // Passing an array already sized to the list lets toArray fill it directly. With zero rows
    // this is a zero-length array.
    return result.toArray(new ProcessTimeDBBean[result.size()]);
  }

  /**
   * Same pattern as the process-time read: all diskperformance rows for the host, mapped through
   * getDiskPerformanceDBBeanByResultSet and returned as a possibly empty array.
   */
  @SneakyThrows
  public DiskPerformanceDBBean[] getDiskPerformancesByHostId(final Long hostId)
      throws PerformanceServiceException {

    List<DiskPerformanceDBBean> result = new ConnectionWrapper<List<DiskPerformanceDBBean>>() {

      @Override
      protected List<DiskPerformanceDBBean> doWork(Connection connection) throws SQLException {
        List<DiskPerformanceDBBean> result = new ArrayList<DiskPerformanceDBBean>();

        String statement = "SELECT " + DISKPERFORMANCE_SELECT
            + " FROM diskperformance WHERE HostId = " + hostId;
        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(getDiskPerformanceDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new DiskPerformanceDBBean[result.size()]);
  }

  /**
   * Returns all networkusage rows for the host, each mapped by getNetworkUsageDBBeanByResultSet. A
   * host with no rows gives an empty array.
   */
  @Override
  @SneakyThrows
  public NetworkUsageDBBean[] getNetworkUsagesByHostId(final Long hostId)
      throws PerformanceServiceException {

    List<NetworkUsageDBBean> result = new ConnectionWrapper<List<NetworkUsageDBBean>>() {

      @Override
      protected List<NetworkUsageDBBean> doWork(Connection connection) throws SQLException {
        List<NetworkUsageDBBean> result = new ArrayList<NetworkUsageDBBean>();

        String statement = "SELECT " + NETWORKUSAGE_SELECT + " FROM networkusage WHERE HostId = "
            + hostId;
        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(getNetworkUsageDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new NetworkUsageDBBean[result.size()]);
  }

  /**
   * Returns all memoryusage rows for the host, each mapped by getMemoryUsageDBBeanByResultSet. A
   * host with no rows gives an empty array.
   */
  @Override
  @SneakyThrows
  public MemoryUsageDBBean[] getMemoryUsagesByHostId(final Long hostId)
      throws PerformanceServiceException {

    List<MemoryUsageDBBean> result = new ConnectionWrapper<List<MemoryUsageDBBean>>() {

      @Override
      protected List<MemoryUsageDBBean> doWork(Connection connection) throws SQLException {
        List<MemoryUsageDBBean> result = new ArrayList<MemoryUsageDBBean>();

        String statement = "SELECT " + MEMORYUSAGE_SELECT + " FROM memoryusage WHERE HostId = "
            + hostId;
        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(getMemoryUsageDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new MemoryUsageDBBean[result.size()]);
  }

  /**
   * Returns the processtime samples for a host whose MyTimeStamp lies between start and end, with
   * both ends included through >= and <=. For example, start 10:00 and end 11:00 keep a sample
   * stamped exactly 11:00 but not one at 11:00:01. If start is after end, no row can meet both
   * conditions and the array is empty.
   */
  @Override
  @SneakyThrows
  public ProcessTimeDBBean[] getProcessTimesByHostId(final Long hostId,
      final GregorianCalendar start, final GregorianCalendar end) throws PerformanceServiceException {

    List<ProcessTimeDBBean> result = new ConnectionWrapper<List<ProcessTimeDBBean>>() {

      @Override
      protected List<ProcessTimeDBBean> doWork(Connection connection) throws SQLException {
        List<ProcessTimeDBBean> result = new ArrayList<ProcessTimeDBBean>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT ");
        statement.append(PROCESSORTIME_SELECT);
        statement.append(" FROM processtime WHERE HostId = ");
        statement.append(hostId);
        // Both bounds are formatted by TimesHelper.getTimestampString and quoted, the same way the
        // add and update methods write MyTimeStamp.
        statement.append(" AND MyTimeStamp >= '");
        statement.append(TimesHelper.getTimestampString(start));
        statement.append("' AND MyTimeStamp <= '");
        statement.append(TimesHelper.getTimestampString(end));
        statement.append("'");

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(getProcessorTimeDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new ProcessTimeDBBean[result.size()]);
  }

  /**
   * Range read for diskperformance with the same inclusive start and end bounds as the
   * process-time range read, mapped through getDiskPerformanceDBBeanByResultSet.
   */
  @Override
  @SneakyThrows
  public DiskPerformanceDBBean[] getDiskPerformancesByHostId(final Long hostId,
      final GregorianCalendar start, final GregorianCalendar end) throws PerformanceServiceException {

    List<DiskPerformanceDBBean> result = new ConnectionWrapper<List<DiskPerformanceDBBean>>() {

      @Override
      protected List<DiskPerformanceDBBean> doWork(Connection connection) throws SQLException {
        List<DiskPerformanceDBBean> result = new ArrayList<DiskPerformanceDBBean>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT ");
        statement.append(DISKPERFORMANCE_SELECT);
        statement.append(" FROM diskperformance WHERE HostId = ");
        statement.append(hostId);
        statement.append(" AND MyTimeStamp >= '");
        statement.append(TimesHelper.getTimestampString(start));
        statement.append("' AND MyTimeStamp <= '");
        statement.append(TimesHelper.getTimestampString(end));
        statement.append("'");

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(getDiskPerformanceDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new DiskPerformanceDBBean[result.size()]);
  }

  /**
   * Range read for networkusage. Samples stamped exactly at start or end are included, and rows
   * are mapped by getNetworkUsageDBBeanByResultSet.
   */
  @Override
  @SneakyThrows
  public NetworkUsageDBBean[] getNetworkUsagesByHostId(final Long hostId,
      final GregorianCalendar start, final GregorianCalendar end) throws PerformanceServiceException {

    List<NetworkUsageDBBean> result = new ConnectionWrapper<List<NetworkUsageDBBean>>() {

      @Override
      protected List<NetworkUsageDBBean> doWork(Connection connection) throws SQLException {
        List<NetworkUsageDBBean> result = new ArrayList<NetworkUsageDBBean>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT ");
        statement.append(NETWORKUSAGE_SELECT);
        statement.append(" FROM networkusage WHERE HostId = ");
        statement.append(hostId);
        statement.append(" AND MyTimeStamp >= '");
        statement.append(TimesHelper.getTimestampString(start));
        statement.append("' AND MyTimeStamp <= '");
        statement.append(TimesHelper.getTimestampString(end));
        statement.append("'");

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(getNetworkUsageDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new NetworkUsageDBBean[result.size()]);
  }

  /**
   * Range read for memoryusage with inclusive bounds at both ends, mapped by
   * getMemoryUsageDBBeanByResultSet.
   */
  @Override
  @SneakyThrows
  public MemoryUsageDBBean[] getMemoryUsagesByHostId(final Long hostId,
      final GregorianCalendar start, final GregorianCalendar end) throws PerformanceServiceException {

    List<MemoryUsageDBBean> result = new ConnectionWrapper<List<MemoryUsageDBBean>>() {

      @Override
      protected List<MemoryUsageDBBean> doWork(Connection connection) throws SQLException {
        List<MemoryUsageDBBean> result = new ArrayList<MemoryUsageDBBean>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT ");
        statement.append(MEMORYUSAGE_SELECT);
        statement.append(" FROM memoryusage WHERE HostId = ");
        statement.append(hostId);
        statement.append(" AND MyTimeStamp >= '");
        statement.append(TimesHelper.getTimestampString(start));
        statement.append("' AND MyTimeStamp <= '");
        statement.append(TimesHelper.getTimestampString(end));
        statement.append("'");

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(getMemoryUsageDBBeanByResultSet(resultSet));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new MemoryUsageDBBean[result.size()]);
  }

  /**
   * Overwrites HostId, ProcessName, ProcessorTime and MyTimeStamp of the processtime row whose Id
   * equals bean.getId(). Id itself only selects the row. The update count is not inspected, so an
   * Id with no matching row changes nothing and the method still returns normally.
   */
  @Override
  @SneakyThrows
  public void updateProcessorTime(final ProcessTimeDBBean bean)
      throws PerformanceServiceException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("UPDATE processtime SET ");
        statement.append("HostId = ");
        statement.append(bean.getHostId());
        statement.append(", ProcessName = ?");
        statement.append(", ProcessorTime = ");
        statement.append(bean.getProcessTime());
        statement.append(", MyTimeStamp = '");
        statement.append(TimesHelper.getTimestampString(bean.getTimeStamp()));
        statement.append("' ");
        statement.append(" WHERE Id = ");
        statement.append(bean.getId());

        PreparedStatement stat = getConnection().prepareStatement(statement.toString());
        // As in addProcessorTime, a null name is written as the text null.
        stat.setString(1, String.valueOf(bean.getProcessName()));
        stat.execute();
        stat.close();

        return null;
      }
    }.work();
  }

  /**
   * Rewrites every diskperformance column except Id for the row matching the bean's Id. The disk
   * name is bound as the only parameter, and the counters and quoted timestamp are written into
   * the text.
   */
  @Override
  @SneakyThrows
  public void updateDiskPerformance(final DiskPerformanceDBBean bean)
      throws PerformanceServiceException, ItemNotFoundException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("UPDATE diskperformance SET ");
        statement.append("HostId = ");
        statement.append(bean.getHostId());
        statement.append(", DiskName = ?");
        statement.append(", DiskTime = ");
        statement.append(bean.getDiskTime());
        statement.append(", AvgDiskQueueLength = ");
        statement.append(bean.getAvgDiskQueueLength());
        statement.append(", MyTimeStamp = '");
        statement.append(TimesHelper.getTimestampString(bean.getTimeStamp()));
        statement.append("' ");
        statement.append(" WHERE Id = ");
        statement.append(bean.getId());

        PreparedStatement stat = getConnection().prepareStatement(statement.toString());
        // A null disk name becomes an empty string, matching addDiskPerformance.
        stat.setString(1, bean.getDiskName() != null ? bean.getDiskName() : "");
        stat.execute();
        stat.close();

        return null;
      }
    }.work();
  }

  /**
   * Rewrites HostId, the interface name, the five counters and the timestamp of the networkusage
   * row with the bean's Id. The assignments follow the same column order as the insert.
   */
  @Override
  @SneakyThrows
  public void updateNetworkUsage(final NetworkUsageDBBean bean)
      throws PerformanceServiceException, ItemNotFoundException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("UPDATE networkusage SET ");
        statement.append("HostId = ");
        statement.append(bean.getHostId());
        statement.append(", InterfaceName = ?");
        statement.append(", CurrentBandwidth = ");
        statement.append(bean.getCurrentBandwidth());
        statement.append(", OutputQueueLength = ");
        statement.append(bean.getOutputQueueLength());
        statement.append(", PacketsOutboundErrors = ");
        statement.append(bean.getPacketsOutboundErrors());
        statement.append(", PacketsPerSecond = ");
        statement.append(bean.getPacketsPerSecond());
        statement.append(", TotalBytesPerSecond = ");
        statement.append(bean.getTotalBytesPerSecond());
        statement.append(", MyTimeStamp = '");
        statement.append(TimesHelper.getTimestampString(bean.getTimeStamp()));
        statement.append("' ");
        statement.append(" WHERE Id = ");
        statement.append(bean.getId());

        PreparedStatement stat = getConnection().prepareStatement(statement.toString());
        // A null interface name becomes an empty string, matching addNetworkUsage.
        stat.setString(1, bean.getInterfaceName() != null ? bean.getInterfaceName() : "");
        stat.execute();
        stat.close();

        return null;
      }
    }.work();
  }

  /**
   * Rewrites the memoryusage row with the bean's Id. With no text column to bind, the finished SQL
   * runs through a plain Statement.
   */
  @Override
  @SneakyThrows
  public void updateMemoryUsage(final MemoryUsageDBBean bean)
      throws PerformanceServiceException, ItemNotFoundException {
    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        StringBuffer statement = new StringBuffer();
        statement.append("UPDATE memoryusage SET ");
        statement.append("HostId = ");
        statement.append(bean.getHostId());
        statement.append(", ComittedBytes = ");
        statement.append(bean.getCommittedBytes());
        statement.append(", PagesPerSecond = ");
        statement.append(bean.getPagesPerSecond());
        statement.append(", MyTimeStamp = '");
        statement.append(TimesHelper.getTimestampString(bean.getTimeStamp()));
        statement.append("' ");
        statement.append(" WHERE Id = ");
        statement.append(bean.getId());

        Statement stat = getConnection().createStatement();
        stat.execute(statement.toString());
        stat.close();

        return null;
      }
    }.work();
  }

  /**
   * Deletes diskperformance rows older than the given number of hours before now. The cutoff is
   * computed once from the current local time, before the wrapper runs. With hours 24 at 12:00,
   * rows stamped before 12:00 the previous day are removed, and a row stamped exactly at the
   * cutoff stays because the comparison is strict. Hours 0 removes everything stamped before the
   * current moment, and a negative value puts the cutoff in the future.
   */
  @Override
  @SneakyThrows
  public void cleanDiskPerformance(int hours) throws PerformanceServiceException {
    final GregorianCalendar cutTime = new GregorianCalendar();
    // With add, Calendar.HOUR and HOUR_OF_DAY behave alike: both move the time back by whole hours
    // and roll the date back when needed.
    cutTime.add(Calendar.HOUR, -hours);

    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        String statement =
            "DELETE FROM diskperformance WHERE MyTimeStamp < '" + TimesHelper.getTimestampString(cutTime) + "'";

        Statement stmt = getConnection().createStatement();
        stmt.execute(statement.toString());
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Applies the same cutoff rule as cleanDiskPerformance to memoryusage, keeping rows stamped at
   * or after now minus hours.
   */
  @Override
  @SneakyThrows
  public void cleanMemoryUsage(int hours) throws PerformanceServiceException {
    final GregorianCalendar cutTime = new GregorianCalendar();
    cutTime.add(Calendar.HOUR, -hours);

    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        String statement =
            "DELETE FROM memoryusage WHERE MyTimeStamp < '" + TimesHelper.getTimestampString(cutTime) + "'";

        Statement stmt = getConnection().createStatement();
        stmt.execute(statement.toString());
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Applies the same cutoff rule to networkusage. The cutoff is fixed before the wrapper runs, so
   * rows inserted while the delete runs are compared against that earlier instant.
   */
  @Override
  @SneakyThrows
  public void cleanNetworkUsage(int hours) throws PerformanceServiceException {
    final GregorianCalendar cutTime = new GregorianCalendar();
    cutTime.add(Calendar.HOUR, -hours);

    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        String statement =
            "DELETE FROM networkusage WHERE MyTimeStamp < '" + TimesHelper.getTimestampString(cutTime) + "'";

        Statement stmt = getConnection().createStatement();
        stmt.execute(statement.toString());
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Applies the same cutoff rule to processtime, deleting only rows stamped strictly before now
   * minus hours.
   */
  @Override
  @SneakyThrows
  public void cleanProcessTime(int hours) throws PerformanceServiceException {
    final GregorianCalendar cutTime = new GregorianCalendar();
    cutTime.add(Calendar.HOUR, -hours);

    new ConnectionWrapper<Void>() {
      @Override
      protected Void doWork(Connection connection) throws SQLException {
        String statement =
            "DELETE FROM processtime WHERE MyTimeStamp < '" + TimesHelper.getTimestampString(cutTime) + "'";

        Statement stmt = getConnection().createStatement();
        stmt.execute(statement.toString());
        stmt.close();

        return null;
      }
    }.work();
  }

  /**
   * Lists each distinct interface name recorded for the host in networkusage. DISTINCT drops
   * repeats across samples, and with no ORDER BY the order is whatever the database returns. Names
   * stored by addNetworkUsage from a null argument appear as an empty string.
   */
  @Override
  @SneakyThrows
  public String[] getInterfaceNames(final Long hostId) throws PerformanceServiceException {

    List<String> result = new ConnectionWrapper<List<String>>() {

      @Override
      protected List<String> doWork(Connection connection) throws SQLException {
        List<String> result = new ArrayList<String>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT DISTINCT InterfaceName FROM networkusage WHERE HostId = ");
        statement.append(hostId);

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(resultSet.getString(1));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new String[result.size()]);
  }

  /**
   * Lists each distinct disk name recorded for the host in diskperformance, in database order. A
   * host with no rows gives an empty array.
   */
  @Override
  @SneakyThrows
  public String[] getDiskNames(final Long hostId) throws PerformanceServiceException {

    List<String> result = new ConnectionWrapper<List<String>>() {

      @Override
      protected List<String> doWork(Connection connection) throws SQLException {
        List<String> result = new ArrayList<String>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT DISTINCT DiskName FROM diskperformance WHERE HostId = ");
        statement.append(hostId);

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(resultSet.getString(1));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new String[result.size()]);
  }

  /**
   * Lists each distinct process name recorded for the host in processtime. Names stored from a
   * null argument by addProcessorTime or updateProcessorTime appear as the text null.
   */
  @Override
  @SneakyThrows
  public String[] getProcessNamesForHost(final Long hostId) throws PerformanceServiceException {

    List<String> result = new ConnectionWrapper<List<String>>() {

      @Override
      protected List<String> doWork(Connection connection) throws SQLException {
        List<String> result = new ArrayList<String>();

        StringBuffer statement = new StringBuffer();
        statement.append("SELECT DISTINCT ProcessName FROM processtime WHERE HostId = ");
        statement.append(hostId);

        Statement stmt = getConnection().createStatement();
        ResultSet resultSet = stmt.executeQuery(statement.toString());
        while (resultSet.next())
          result.add(resultSet.getString(1));
        resultSet.close();
        stmt.close();

        return result;
      }

    }.work();

    return result.toArray(new String[result.size()]);
  }

  /**
   * Reports whether the host has at least one sample in any of the four tables. It checks
   * diskperformance, memoryusage, networkusage and processtime in that order and returns true at
   * the first count above zero, so later tables are not queried. It returns false only after all
   * four counts are zero.
   */
  @Override
  @SneakyThrows
  public boolean hasPerformanceParameters(final Long hostId) throws PerformanceServiceException {
    return new ConnectionWrapper<Boolean>() {
      @Override
      protected Boolean doWork(Connection connection) throws SQLException {
        // One Statement serves all four queries. Under JDBC, running a new query on a statement
        // closes its previous result set, and closing the statement in the finally block closes
        // whichever one is still open, including on the early returns.
        Statement stmt = connection.createStatement();
        try {
        String query = "SELECT count(*) FROM diskperformance WHERE HostId = " + hostId;
        ResultSet resultSet = stmt.executeQuery(query);
        // count(*) with no GROUP BY always yields exactly one row, so the test depends on the
        // count alone.
        if (resultSet.next() && resultSet.getInt(1) > 0)
          return true;
        resultSet.close();

        query = "SELECT count(*) FROM memoryusage WHERE HostId = " + hostId;
        resultSet = stmt.executeQuery(query);
        if (resultSet.next() && resultSet.getInt(1) > 0)
          return true;
        resultSet.close();

        query = "SELECT count(*) FROM networkusage WHERE HostId = " + hostId;
        resultSet = stmt.executeQuery(query);
        if (resultSet.next() && resultSet.getInt(1) > 0)
          return true;
        resultSet.close();

        query = "SELECT count(*) FROM processtime WHERE HostId = " + hostId;
        resultSet = stmt.executeQuery(query);
        if (resultSet.next() && resultSet.getInt(1) > 0)
          return true;
        resultSet.close();

        return false;
        } finally {
          stmt.close();
        }
      }
    }.work();
  }
}
