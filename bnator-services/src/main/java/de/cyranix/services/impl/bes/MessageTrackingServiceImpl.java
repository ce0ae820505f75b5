/*
 * Keeps per-message tracking rows and hourly runtime averages for BES servers and mail servers in
 * a database. The two average tables, the age-based delete and the runtime update go through raw
 * JDBC inside ConnectionWrapper.doWork. Tracking rows are read and written as
 * MessageTrackingDBBean entities through Hibernate Criteria inside SessionWrapper.doWork. The
 * updateMessageFlow* methods and updateMessageFlowStatus share MessageTrackingUpdater, so one
 * message's row gathers its timestamps over several calls. Single-average getters throw
 * ItemNotFoundException when no row matches, and the map getters key averages by hour.
 */
package de.cyranix.services.impl.bes;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.MessageFlowAverage;
import de.cyranix.materials.bes.BESMessageFlowAverage;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.bes.MessageTrackingDBBean;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerMessageFlowAverage;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.MessageTrackingException;
import de.cyranix.services.bes.MessageTrackingService;
import de.cyranix.services.impl.BNatorServiceImpl;
import de.cyranix.services.impl.hibernate.CriteriaIterable;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

/**
 * The Void type arguments and Void.class bind no entity class to the base service, so each method
 * names its own table or entity class.
 */
class MessageTrackingServiceImpl extends BNatorServiceImpl<Void, Serializable> implements MessageTrackingService {

	/**
	 * The column order must match the positional reads in getMessageFlowAverageDBBeanByResultSet
	 * (1 BesServerId through 5 RuntimeCount) and the order of values appended in
	 * addMessageFlowAverage.
	 */
	private static final String MESSAGEFLOWAVERAGE_SELECT = "BesServerId, BesSqlServerId, HourTime, RuntimeSeconds, RuntimeCount";
	/**
	 * Shared by the INSERT and the SELECTs on mailmessageflowaverage, so the positions 1
	 * MailServerId to 4 RuntimeCount must match getMailMessageFlowAverageDBBeanByResultSet and
	 * addMailMessageFlowAverage.
	 */
	private static final String MAILMESSAGEFLOWAVERAGE_SELECT = "MailServerId, HourTime, RuntimeSeconds, RuntimeCount";
	/**
	 * A row is deleted only when each of its five timestamps is older than the cut or NULL, so one
	 * recent timestamp keeps it; a row with all five NULL is deleted too.
	 */
	private static final String DELETE_MESSAGE_TRACKING_OLD = "DELETE FROM messageflow WHERE (NewMail < ? OR NewMail IS NULL) AND (MAGTSendingToDevice < ? OR MAGTSendingToDevice IS NULL) AND (DISPForwardingtoDevice < ? OR DISPForwardingtoDevice IS NULL) AND (DISPDelivered < ? OR DISPDelivered IS NULL) AND (MAGTStatusTime <? OR MAGTStatusTime IS NULL)";
	/**
	 * Placeholder 1 is the runtime and placeholder 2 the row id, as bound in updateMessageRuntime.
	 */
	private static final String UPDATE_RUNTIME = "UPDATE messageflow SET MessageRunTime = ? WHERE Id = ?";
	
	MessageTrackingServiceImpl(DatabaseService dbService) {
		super(dbService, Void.class);
	}
	
	/**
	 * Reads by column position, so the result set must come from a SELECT of
	 * MESSAGEFLOWAVERAGE_SELECT; getLong yields 0 for SQL NULL, so a NULL id arrives as 0L, not
	 * null.
	 */
	private BESMessageFlowAverage getMessageFlowAverageDBBeanByResultSet(final ResultSet rs) throws SQLException {
		final Long besServerId = new Long(rs.getLong(1));
		final Long besSqlServerId = new Long(rs.getLong(2));
		final int hourTime = rs.getInt(3);
		final long runtimeSeconds = rs.getLong(4);
		final long runtimeCount = rs.getLong(5);
		return new BESMessageFlowAverage(besServerId , besSqlServerId , hourTime , runtimeSeconds , runtimeCount );
	}
	/**
	 * The constructor takes hourTime before mailServerId, unlike the column order, so the
	 * arguments are swapped relative to the reads above.
	 */
	private MailServerMessageFlowAverage getMailMessageFlowAverageDBBeanByResultSet(final ResultSet rs) throws SQLException {
		final Long mailServerId = new Long(rs.getLong(1));
		final int hourTime = rs.getInt(2);
		final long runtimeSeconds = rs.getLong(3);
		final long runtimeCount = rs.getLong(4);
		return new MailServerMessageFlowAverage(hourTime ,mailServerId , runtimeSeconds , runtimeCount );
	}
	
	@Override
	@SneakyThrows
	public void addMailMessageFlowAverage(final Long mailServerId, final int hourTime, final long runtimeSeconds, final long runtimeCount) throws MessageTrackingException {
		// @SneakyThrows lets a checked exception from work() leave the method unwrapped even
		// though only MessageTrackingException is declared.
		new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				// Values go into the SQL text as literals in MAILMESSAGEFLOWAVERAGE_SELECT order;
				// a null mailServerId is appended as the text null. Nothing checks for an existing
				// server-and-hour row, so calling twice adds two rows.
				StringBuffer statement = new StringBuffer();
				statement.append("INSERT INTO mailmessageflowaverage (");
				statement.append(MAILMESSAGEFLOWAVERAGE_SELECT);
				statement.append(") VALUES (");
				statement.append(mailServerId);
				statement.append(", ");
				statement.append(hourTime);
				statement.append(", ");
				statement.append(runtimeSeconds);
				statement.append(", ");
				statement.append(runtimeCount);
				statement.append(")");
				
				Statement stmt = connection.createStatement();
				// The finally closes the statement even when execute throws.
				try {
					stmt.execute(statement.toString());
				} finally {
					stmt.close();
				}
				
				return null;
			}
		}.work();
	}
	
	@Override
	@SneakyThrows
	public void addMessageFlowAverage(final Long besServerId, final Long besSqlServerId, final int hourTime, final long runtimeSeconds, final long runtimeCount) throws MessageTrackingException {
		// Same as addMailMessageFlowAverage but the row is keyed by both BES server id and SQL
		// server id.
		new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("INSERT INTO messageflowaverage (");
				statement.append(MESSAGEFLOWAVERAGE_SELECT);
				statement.append(") VALUES (");
				statement.append(besServerId);
				statement.append(", ");
				statement.append(besSqlServerId);
				statement.append(", ");
				statement.append(hourTime);
				statement.append(", ");
				statement.append(runtimeSeconds);
				statement.append(", ");
				statement.append(runtimeCount);
				statement.append(")");
				
				Statement stmt = connection.createStatement();
				stmt.execute(statement.toString());
				stmt.close();
				
				return null;
			}
		}.work();
	}
	
	@Override
	@SneakyThrows
	public void cleanMessageTracking(final int hours) throws MessageTrackingException {
		new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				// The cut is now minus hours; for example, hours = 48 at noon deletes rows whose
				// timestamps are all before noon two days earlier, and hours = 0 cuts at the
				// current moment.
				Calendar cutTime = Calendar.getInstance();
				cutTime.add(Calendar.HOUR, -hours);
				
				PreparedStatement stmt = connection.prepareStatement(DELETE_MESSAGE_TRACKING_OLD);
				try {
					// All five placeholders get the same cut, and the count 5 must equal the
					// number of ? in DELETE_MESSAGE_TRACKING_OLD.
					for (int i = 1; i <= 5; i++) {
						stmt.setTimestamp(i, new Timestamp(cutTime.getTimeInMillis()));
					}
					stmt.execute();
				} finally {
					stmt.close();
				}
				
				return null;
			}
		}.work();
	}

	/**
	 * Returns a server's rows that have newMail and magtStatusTime but no stored messageRunTime.
	 * Once updateMessageRuntime sets a runtime, the row drops out of this result. Note the
	 * parameter order (SQL server id first) is the reverse of the Id constructor.
	 */
	@Override
	public MessageTrackingDBBean[] getCompletedMessageFlowBeans(final Long besSqlServerId, final Long besServerId) throws MessageTrackingException {
		List<MessageTrackingDBBean> messageFlowBeans = new SessionWrapper<List<MessageTrackingDBBean>>(this) {

			@Override
			protected List<MessageTrackingDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(MessageTrackingDBBean.class);
				criteria.add(Restrictions.eq("BESServerId", new BESServerDBBean.Id(besServerId, besSqlServerId)));
				criteria.add(Restrictions.isNull("messageRunTime"));
				criteria.add(Restrictions.isNotNull("newMail"));
				criteria.add(Restrictions.isNotNull("magtStatusTime"));
				return criteria.list();
			}
		}.work();
		// An empty result gives an empty array, not null.
		return messageFlowBeans.toArray(new MessageTrackingDBBean[messageFlowBeans.size()]);
	}

	@Override
	@SneakyThrows
	public MailServerMessageFlowAverage getMailMessageFlowAverage(final Long mailServerId , final int hourTime) throws MessageTrackingException, ItemNotFoundException {
		MailServerMessageFlowAverage result = new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<MailServerMessageFlowAverage>() {

			@Override
			protected MailServerMessageFlowAverage doWork(Connection connection) throws SQLException {
				// Server id and hour are concatenated into the SQL; only the first matching row is
				// read and any further ones are ignored.
				String statement = "SELECT "+MAILMESSAGEFLOWAVERAGE_SELECT+" FROM mailmessageflowaverage WHERE MailServerId = "+ mailServerId + " AND HourTime = " + hourTime + " ORDER BY HourTime";
				
				Statement stmt = connection.createStatement();
				MailServerMessageFlowAverage result;
				try {
					ResultSet resultSet = stmt.executeQuery(statement.toString());
					try {
						if (resultSet.next()) {
							result = getMailMessageFlowAverageDBBeanByResultSet(resultSet);
						} else {
							// Null marks "no row" inside the wrapper; it becomes an
							// ItemNotFoundException after work() returns.
							result = null;
						}
					} finally {
						resultSet.close();
					}
				} finally {
					stmt.close();
				}
				return result;
			}
		}.work();
		if (result == null) {
			throw new ItemNotFoundException("MailMessageFlowAverageDBBean not found");
		}
		return result;
	}
	
	@Override
	@SneakyThrows
	public Map<Integer,MessageFlowAverage> getMailMessageFlowAverageMapForServer(final Long mailServerId) throws MessageTrackingException {
		return new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Map<Integer,MessageFlowAverage>>() {
			@Override
			protected Map<Integer,MessageFlowAverage> doWork(Connection connection) throws SQLException {
				// HashMap iteration is not sorted, so ORDER BY HourTime does not order the map; if
				// two rows share an hour, the one read later replaces the earlier.
				Map<Integer,MessageFlowAverage> mailMessageFlowAverageBeans = new HashMap<Integer,MessageFlowAverage>();
				String statement = "SELECT "+MAILMESSAGEFLOWAVERAGE_SELECT+" FROM mailmessageflowaverage WHERE MailServerId = "+ mailServerId + " ORDER BY HourTime";
				
				Statement stmt = connection.createStatement();
				try {
					ResultSet resultSet = stmt.executeQuery(statement.toString());
					try {
						while (resultSet.next()) {
							MessageFlowAverage bean = getMailMessageFlowAverageDBBeanByResultSet(resultSet);
							mailMessageFlowAverageBeans.put(new Integer(bean.getHourTime()), bean);
						}
					} finally {
						resultSet.close();
					}
				} finally {
					stmt.close();
				}
				return mailMessageFlowAverageBeans;
			}
		}.work();
	}

	@Override
	@SneakyThrows
	public BESMessageFlowAverage getMessageFlowAverage(final Long besServerId, final Long besSqlServerId, final int hourTime) throws MessageTrackingException, ItemNotFoundException {
		BESMessageFlowAverage result = new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<BESMessageFlowAverage>() {

			@Override
			protected BESMessageFlowAverage doWork(Connection connection) throws SQLException {
				// Filters on both BES ids and the hour; as in the mail variant, only the first row
				// is used.
				String statement = "SELECT "+MESSAGEFLOWAVERAGE_SELECT+" FROM messageflowaverage WHERE BesSqlServerId = "+  besSqlServerId +" AND BesServerId = "
					+ besServerId + " AND HourTime = " + hourTime + " ORDER BY HourTime";
				
				Statement stmt = connection.createStatement();
				ResultSet resultSet = stmt.executeQuery(statement.toString());
				BESMessageFlowAverage result;
				if (resultSet.next()) {
					result = getMessageFlowAverageDBBeanByResultSet(resultSet);
				} else {
					result = null;
				}
				resultSet.close();
				stmt.close();
				return result;
			}
		}.work();
		if (result == null) {
			throw new ItemNotFoundException("MessageFlowAverageDBBean not found");
		}
		return result;
	}

	@Override
	@SneakyThrows
	public Map<Integer,MessageFlowAverage> getMessageFlowAverageMapForServer(final Long besServerId, final Long besSqlServerId) throws MessageTrackingException {
		return new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Map<Integer,MessageFlowAverage>>() {
			@Override
			protected Map<Integer,MessageFlowAverage> doWork(Connection connection) throws SQLException {
				// Keyed by HourTime like the mail map; with duplicate hours the last row read
				// wins.
				Map<Integer,MessageFlowAverage> messageFlowAverageBeans = new HashMap<Integer,MessageFlowAverage>();
				String statement = "SELECT "+MESSAGEFLOWAVERAGE_SELECT+" FROM messageflowaverage WHERE BesSqlServerId = "+ besSqlServerId + " AND BesServerId = " + besServerId + " ORDER BY HourTime";
				
				Statement stmt = connection.createStatement();
				try {
					ResultSet resultSet = stmt.executeQuery(statement.toString());
					try {
						while (resultSet.next()) {
							MessageFlowAverage bean = getMessageFlowAverageDBBeanByResultSet(resultSet);
							messageFlowAverageBeans.put(new Integer(bean.getHourTime()), bean);
						}
					} finally {
						resultSet.close();
					}
				} finally {
					stmt.close();
				}
				return messageFlowAverageBeans;
			}
		}.work();
	}

	/**
	 * Selects delivered rows of users on the given mail server whose runtime is known and strictly
	 * below maxMilliseconds, oldest newMail first. criteria.list() loads them all inside the
	 * session, unlike the BES-server variant.
	 */
	@Override
	public Iterable<MessageTrackingDBBean> getMessageTrackingDBBeansForMailServer(final MailServer mailServer , final long maxMilliseconds) throws MessageTrackingException {
		return new SessionWrapper<Iterable<MessageTrackingDBBean>>(this) {
			@Override
			protected Iterable<MessageTrackingDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(MessageTrackingDBBean.class , "messageTracking");
				// Own alias: without one the subquery's root is named like the outer one in Hibernate 3.3.
				DetachedCriteria userCriteria = DetachedCriteria.forClass(BESUserDBBean.class, "user");
				userCriteria.add(Restrictions.eq("mailServer", mailServer));
				// Correlates the subquery with the outer row through the messageTracking alias,
				// matching user id to the tracking row's BESUserId.
				userCriteria.add(Restrictions.eqProperty("id", "messageTracking.BESUserId"));
				// The row-count projection only gives the subquery a select list; EXISTS holds
				// whenever at least one user on the mail server matches.
				userCriteria.setProjection(Projections.rowCount());
				criteria.add(Subqueries.exists(userCriteria));
				// Strict less-than, so a runtime equal to maxMilliseconds is excluded.
				criteria.add(Restrictions.lt("messageRunTime" , maxMilliseconds));
				criteria.add(Restrictions.isNotNull("messageRunTime"));
				criteria.add(Restrictions.eq("magtStatus", MessageTrackingDBBean.MAGT_STATUS_DELIVERED));
				criteria.addOrder(Order.asc("newMail"));
				return criteria.list();
			}
		}.work();
	}
	@Override
	public Iterable<MessageTrackingDBBean> getMessageTrackingDBBeansForServer(final BESServerDBBean bes , final long maxMilliseconds) throws MessageTrackingException {
		return new SessionWrapper<Iterable<MessageTrackingDBBean>>(this) {
			@Override
			protected Iterable<MessageTrackingDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(MessageTrackingDBBean.class);
				criteria.add(Restrictions.eq("BESServerId", bes.getId()));
				criteria.add(Restrictions.lt("messageRunTime" , maxMilliseconds));
				criteria.add(Restrictions.isNotNull("messageRunTime"));
				criteria.add(Restrictions.eq("magtStatus", MessageTrackingDBBean.MAGT_STATUS_DELIVERED));
				criteria.addOrder(Order.asc("newMail"));
				return new CriteriaIterable<MessageTrackingDBBean>(criteria);
			}
		}.work();
	}

	/**
	 * Every row of the server, whatever its status or runtime, ordered by newMail.
	 */
	@Override
	public MessageTrackingDBBean[] getMessageTrackingDBBeansForServer(final Long besSqlServerId, final Long besServerId) throws MessageTrackingException {
		List<MessageTrackingDBBean> messageFlowBeans = new SessionWrapper<List<MessageTrackingDBBean>>(this) {

			@Override
			protected List<MessageTrackingDBBean> doWork(Session session) {
				Criteria criteria = session.createCriteria(MessageTrackingDBBean.class);
				criteria.add(Restrictions.eq("BESServerId", new BESServerDBBean.Id(besServerId, besSqlServerId)));
				criteria.addOrder(Order.asc("newMail"));
				return criteria.list();
			}
		}.work();
		return messageFlowBeans.toArray(new MessageTrackingDBBean[messageFlowBeans.size()]);
	}

	@Override
	public MessageTrackingDBBean[] getMessageTrackingDBBeansForUser(final Long besSqlServerId, final Long besUserId) throws MessageTrackingException {
		List<MessageTrackingDBBean> messageFlowBeans = new SessionWrapper<List<MessageTrackingDBBean>>(this) {

			@Override
			protected List<MessageTrackingDBBean> doWork(Session session) {
				// session.load may return an uninitialised proxy without querying; the user key
				// combines the user id with that SQL server entity.
				BESSqlServerDBBean besDatabase = (BESSqlServerDBBean) session.load(BESSqlServerDBBean.class, besSqlServerId);
				Criteria criteria = session.createCriteria(MessageTrackingDBBean.class);
				criteria.add(Restrictions.eq("BESUserId", new BESUserDBBean.Id(besUserId, besDatabase)));
				criteria.addOrder(Order.asc("newMail"));
				return criteria.list();
			}
		}.work();
		return messageFlowBeans.toArray(new MessageTrackingDBBean[messageFlowBeans.size()]);
	}
	
	@Override
	@SneakyThrows
	public void updateMailMessageFlowAverage(final MailServerMessageFlowAverage bean) throws MessageTrackingException {
		new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("UPDATE mailmessageflowaverage SET");
				statement.append(" RuntimeSeconds = ");
				statement.append(bean.getRuntimeSeconds());
				statement.append(", RuntimeCount = ");
				statement.append(bean.getRuntimeCount());
				statement.append(" WHERE MailServerId = ");
				statement.append(bean.getMailServerId());
				statement.append(" AND HourTime = ");
				statement.append(bean.getHourTime());
				
				Statement stmt = connection.createStatement();
				stmt.execute(statement.toString());
				stmt.close();
				
				return null;
			}
		}.work();
	}
	
	/**
	 * Looks up the tracking rows of a BES server matching the subclass restrictions,
	 * merges duplicates into the first row (deleting the rest) or creates a new row,
	 * then applies the subclass update.
	 */
	private abstract class MessageTrackingUpdater extends SessionWrapper<Void> {

		/**
		 * Its id restricts the lookup and is stamped on any new row.
		 */
		private BESServerDBBean besServer;

		public MessageTrackingUpdater(BESServerDBBean besServer) {
			super(MessageTrackingServiceImpl.this);

			this.besServer = besServer;
		}

		@Override
		protected final Void doWork(Session session) {
			Criteria criteria = session.createCriteria(MessageTrackingDBBean.class);
			criteria.add(Restrictions.eq("BESServerId", this.besServer.getId()));
			addRestrictions(criteria);
			List<MessageTrackingDBBean> list = criteria.list();

			MessageTrackingDBBean bean;
			boolean save;
			// The first row in query order is kept. There is no ORDER BY, so which one is kept is
			// up to the database. Example: if A has entryId and newMail and B has agentTag and
			// magtSendingToDevice, and A comes first, A takes B's two values and B is deleted.
			if (list.size() > 0) {
				bean = list.remove(0);

				// Only fields still unset on the kept row are filled, so its own values win; among
				// later rows, the first one carrying a field supplies it.
				for (MessageTrackingDBBean mergeBean : list) {
					if (bean.getBESUserId() == null && mergeBean.getBESUserId() != null) {
						bean.setBESUserId(mergeBean.getBESUserId());
					}
					if (bean.getEmail() == null && mergeBean.getEmail() != null) {
						bean.setEmail(mergeBean.getEmail());
					}
					if (bean.getEntryId() == null && mergeBean.getEntryId() != null) {
						bean.setEntryId(mergeBean.getEntryId());
					}
					if (bean.getRefId() == null && mergeBean.getRefId() != null) {
						bean.setRefId(mergeBean.getRefId());
					}
					if (bean.getTransactionId() == null && mergeBean.getTransactionId() != null) {
						bean.setTransactionId(mergeBean.getTransactionId());
					}
					if (bean.getAgentTag() == null && mergeBean.getAgentTag() != null) {
						bean.setAgentTag(mergeBean.getAgentTag());
					}
					if (bean.getDispatcherTag() == null && mergeBean.getDispatcherTag() != null) {
						bean.setDispatcherTag(mergeBean.getDispatcherTag());
					}
					if (bean.getNewMail() == null && mergeBean.getNewMail() != null) {
						bean.setNewMail(mergeBean.getNewMail());
					}
					if (bean.getMagtSendingToDevice() == null && mergeBean.getMagtSendingToDevice() != null) {
						bean.setMagtSendingToDevice(mergeBean.getMagtSendingToDevice());
					}
					if (bean.getDispForwardingToDevice() == null && mergeBean.getDispForwardingToDevice() != null) {
						bean.setDispForwardingToDevice(mergeBean.getDispForwardingToDevice());
					}
					if (bean.getDispDelivered() == null && mergeBean.getDispDelivered() != null) {
						bean.setDispDelivered(mergeBean.getDispDelivered());
					}
					// Status uses 0 rather than null as "unset", and intValue() needs both
					// statuses to be non-null.
					if (bean.getMagtStatus().intValue() == 0 && mergeBean.getMagtStatus().intValue() != 0) {
						bean.setMagtStatus(mergeBean.getMagtStatus());
					}
					if (bean.getMagtStatusTime() == null && mergeBean.getMagtStatusTime() != null) {
						bean.setMagtStatusTime(mergeBean.getMagtStatusTime());
					}

					// Each merged row is removed in the same session, so one row per message
					// remains.
					session.delete(mergeBean);
				}

				// No save is needed, because Hibernate tracks changes to entities it loaded and
				// writes them when the session flushes.
				save = false;
			} else {
				// A new row starts with only the server id; updateBean fills the event fields
				// before save.
				bean = new MessageTrackingDBBean();
				bean.setBESServerId(this.besServer.getId());
				save = true;
			}

			// Runs after the merge, so the event's values overwrite merged ones, including
			// non-null fields.
			updateBean(bean);

			// Saving after updateBean inserts the new row with its event fields already set.
			if (save) {
				session.save(bean);
			}

			return null;
		}

		/**
		 * Adds the keys that identify the message, on top of the server filter.
		 */
		protected abstract void addRestrictions(Criteria criteria);

		protected abstract void updateBean(MessageTrackingDBBean bean);
	}

	/**
	 * Finds the row by entryId, or by agentTag together with transactionId, and stores all four
	 * keys plus magtSendingToDevice. Storing both key kinds lets later calls find the row:
	 * updateMessageFlow30310 with the same agentTag and transactionId reaches it, then sets
	 * dispatcherTag, which updateMessageFlow30368 matches.
	 */
	@Override
	public void updateMessageFlow30081(BESServerDBBean besServer, final String entryId, final String refId, final String agentTag, final String transactionId, final Date timestamp) throws MessageTrackingException {
		new MessageTrackingUpdater(besServer) {

			@Override
			protected void addRestrictions(Criteria criteria) {
				criteria.add(Restrictions.disjunction()
						.add(Restrictions.eq("entryId", entryId))
						.add(Restrictions.conjunction()
								.add(Restrictions.eq("agentTag", agentTag))
								.add(Restrictions.eq("transactionId", transactionId))));
			}

			@Override
			protected void updateBean(MessageTrackingDBBean bean) {
				bean.setEntryId(entryId);
				bean.setRefId(refId);
				bean.setAgentTag(agentTag);
				bean.setTransactionId(transactionId);
				bean.setMagtSendingToDevice(timestamp);
			}
		}.work();
	}

	/**
	 * Keyed only on entryId; sets the user, email and newMail, so a row first made by
	 * updateMessageFlow30081 with the same entryId gains its newMail here.
	 */
	@Override
	public void updateMessageFlow30085(BESServerDBBean besServer, final BESUserDBBean besUser, final String email, final String entryId, final Date timeStamp) throws MessageTrackingException {
		new MessageTrackingUpdater(besServer) {

			@Override
			protected void addRestrictions(Criteria criteria) {
				criteria.add(Restrictions.eq("entryId", entryId));
			}

			@Override
			protected void updateBean(MessageTrackingDBBean bean) {
				bean.setEntryId(entryId);
				bean.setBESUserId(besUser.getId());
				bean.setEmail(email);
				bean.setNewMail(timeStamp);
			}
		}.work();
	}

	/**
	 * Keyed only on agentTag; noteID is stored as entryId, and the one timestamp goes into both
	 * newMail and magtSendingToDevice.
	 */
	@Override
	public void updateMessageFlow30305(BESServerDBBean besServer, final BESUserDBBean besUser, final String mailboxSMTPAddress, final String noteID, final String refID, final String agentTag, final Date timeStamp) throws MessageTrackingException {
		new MessageTrackingUpdater(besServer) {

			@Override
			protected void addRestrictions(Criteria criteria) {
				criteria.add(Restrictions.eq("agentTag", agentTag));
			}

			@Override
			protected void updateBean(MessageTrackingDBBean bean) {
				bean.setAgentTag(agentTag);
				bean.setBESUserId(besUser.getId());
				bean.setEmail(mailboxSMTPAddress);
				bean.setRefId(refID);
				bean.setEntryId(noteID);
				bean.setNewMail(timeStamp);
				bean.setMagtSendingToDevice(timeStamp);
			}
		}.work();
	}

	/**
	 * Matches agentTag with transactionId, or dispatcherTag alone, and records
	 * dispForwardingToDevice.
	 */
	@Override
	public void updateMessageFlow30310(BESServerDBBean besServer, final String transactionId, final String agentTag, final String dispatcherTag, final Date timeStamp) throws MessageTrackingException {
		new MessageTrackingUpdater(besServer) {

			@Override
			protected void addRestrictions(Criteria criteria) {
				criteria.add(Restrictions.disjunction()
						.add(Restrictions.conjunction()
								.add(Restrictions.eq("agentTag", agentTag))
								.add(Restrictions.eq("transactionId", transactionId)))
						.add(Restrictions.eq("dispatcherTag", dispatcherTag)));
			}

			@Override
			protected void updateBean(MessageTrackingDBBean bean) {
				bean.setAgentTag(agentTag);
				bean.setDispatcherTag(dispatcherTag);
				bean.setTransactionId(transactionId);
				bean.setDispForwardingToDevice(timeStamp);
			}
		}.work();
	}

	/**
	 * Keyed only on dispatcherTag, so it reaches the row after a call to updateMessageFlow30310
	 * stored that tag; sets dispDelivered.
	 */
	@Override
	public void updateMessageFlow30368(BESServerDBBean besServer, final String dispatcherTag, final Date timeStamp) throws MessageTrackingException {
		new MessageTrackingUpdater(besServer) {

			@Override
			protected void addRestrictions(Criteria criteria) {
				criteria.add(Restrictions.eq("dispatcherTag", dispatcherTag));
			}

			@Override
			protected void updateBean(MessageTrackingDBBean bean) {
				bean.setDispatcherTag(dispatcherTag);
				bean.setDispDelivered(timeStamp);
			}
		}.work();
	}

	@Override
	@SneakyThrows
	public void updateMessageFlowAverage(final BESMessageFlowAverage bean) throws MessageTrackingException {
		new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Void>() {

			@Override
			protected Void doWork(Connection connection) throws SQLException {
				StringBuffer statement = new StringBuffer();
				statement.append("UPDATE messageflowaverage SET");
				statement.append(" RuntimeSeconds = ");
				statement.append(bean.getRuntimeSeconds());
				statement.append(", RuntimeCount = ");
				statement.append(bean.getRuntimeCount());
				statement.append(" WHERE BESServerId = ");
				statement.append(bean.getBesServerId());
				statement.append(" AND BESSqlServerId = ");
				statement.append(bean.getBesSqlServerId());
				statement.append(" AND HourTime = ");
				statement.append(bean.getHourTime());
				
				Statement stmt = connection.createStatement();
				try {
					stmt.execute(statement.toString());
				} finally {
					stmt.close();
				}
				
				return null;
			}
		}.work();
	}

	/**
	 * Keyed on entryId; setting magtStatusTime is one of the two timestamps
	 * getCompletedMessageFlowBeans requires.
	 */
	@Override
	public void updateMessageFlowStatus(BESServerDBBean besServer, final String entryId, final int magtStatus, final Date timestamp) throws MessageTrackingException {
		new MessageTrackingUpdater(besServer) {

			@Override
			protected void addRestrictions(Criteria criteria) {
				criteria.add(Restrictions.eq("entryId", entryId));
			}

			@Override
			protected void updateBean(MessageTrackingDBBean bean) {
				bean.setEntryId(entryId);
				bean.setMagtStatus(magtStatus);
				bean.setMagtStatusTime(timestamp);
			}
		}.work();
	}
	
	@Override
	@SneakyThrows
	public void updateMessageRuntime(final Long id, final long messageRunTime) throws MessageTrackingException {
		new BNatorServiceImpl<Void, Serializable>.ConnectionWrapper<Void>() {
			@Override
			protected Void doWork(Connection connection) throws SQLException {
				PreparedStatement pstmt = connection.prepareStatement(UPDATE_RUNTIME);
				pstmt.setLong(1, messageRunTime);
				pstmt.setLong(2, id);
				pstmt.execute();
				pstmt.close();
				return null;
			}
		}.work();
	}
}
