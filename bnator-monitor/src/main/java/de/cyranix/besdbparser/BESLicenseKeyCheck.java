/*
 * Syncs the rows of the LicenseKeys table with the license keys stored for this BES SQL Server,
 * matching them by the key string. Keys not seen before are added with their type, and stored keys
 * that no row mentions are deleted. Keys are only added or removed, so the type of a key that is
 * already stored is never updated.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.bes.BESLicenseKey;
import de.cyranix.services.bes.BESService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

class BESLicenseKeyCheck extends BESDBCheck {
    private final Log logger;

    BESLicenseKeyCheck(BES40DBParser parser) {
        this.logger = parser.getLog(BESDBInfoCheck.class);
    }

    protected void execute(Connection besSqlServerConnection) throws SQLException {
        BESService besService = this.getServiceRegistry().getService(BESService.class);
        String query = "SELECT LicenseKey, Type FROM LicenseKeys";
        PreparedStatement pstmt = besSqlServerConnection.prepareStatement(query);
        ResultSet resultSet = pstmt.executeQuery();

        // The map is keyed by the key string. If two stored keys share the same string, only the
        // later one stays in the map.
        Map<String, BESLicenseKey> licenseKeys = new HashMap<String, BESLicenseKey>();
        for (BESLicenseKey licenseKey : besService.getLicenseKeys(this.getBesSqlServer())) {
            licenseKeys.put(licenseKey.getLicenseKey(), licenseKey);
        }
        while (resultSet.next()) {
            String licenseKey = resultSet.getString(1);
            int type = resultSet.getInt(2);
            if (!licenseKeys.containsKey(licenseKey)) {
                BESLicenseKey licenseKeyDBBean = new BESLicenseKey();
                licenseKeyDBBean.setBesSqlServer(this.getBesSqlServer());
                licenseKeyDBBean.setLicenseKey(licenseKey);
                licenseKeyDBBean.setType(type);
                besService.addLicenseKey(licenseKeyDBBean);
                this.logger.debug("added new license key (" + licenseKey + ")");
            } else {
                // Removing the match keeps it out of the delete loop. If the same key appears in
                // two rows, the second row no longer finds it and adds it as new.
                licenseKeys.remove(licenseKey);
            }
        }
        // Only the stored keys that no row matched are left here.
        for (BESLicenseKey licenseKey : licenseKeys.values()) {
            besService.deleteLicenseKey(licenseKey);
            this.logger.debug("removed old license key (" + licenseKey.getLicenseKey() + ")");
        }
    }
}
