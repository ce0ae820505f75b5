/*
 * Keeps the MDS server records held by MDSService in line with the MDSConfig rows of one BES SQL
 * server database. execute runs executeWork inside a PersistenceWrapper built on the service
 * registry. executeWork probes the MDSConfig columns to pick one of two SELECT statements, then
 * walks the rows: known ids are compared field by field and updated only when something differs,
 * and unknown ids with a usable machine name are added. Ids left over in the stored list are
 * deleted at the end. For each matched or created server, two relation passes then adjust its set
 * of BES servers, split at Constants.BES_RELATION_VERSION; hasRelationSCMDS is set once per run
 * before the row loop and read by the second pass.
 */
package de.cyranix.besdbparser;

import com.drarivel.hibernate.utils.PersistenceWrapper;

import de.cyranix.domainvalues.Version;
import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESServiceException;
import de.cyranix.services.bes.MDSService;
import de.cyranix.services.host.HostService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

class BESMDSCheck extends BESDBCheck {

	private final Log logger;

	/**
	 * Set by executeWork from hasTable before any row is handled and read by updateMDSRelationNew,
	 * so it always reflects the table probe of the current run.
	 */
	private boolean hasRelationSCMDS;

	/**
	 * Returns the ServerConfigId of each BES server linked to one MDSConfig Id; it is only
	 * prepared when hasRelationSCMDS is true.
	 */
	private static final String SELECT_MDS_SERVER_RELATION = "SELECT ServerConfigId FROM RelationSCMDS WHERE MDSConfigId = ?";

	BESMDSCheck(LoggerFactory logFactory) {
		this.logger = logFactory.getLog(BESMDSCheck.class);
	}

	@Override
	protected void execute(final Connection besSqlServerConnection) throws SQLException {

		this.logger.info("Checking MDSServers");

		// An SQLException from executeWork is logged and not rethrown, so the "finished" message
		// below is logged even after a failed check.
		new PersistenceWrapper<Void>() {
			@Override
			protected Void doWork() {
				try {
					executeWork(besSqlServerConnection);
				} catch (SQLException e) {
					logger.error("error during mds server check", e);
				}
				return null;
			}
		}.work(getServiceRegistry());

		this.logger.info("Checking MDSServers finished");

	}

	private void executeWork(final Connection besSqlServerConnection) throws SQLException {

		HostService hostService = getServiceRegistry().getService(HostService.class);
		MDSService mdsService = getServiceRegistry().getService(MDSService.class);

		// Probed before the loop so that updateMDSRelationNew can skip its query on schemas
		// without the relation table.
		this.hasRelationSCMDS = hasTable(besSqlServerConnection, "RelationSCMDS");

		// The stored ids double as the delete set: each id found in MDSConfig is removed from this
		// list, and whatever remains after the loop is deleted.
		List<MDSServerDBBean.Id> mdsServerIds = mdsService.getMDSServerIds(getBesSqlServer());

		// only schemas with all three extra columns are read with the extended statement
		PreparedStatement pstmt = besSqlServerConnection.prepareStatement("SELECT * FROM MDSConfig");
		ResultSet resultSet = pstmt.executeQuery();
		int count = 0;
		try {
		// Counts which of MachineName, PGPKeyServerURL and Version exist; a schema with only
		// Version gives count 1 and gets the short statement.
		int columnCount = resultSet.getMetaData().getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			String columnName = resultSet.getMetaData().getColumnName(i);
			if ("MachineName".equals(columnName) || "PGPKeyServerURL".equals(columnName)
					|| "Version".equals(columnName)) {
				count++;
			}
		}
		} finally {
			// This first query only serves to read column metadata, so it is closed before pstmt
			// is reused for the real SELECT.
			resultSet.close();
			pstmt.close();
		}
		String statement = null;
		if (count == 3) {
			statement = "SELECT Id, ServerConfigId, MDSHost, WebServerListenPort, "
					+ "ProxyHost, ProxyPort, ProxyUser, ProxyPassword, ProxyAutoConfig, ProxyAutoConfigURL, "
					+ "ProxySSLPort, HttpProxyEnabled, LDAPHost, LDAPPort, IsPushServer, WebServerListenSSLPort, "
					+ "WebServerProxyListenSSLPort, MonitorAgentListenPort, TCPListenPort, AuthenticationSupport, "
					+ "CookieSupport, CRLServerURL, PGPKeyServerURL, Version, MachineName FROM MDSConfig";
		} else {
			statement = "SELECT Id, ServerConfigId, MDSHost, WebServerListenPort, "
					+ "ProxyHost, ProxyPort, ProxyUser, ProxyPassword, ProxyAutoConfig, ProxyAutoConfigURL, "
					+ "ProxySSLPort, HttpProxyEnabled, LDAPHost, LDAPPort, IsPushServer, WebServerListenSSLPort, "
					+ "WebServerProxyListenSSLPort, MonitorAgentListenPort, TCPListenPort, AuthenticationSupport, "
					+ "CookieSupport, CRLServerURL FROM MDSConfig";
		}
		// The column indexes read below depend on the order in this statement: 1 to 22 are shared,
		// and 23 to 25 exist only in the extended form.
		pstmt = besSqlServerConnection.prepareStatement(statement);
		ResultSet serversResultSet = pstmt.executeQuery();
		try {

		while (serversResultSet.next()) {

			int id = serversResultSet.getInt(1);
			int serverConfigId = serversResultSet.getInt(2);
			String mdsHost = serversResultSet.getString(3);
			int webServerListenPort = serversResultSet.getInt(4);
			String proxyHost = serversResultSet.getString(5);
			int proxyPort = serversResultSet.getInt(6);
			String proxyUser = serversResultSet.getString(7);
			String proxyPassword = serversResultSet.getString(8);
			// Flag columns are read as integers, and only the value 1 counts as true; any other
			// value, including SQL NULL (which getInt returns as 0), gives false.
			boolean proxyAutoConfig = serversResultSet.getInt(9) == 1;
			String proxyAutoConfigURL = serversResultSet.getString(10);
			int proxySSLPort = serversResultSet.getInt(11);
			boolean httpProxyEnabled = serversResultSet.getInt(12) == 1;
			String ldapHost = serversResultSet.getString(13);
			int ldapPort = serversResultSet.getInt(14);
			boolean isPushServer = serversResultSet.getInt(15) == 1;
			int webServerListenSSLPort = serversResultSet.getInt(16);
			int webServerProxyListenSSLPort = serversResultSet.getInt(17);
			int monitorAgentListenPort = serversResultSet.getInt(18);
			int tcpListenPort = serversResultSet.getInt(19);
			boolean authenticationSupport = serversResultSet.getInt(20) == 1;
			boolean cookieSupport = serversResultSet.getInt(21) == 1;
			String crlServerURL = serversResultSet.getString(22);

			String pgpKeyServerURL = null;
			String version = null;
			String machineName = null;
			// With the short statement these three stay null, so the comparisons below turn a
			// stored PGP key server URL or version into null.
			if (count == 3) {
				pgpKeyServerURL = serversResultSet.getString(23);
				version = serversResultSet.getString(24);
				machineName = serversResultSet.getString(25);
			}

			// A null or empty machine name falls back to MDSHost; for example, MachineName "" with
			// MDSHost "mds01" yields "mds01".
			if (machineName == null || machineName.length() == 0) {
				machineName = mdsHost;
			}

			// The id pairs the row Id with the current BES SQL server; contains and remove below
			// rely on it being equal to an id returned by getMDSServerIds.
			MDSServerDBBean.Id mdsId = new MDSServerDBBean.Id(id, getBesSqlServer());
			MDSServerDBBean mdsServer = null;

			if (mdsServerIds.contains(mdsId)) {

				// Removing the matched id keeps this server out of the deletion pass after the
				// loop.
				mdsServerIds.remove(mdsId);
				mdsServer = mdsService.getObject(mdsId);

				// Any differing field sets this flag, so updateObject runs at most once per row
				// and not at all when nothing changed.
				boolean changed = false;

				// A differing machine name re-resolves the host; an unknown name creates a new
				// active, reachable host with zero ping time, registered under the machine name.
				if (!mdsServer.getMachineName().equals(machineName)) {
					HostDBBean hostDBBean = null;
					try {
						hostDBBean = hostService.getHost(machineName);
					} catch (ItemNotFoundException e) {
						hostDBBean = new HostDBBean();
						hostDBBean.setHost(machineName);
						hostDBBean.setActive(true);
						hostDBBean.setUnreachable(false);
						hostDBBean.setAveragePingTime(0);
						hostService.addHost(hostDBBean);
					}
					mdsServer.setHost(hostDBBean);
					// The machine name is stored here, as for a new server.
					mdsServer.setMachineName(machineName);
					changed = true;
				}

				if (mdsServer.getWebServerListenPort() != webServerListenPort) {
					mdsServer.setWebServerListenPort(webServerListenPort);
					changed = true;
				}
				// Null-aware string compare: a change is seen when exactly one side is null or
				// both are non-null and unequal, while two nulls count as unchanged.
				if ((mdsServer.getProxyHost() == null && proxyHost != null)
						|| (mdsServer.getProxyHost() != null && !mdsServer.getProxyHost().equals(proxyHost))) {
					mdsServer.setProxyHost(proxyHost);
					changed = true;
				}
				if (mdsServer.getProxyPort() != proxyPort) {
					mdsServer.setProxyPort(proxyPort);
					changed = true;
				}
				if ((mdsServer.getProxyUser() == null && proxyUser != null)
						|| (mdsServer.getProxyUser() != null && !mdsServer.getProxyUser().equals(proxyUser))) {
					mdsServer.setProxyUser(proxyUser);
					changed = true;
				}
				if ((mdsServer.getProxyPassword() == null && proxyPassword != null)
						|| (mdsServer.getProxyPassword() != null && !mdsServer.getProxyPassword().equals(proxyPassword))) {
					mdsServer.setProxyPassword(proxyPassword);
					changed = true;
				}
				if (mdsServer.isProxyAutoConfig() != proxyAutoConfig) {
					mdsServer.setProxyAutoConfig(proxyAutoConfig);
					changed = true;
				}
				if ((mdsServer.getProxyAutoConfigURL() == null && proxyAutoConfigURL != null) || (mdsServer
						.getProxyAutoConfigURL() != null && !mdsServer.getProxyAutoConfigURL().equals(proxyAutoConfigURL))) {
					mdsServer.setProxyAutoConfigURL(proxyAutoConfigURL);
					changed = true;
				}
				if (mdsServer.getProxySSLPort() != proxySSLPort) {
					mdsServer.setProxySSLPort(proxySSLPort);
					changed = true;
				}
				if (mdsServer.isHttpProxyEnabled() != httpProxyEnabled) {
					mdsServer.setHttpProxyEnabled(httpProxyEnabled);
					changed = true;
				}
				if ((mdsServer.getLdapHost() == null && ldapHost != null)
						|| (mdsServer.getLdapHost() != null && !mdsServer.getLdapHost().equals(ldapHost))) {
					mdsServer.setLdapHost(ldapHost);
					changed = true;
				}
				if (mdsServer.getLdapPort() != ldapPort) {
					mdsServer.setLdapPort(ldapPort);
					changed = true;
				}
				if (mdsServer.isPushServer() != isPushServer) {
					mdsServer.setPushServer(isPushServer);
					changed = true;
				}
				if (mdsServer.getWebServerListenSSLPort() != webServerListenSSLPort) {
					mdsServer.setWebServerListenSSLPort(webServerListenSSLPort);
					changed = true;
				}
				if (mdsServer.getWebServerProxyListenSSLPort() != webServerProxyListenSSLPort) {
					mdsServer.setWebServerProxyListenSSLPort(webServerProxyListenSSLPort);
					changed = true;
				}
				if (mdsServer.getMonitorAgentListenPort() != monitorAgentListenPort) {
					mdsServer.setMonitorAgentListenPort(monitorAgentListenPort);
					changed = true;
				}
				if (mdsServer.getTcpListenPort() != tcpListenPort) {
					mdsServer.setTcpListenPort(tcpListenPort);
					changed = true;
				}
				if (mdsServer.isAuthenticationSupport() != authenticationSupport) {
					mdsServer.setAuthenticationSupport(authenticationSupport);
					changed = true;
				}
				if (mdsServer.isCookieSupport() != cookieSupport) {
					mdsServer.setCookieSupport(cookieSupport);
					changed = true;
				}
				if ((mdsServer.getPgpKeyServerURL() == null && pgpKeyServerURL != null) || (mdsServer
						.getPgpKeyServerURL() != null && !mdsServer.getPgpKeyServerURL().equals(pgpKeyServerURL))) {
					mdsServer.setPgpKeyServerURL(pgpKeyServerURL);
					changed = true;
				}
				if ((mdsServer.getCrlServerURL() == null && crlServerURL != null)
						|| (mdsServer.getCrlServerURL() != null && !mdsServer.getCrlServerURL().equals(crlServerURL))) {
					mdsServer.setCrlServerURL(crlServerURL);
					changed = true;
				}
				if ((mdsServer.getVersion() == null && version != null)
						|| (mdsServer.getVersion() != null && !mdsServer.getVersion().equals(version))) {
					mdsServer.setVersion(version);
					changed = true;
				}

				if (changed) {
					mdsService.updateObject(mdsServer);
				}

			} else {
				this.logger.info("creating new mds server in host " + mdsHost);

				// After the MDSHost fallback this test fails only when MDSHost is null or empty
				// too; such a row is not stored, mdsServer stays null and no relations are
				// processed for it.
				if (machineName != null && machineName.length() > 0) {
					HostDBBean hostDBBean = null;
					try {
						hostDBBean = hostService.getHost(machineName);
					} catch (ItemNotFoundException e) {
						hostDBBean = new HostDBBean();
						hostDBBean.setHost(machineName);
						hostDBBean.setActive(true);
						hostDBBean.setUnreachable(false);
						hostDBBean.setAveragePingTime(0);
						hostService.addHost(hostDBBean);
					}

					mdsServer = new MDSServerDBBean();
					mdsServer.setId(mdsId);
					mdsServer.setMachineName(machineName);
					mdsServer.setWebServerListenPort(webServerListenPort);
					mdsServer.setProxyHost(proxyHost);
					mdsServer.setProxyPort(proxyPort);
					mdsServer.setHost(hostDBBean);
					mdsServer.setProxyUser(proxyUser);
					mdsServer.setProxyPassword(proxyPassword);
					mdsServer.setProxyAutoConfig(proxyAutoConfig);
					mdsServer.setProxyAutoConfigURL(proxyAutoConfigURL);
					mdsServer.setProxySSLPort(proxySSLPort);
					mdsServer.setHttpProxyEnabled(httpProxyEnabled);
					mdsServer.setLdapHost(ldapHost);
					mdsServer.setLdapPort(ldapPort);
					mdsServer.setPushServer(isPushServer);
					mdsServer.setWebServerListenSSLPort(webServerListenSSLPort);
					mdsServer.setWebServerProxyListenSSLPort(webServerProxyListenSSLPort);
					mdsServer.setMonitorAgentListenPort(monitorAgentListenPort);
					mdsServer.setTcpListenPort(tcpListenPort);
					mdsServer.setAuthenticationSupport(authenticationSupport);
					mdsServer.setCookieSupport(cookieSupport);
					mdsServer.setVersion(version);
					mdsServer.setCrlServerURL(crlServerURL);
					mdsServer.setPgpKeyServerURL(pgpKeyServerURL);

					// The new server is stored before the relation passes, which may then change
					// its BES server set and cause one more updateObject.
					mdsService.addObject(mdsServer);
				}
			}

			// Both passes always run, because |= does not short-circuit; the second pass is not
			// skipped when the first one reports a change.
			if (mdsServer != null) {
				boolean update = false;
				update |= updateMDSRelationOld(mdsServer, serverConfigId);
				update |= updateMDSRelationNew(mdsServer, besSqlServerConnection);
				if (update) {
					mdsService.updateObject(mdsServer);
				}
			}
		}
		} finally {
			serversResultSet.close();
			pstmt.close();
		}

		// Each id still in the list had no MDSConfig row in this run, so its stored server is
		// deleted.
		for (MDSServerDBBean.Id mdsId : mdsServerIds) {
			MDSServerDBBean mdsServer = mdsService.getObject(mdsId);
			mdsService.deleteObject(mdsServer);
		}

	}

	/**
	 * Maintains the relation kept for BES servers older than Constants.BES_RELATION_VERSION. The
	 * BES server named by the row's ServerConfigId is added when it is older, and every other
	 * older BES server in the set is removed. Servers at or above that version are left for
	 * updateMDSRelationNew. It returns whether the set changed.
	 */
	@SuppressWarnings("deprecation")
	private boolean updateMDSRelationOld(MDSServerDBBean mdsServer, int serverConfigId) throws BESServiceException {

		BESService besService = getServiceRegistry().getService(BESService.class);

		boolean update = false;

		Set<BESServerDBBean> besServers = mdsServer.getBesServers();

		BESServerDBBean besServer = null;

		// With ServerConfigId 0 (SQL NULL also reads as 0) no lookup is done and besServer stays
		// null, so the loop below removes every older BES server from the set.
		if (serverConfigId != 0) {
			try {
				besServer = besService.getBESServerById(Long.valueOf(serverConfigId),
						Long.valueOf(getBesSqlServerId()));
				Version besVersion = Version.valueOf(besServer.getVersion());
				if (besVersion.compareTo(Constants.BES_RELATION_VERSION) < 0) {
					if (!besServers.contains(besServer)) {
						besServers.add(besServer);
						update |= true;
						this.logger.info(
								"added new relation between MDS " + mdsServer.getId() + " and BES " + besServer.getId());
					}
				} else {
					// A server at or above the relation version is not kept through this path, so
					// the loop below judges every candidate by its version alone.
					besServer = null;
				}
			} catch (ItemNotFoundException e) {
			}
		}

		// A copy is iterated because candidates are removed from the live set inside the loop.
		for (BESServerDBBean besServerCandidate : new HashSet<BESServerDBBean>(besServers)) {
			if (besServerCandidate.equals(besServer)) {
				continue;
			}
			Version besVersion = Version.valueOf(besServerCandidate.getVersion());
			if (besVersion.compareTo(Constants.BES_RELATION_VERSION) < 0) {
				besServers.remove(besServerCandidate);
				update |= true;
				this.logger.info(
						"removed relation between MDS " + mdsServer.getId() + " and BES " + besServerCandidate.getId());
			}
		}

		return update;
	}

	/**
	 * Syncs the relations with BES servers at or above Constants.BES_RELATION_VERSION against the
	 * RelationSCMDS rows for this MDS. Servers named by a row are added when they are not already
	 * related, and newer servers in the set that have no row are removed. It returns false without
	 * any query when the table is absent.
	 */
	private boolean updateMDSRelationNew(MDSServerDBBean mdsServer, Connection besSqlServerConnection)
			throws SQLException {
		if (!this.hasRelationSCMDS) {
			return false;
		}

		BESService besService = getServiceRegistry().getService(BESService.class);

		this.logger.debug("checking relationship between MDS and BES servers with version >= "
				+ Constants.BES_RELATION_VERSION);

		boolean update = false;
		// Starts as every newer BES server in the set; each one confirmed by a RelationSCMDS row
		// is taken out, so what remains had no row and is removed afterwards.
		Set<BESServerDBBean> unrelatedBesServers = new HashSet<BESServerDBBean>();
		for (BESServerDBBean besServer : mdsServer.getBesServers()) {
			Version besVersion = Version.valueOf(besServer.getVersion());
			if (besVersion.compareTo(Constants.BES_RELATION_VERSION) >= 0) {
				unrelatedBesServers.add(besServer);
			}
		}

		PreparedStatement pstmt = besSqlServerConnection.prepareStatement(SELECT_MDS_SERVER_RELATION);
		pstmt.setInt(1, mdsServer.getId().getId());

		ResultSet rs = pstmt.executeQuery();
		try {
			while (rs.next()) {
				int serverConfigId = rs.getInt("ServerConfigId");
				try {
					BESServerDBBean besServer = besService
							.getBESServerById(new BESServerDBBean.Id(Long.valueOf(serverConfigId),
									Long.valueOf(getBesSqlServerId())));
					// An already related server is only marked as confirmed. Example: the set
					// holds newer servers A and B and the rows name A and C, so A is confirmed, C
					// is added and B is removed.
					if (unrelatedBesServers.contains(besServer)) {
						unrelatedBesServers.remove(besServer);
						continue;
					}
					mdsServer.getBesServers().add(besServer);
					update |= true;
					this.logger.info("added new relation between MDS " + mdsServer.getId() + " and BES " + besServer.getId());
				} catch (ItemNotFoundException e) {
				}
			}
		} finally {
			rs.close();
			pstmt.close();
		}

		if (unrelatedBesServers.size() > 0) {
			mdsServer.getBesServers().removeAll(unrelatedBesServers);
			update |= true;
			// The isInfoEnabled check avoids building the log messages when info logging is off.
			if (this.logger.isInfoEnabled()) {
				for (BESServerDBBean besServer : unrelatedBesServers) {
					this.logger.info(
							"removed relation between MDS " + mdsServer.getId() + " and BES " + besServer.getId());
				}
			}
		}
		return update;
	}

}
