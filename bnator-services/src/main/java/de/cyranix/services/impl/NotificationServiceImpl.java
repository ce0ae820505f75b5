/*
 * Stores, reads and removes notification rows with plain JDBC instead of mapped entities, each
 * operation running its SQL inside a ConnectionWrapper whose doWork receives the connection.
 * Inserts use a prepared statement and write the generated key back into the bean. Reads build the
 * SELECT from one shared column list and turn each row into a NotificationDBBean through a single
 * mapping helper, so the order of that list and the helper's indexes must stay in step. A lookup
 * by id raises ItemNotFoundException when no row comes back, while the list queries return an
 * empty array instead.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.DatabaseService;

import de.cyranix.materials.NotificationDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.NotificationService;
import de.cyranix.services.NotificationServiceException;
import de.cyranix.utils.TimesHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

class NotificationServiceImpl extends BNatorServiceImpl<Void, Serializable>
        implements NotificationService {
    /**
     * Parameter positions 1 to 7 follow this column order, and addNotification relies on it when
     * binding values.
     */
    private static final String INSERT_NOTIFICATION = "INSERT INTO notification "
            + "(UserId, Receiver, TransportType, NotificationType, Subject, Message, MyTime)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?)";

    /**
     * Holds the column list only, without SELECT or FROM, so callers wrap it. Its eight columns
     * match indexes 1 to 8 in getNotificationDBBeanFromResult, so reordering one requires changing
     * the other.
     */
    private static final String SELECT_NOTIFICATION = "notification.Id, "
            + "notification.UserId, notification.Receiver, notification.TransportType, "
            + "notification.NotificationType, notification.Subject, notification.Message, "
            + "notification.MyTime";
    /**
     * Creates a new instance
     */
    NotificationServiceImpl(final DatabaseService dbService) {
        // Void.class is passed as the entity type because every operation here uses hand-written
        // SQL rather than a mapped entity.
        super(dbService, Void.class);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.NotificationService#addNotification(de.cyranix.materials.NotificationDBBean)
     */
    public void addNotification(final NotificationDBBean notification)
            throws NotificationServiceException {
        // Checked only when assertions are enabled; otherwise a null notification fails at its
        // first getter call inside doWork.
        assert (notification != null);
        new ConnectionWrapper<Void>() {
            protected Void doWork(final Connection connection) throws SQLException {
                PreparedStatement pstmt = connection.prepareStatement(INSERT_NOTIFICATION,
                        Statement.RETURN_GENERATED_KEYS);
                // A missing user id is written as SQL NULL of type BIGINT, because setLong cannot
                // take null.
                if (notification.getUserId() != null) {
                    pstmt.setLong(1, notification.getUserId());
                } else {
                    pstmt.setNull(1, Types.BIGINT);
                }
                pstmt.setString(2, notification.getReceiver());
                pstmt.setInt(3, notification.getTransportType());
                pstmt.setInt(4, notification.getNotificationType());
                pstmt.setString(5, notification.getSubject());
                pstmt.setString(6, notification.getMessage());
                // The calendar's instant is stored as a Timestamp built from its milliseconds.
                pstmt.setTimestamp(7, new Timestamp(notification.getTime().getTimeInMillis()));
                pstmt.execute();
                // The generated keys belong to this insert, so the id written back is the id of
                // the row just inserted.
                ResultSet resultSet = pstmt.getGeneratedKeys();
                // If no key is returned, the notification keeps its previous id.
                if (resultSet.next()) {
                    notification.setId(Long.valueOf(resultSet.getLong(1)));
                }
                resultSet.close();
                pstmt.close();
                return null;
            }
        }.work();
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.NotificationService#deleteNotification(java.lang.Long)
     */
    public void deleteNotification(final Long id) throws NotificationServiceException {
        new ConnectionWrapper<Void>() {
            protected Void doWork(final Connection connection) throws SQLException {
                StringBuffer command = new StringBuffer();
                command.append("DELETE FROM notification WHERE Id = ");
                command.append(id);
                Statement stmt = getConnection().createStatement();
                stmt.execute(command.toString());
                stmt.close();
                return null;
            }
        }.work();
    }

	@Override
	public void deleteNotificationsBefore(final GregorianCalendar border) throws NotificationServiceException {
		 new ConnectionWrapper<Void>() {
             protected Void doWork(final Connection connection) throws SQLException {
                 StringBuffer command = new StringBuffer();
                 // The comparison is strict, so rows timed exactly at the border stay; TimesHelper
                 // renders the border as the quoted timestamp text.
                 command.append("DELETE FROM notification WHERE MyTime < '");
                 command.append(TimesHelper.getTimestampString(border));
                 command.append("'");
                 Statement stmt = getConnection().createStatement();
                 stmt.execute(command.toString());
                 stmt.close();
                 return null;
             }
         }.work();
	}

    /**
     * Builds a notification from the current row of the given result set
     */
    private NotificationDBBean getNotificationDBBeanFromResult(final ResultSet resultSet)
            throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull is checked and a notification stored without
        // a user comes back with userId null.
        Long id = new Long(resultSet.getLong(1));
        long rawUserId = resultSet.getLong(2);
        Long userId = resultSet.wasNull() ? null : Long.valueOf(rawUserId);
        String receiver = resultSet.getString(3);
        int transportType = resultSet.getInt(4);
        int notificationType = resultSet.getInt(5);
        String subject = resultSet.getString(6);
        String message = resultSet.getString(7);
        // The stored Timestamp is converted back into a GregorianCalendar, mirroring the
        // conversion made in addNotification.
        GregorianCalendar time = TimesHelper.getGregorianCalendar(resultSet.getTimestamp(8));
        return new NotificationDBBean(id, userId, receiver, transportType, notificationType,
                subject, message, time);
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.NotificationService#getNotificationById(java.lang.Long)
     */
    public NotificationDBBean getNotificationById(final Long id)
            throws NotificationServiceException, ItemNotFoundException {
        // The wrapper yields null when the query finds no row, and the ItemNotFoundException is
        // raised only after work has returned.
        NotificationDBBean result = new ConnectionWrapper<NotificationDBBean>() {
            protected NotificationDBBean doWork(final Connection connection)
                    throws SQLException {
                StringBuffer query = new StringBuffer();
                query.append("SELECT ");
                query.append(SELECT_NOTIFICATION);
                query.append(" FROM notification WHERE Id = ");
                query.append(id);
                Statement stmt = getConnection().createStatement();
                ResultSet resultSet = stmt.executeQuery(query.toString());
                NotificationDBBean result;
                // Only the first row is read, if there is one; any further rows are ignored.
                if (resultSet.next()) {
                    result = getNotificationDBBeanFromResult(resultSet);
                } else {
                    result = null;
                }
                resultSet.close();
                stmt.close();

                return result;
            }
        }.work();
        if (result == null) {
            throw new ItemNotFoundException("Notification for id " + id + " not found");
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see de.cyranix.services.NotificationService#getNotificationsForUser(java.lang.Long)
     */
    public NotificationDBBean[] getNotificationsForUser(final Long userId)
            throws NotificationServiceException {
        // When no rows match, the list stays empty and the method returns an empty array rather
        // than throwing.
        List<NotificationDBBean> result = new ConnectionWrapper<List<NotificationDBBean>>() {
            protected List<NotificationDBBean> doWork(final Connection connection)
                    throws SQLException {
                List<NotificationDBBean> result = new ArrayList<NotificationDBBean>();
                StringBuffer query = new StringBuffer();
                query.append("SELECT ");
                query.append(SELECT_NOTIFICATION);
                query.append(" FROM notification WHERE UserId = ");
                query.append(userId);
                Statement stmt = getConnection().createStatement();
                ResultSet resultSet = stmt.executeQuery(query.toString());
                while (resultSet.next()) {
                    result.add(getNotificationDBBeanFromResult(resultSet));
                }
                resultSet.close();
                stmt.close();

                return result;
            }
        }.work();

        return result.toArray(new NotificationDBBean[result.size()]);
    }

	@Override
	public NotificationDBBean[] getNotifications(final Date startTime, final Date endTime, final String search)
			throws NotificationServiceException {
	    List<NotificationDBBean> result = new ConnectionWrapper<List<NotificationDBBean>>() {
            protected List<NotificationDBBean> doWork(final Connection connection)
                    throws SQLException {
                List<NotificationDBBean> result = new ArrayList<NotificationDBBean>();
                StringBuffer query = new StringBuffer();
                query.append("SELECT ");
                query.append(SELECT_NOTIFICATION);
                // The time range is half-open: with start 10:00 and end 11:00, a row at 10:00 is
                // returned and a row at 11:00 is not.
                query.append(" FROM notification WHERE MyTime >= '");
                query.append(TimesHelper.getTimestampString(startTime));
                query.append("' AND MyTime < '");
                query.append(TimesHelper.getTimestampString(endTime));
                query.append("'");
                // A null or empty search adds no text filter, and then no parameters are bound to
                // the statement.
                boolean hasSearch = search != null && search.length() > 0;
                if (hasSearch) {
                	query.append(" AND (Message LIKE ? OR Receiver LIKE ?)");
                }
                PreparedStatement stmt = getConnection().prepareStatement(query.toString());
                if (hasSearch) {
                	// The term is wrapped in % on both sides and bound to both placeholders, so
                	// the search abc matches any Message or Receiver containing abc.
                	stmt.setString(1, "%" + search + "%");
                	stmt.setString(2, "%" + search + "%");
                }
                ResultSet resultSet = stmt.executeQuery();
                while (resultSet.next()) {
                    result.add(getNotificationDBBeanFromResult(resultSet));
                }
                resultSet.close();
                stmt.close();

                return result;
            }
        }.work();

        return result.toArray(new NotificationDBBean[result.size()]);
	}

}
