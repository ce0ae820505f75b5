/*
 * Runs a one-off BES user check outside the regular parse cycle. Subclasses supply the WHERE
 * clause, its bind parameters and the user ids they expect. run opens a SQL Server connection,
 * hands these and the shared user locks to a BESUserCheck, and closes the connection in every
 * case. The command also serves as that check's LoggerFactory, so its logs carry a '[UC] ' prefix.
 */
package de.cyranix.besdbparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.module.Progress;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class StandaloneUsersCheckCommand implements Runnable, LoggerFactory {

	private final Log logger;
	private ServiceRegistry serviceRegistry;
	private BESSqlServerDBBean besSqlServer;
	private Collection<BESUserDBBean.Id> userLocks;
	
	public StandaloneUsersCheckCommand() {
		this.logger = LogFactory.getLog(StandaloneUsersCheckCommand.class);
	}
	
	/**
	 * All three package-private setters must be called before run, or run throws
	 * IllegalStateException.
	 */
	void setServiceRegistry(ServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}

	void setBesSqlServer(BESSqlServerDBBean besSqlServer) {
		this.besSqlServer = besSqlServer;
	}
	
	void setUserLocks(Collection<BESUserDBBean.Id> userLocks) {
		this.userLocks = userLocks;
	}

	protected ServiceRegistry getServiceRegistry() {
		return serviceRegistry;
	}

	protected BESSqlServerDBBean getBesSqlServer() {
		return besSqlServer;
	}

	public void run() {
		if (serviceRegistry == null || besSqlServer == null || userLocks == null) {
			throw new IllegalStateException("standalone user checks have to be run through the BES40DBParser");
		}
		Connection besSqlServerConnection = null;
		try {
		    final HostService hostService = serviceRegistry.getService(HostService.class);
			besSqlServerConnection = Utils.openBESSQLConnection(hostService, besSqlServer);
			// getWhere and getParameters must agree: one parameter per placeholder, in order.
			BESDBCheck check = new BESUserCheck(this, getWhere(), getParameters(), getExpectedUserIds(), userLocks);
			check.setBesSqlServer(besSqlServer);
			check.setProgress(new Progress());
			check.setServiceRegistry(serviceRegistry);
			check.execute(besSqlServerConnection);
		} catch (SQLException e) {
			logger.error("error during user processing", e);
		} catch (ItemNotFoundException e) {
		    logger.error("sql server not found", e);
		} finally {
			if (besSqlServerConnection != null) {
				try {
					besSqlServerConnection.close();
				} catch (SQLException e) {
					logger.error("error closing sql server connection", e);
				}
			}
		}
	}

	protected abstract String getWhere();

	protected abstract Object[] getParameters();

	protected abstract List<BESUserDBBean.Id> getExpectedUserIds();

	/**
	 * Each call wraps a freshly obtained class log in a new PrefixLog.
	 */
	public Log getLog(Class<?> clazz) {
		return new PrefixLog(LogFactory.getLog(clazz), "[UC] ");
	}

}
