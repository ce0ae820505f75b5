/*
 * Abstract base for Hibernate-backed services that adds raw JDBC access and collection paging on
 * top of ObjectServiceImpl. ConnectionWrapper runs a subclass's doWork(Connection) inside a
 * SessionWrapper on the session's own connection and turns any SQLException into a
 * ServiceException. getCollectionSize and filterCollection use Hibernate collection filters, so
 * counting and paging happen as queries in the database instead of loading the whole collection
 * into memory.
 */
package de.cyranix.services.impl;

import com.drarivel.hibernate.services.impl.BaseServiceImpl;
import com.drarivel.hibernate.services.impl.DatabaseService;
import com.drarivel.hibernate.services.impl.ObjectServiceImpl;
import com.drarivel.serviceregistry.ServiceException;

import de.cyranix.services.BNatorService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public abstract class BNatorServiceImpl<T, S extends Serializable> extends ObjectServiceImpl<T, S> implements BNatorService {

	public BNatorServiceImpl(DatabaseService dbService, Class<T> clazz) {
		super(dbService, clazz);
	}

	public abstract class ConnectionWrapper<R> {
		/**
		 * Set only while work() runs, so getConnection, prepareStatement and createStatement must
		 * be called from inside doWork.
		 */
		private Connection connection = null;

		public R work() {
			return (new BaseServiceImpl.SessionWrapper<R>(BNatorServiceImpl.this) {
				@Override
				protected R doWork(Session session) {
					// Flushing first writes pending Hibernate changes, so the plain SQL run in
					// doWork sees them.
					session.flush();
					connection = session.connection();
					try {
						return ConnectionWrapper.this.doWork(connection);
					} catch (SQLException e) {
						throw new ServiceException(e);
					}
				}

			}).work();
		}

		protected Connection getConnection() {
			return connection;
		}

		protected PreparedStatement prepareStatement(String sql) throws SQLException {
			return connection.prepareStatement(sql);
		}

		protected Statement createStatement() throws SQLException {
			return connection.createStatement();
		}

		abstract protected R doWork(Connection connection) throws SQLException;
	}
	@SuppressWarnings("unchecked")
	public <E> long getCollectionSize(final Collection<E> collection) {
		return (new BaseServiceImpl.SessionWrapper<Long>(this) {
			@Override
			protected Long doWork(Session session) {
				// The count runs as a query over the collection's rows, and its single result row
				// holds the number.
				Query q = session.createFilter(collection, "select count(*)");
				return (Long) q.list().get(0);
			}
		}).work();
	}

	public <E> List<E> filterCollection(final Collection<E> collection, final int first, final int limit) {
		return filterCollection(collection, first, limit, null);
	}

	@SuppressWarnings("unchecked")
	public <E> List<E> filterCollection(final Collection<E> collection, final int first, final int limit, final String order) {
		return (new BaseServiceImpl.SessionWrapper<List<E>>(this) {
			@Override
			protected List<E> doWork(Session session) {
				// A null order gives an empty filter, which keeps the collection's natural order.
				Query q = session.createFilter(collection, order != null ? ("order by " + order) : "");
				q.setFirstResult(first);
				// A limit of zero or less means no page size; for example, first 20 with limit 10
				// returns rows 20 to 29, while limit 0 returns every row from 20 on.
				if (limit > 0) {
					q.setMaxResults(limit);
				}
				return (List<E>) q.list();
			}
		}).work();

	}
}
