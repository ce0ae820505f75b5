/*
 * Base type for one step that reads a BES SQL Server database and syncs what it finds into the
 * monitor's services. A runner uses the package-private setters to give each check its service
 * registry, progress tracker and server bean, then calls execute with an open connection.
 * Subclasses read those values back through the protected getters. Through runBESDBChecks one
 * check can run child checks and pass its own three values down to them.
 */
package de.cyranix.besdbparser;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.module.Progress;

import java.sql.Connection;
import java.sql.SQLException;

abstract class BESDBCheck {
    private ServiceRegistry serviceRegistry;
    private Progress progress;
    private BESSqlServerDBBean besSqlServer;

    /**
     * runs this check against the BES database
     *
     * @param besSqlServerConnection Connection to the BES Database
     * @throws SQLException If an SQL Exception occured.
     */
    protected abstract void execute(Connection besSqlServerConnection) throws SQLException;

    protected boolean hasTable(Connection connection, String table) throws SQLException {
        return Utils.hasTable(connection, table);
    }

    void setServiceRegistry(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    protected ServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

    void setBesSqlServer(BESSqlServerDBBean besSqlServer) {
        this.besSqlServer = besSqlServer;
    }

    protected BESSqlServerDBBean getBesSqlServer() {
        return besSqlServer;
    }

    /**
     * This needs setBesSqlServer to have been called first, because until then the field is null.
     */
    protected long getBesSqlServerId() {
        return besSqlServer.getId();
    }

    void setProgress(Progress progress) {
        this.progress = progress;
    }

    protected Progress getProgress() {
        return progress;
    }

    /**
     * All checks are registered as tasks up front (three children add 3), and one step is marked
     * done after each execute returns. An SQLException from any child stops the loop, so later
     * children neither run nor count as done.
     */
    protected void runBESDBChecks(Connection besSqlServerConnection, BESDBCheck... checks) throws SQLException {
        getProgress().addTask(checks.length);
        for (BESDBCheck check : checks) {
            check.setServiceRegistry(getServiceRegistry());
            check.setProgress(getProgress());
            check.setBesSqlServer(getBesSqlServer());
            check.execute(besSqlServerConnection);
            getProgress().doneStep();
        }
    }
}
