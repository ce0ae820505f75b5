/*
 * Reads the data and log file sizes and names from sysfiles and stores them on this server's
 * record through BESService. Files are told apart by an mdf or ldf ending.
 */
package de.cyranix.besdbparser;

import de.cyranix.services.bes.BESService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;

class BESDBInfoCheck extends BESDBCheck {
    private final Log logger;

    BESDBInfoCheck(LoggerFactory logFactory) {
        this.logger = logFactory.getLog(BESDBInfoCheck.class);
    }

    public void execute(Connection besSqlServerConnection) throws SQLException {
        this.logger.info("updating database metadata");
        BESService besService = this.getServiceRegistry().getService(BESService.class);
        String sizeStatement = "SELECT (size * 8) AS filesize, filename FROM sysfiles";
        // The values -1 and null mean that type of file was not seen. If only one type matches,
        // the other is still passed as -1 and null.
        long dbSize = -1;
        long logSize = -1;
        String dbFileName = null;
        String logFileName = null;
        try (PreparedStatement stmt = besSqlServerConnection.prepareStatement(sizeStatement);
                ResultSet sizeResultSet = stmt.executeQuery()) {
            while (sizeResultSet.next()) {
                // The query has already multiplied size by 8, and this scales it by 1024 more. A
                // size of 100 becomes 800 from the query and 819200 here.
                long kbs = sizeResultSet.getLong(1) * 1024;
                String name = sizeResultSet.getString(2);
                // Matching ignores case and surrounding spaces. If several rows share an ending,
                // the last one read wins.
                if (name.trim().toLowerCase().endsWith("mdf")) {
                    dbSize = kbs;
                    dbFileName = name;
                } else if (name.trim().toLowerCase().endsWith("ldf")) {
                    logSize = kbs;
                    logFileName = name;
                }
            }
        }
        if (dbSize > -1 || logSize > -1) {
            besService.setBESSqlServerDBValues(this.getBesSqlServerId(), dbSize, logSize, dbFileName, logFileName);
        }
    }
}
