package de.cyranix.web.modules.reporting;

import de.cyranix.materials.bes.BESServerDBBean;

/**
 * One BES server in the disaster recovery report, with the name of its SQL server host and of
 * its database.
 */
public class DesasterRecoveryBESBean {
    private BESServerDBBean besServerDBBean;
    private String sqlServerName;
    private String databaseName;

    public BESServerDBBean getBesServerDBBean() {
        return besServerDBBean;
    }

    public void setBesServerDBBean(BESServerDBBean besServerDBBean) {
        this.besServerDBBean = besServerDBBean;
    }

    public String getSqlServerName() {
        return sqlServerName;
    }

    public void setSqlServerName(String sqlServerName) {
        this.sqlServerName = sqlServerName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
}
