/*
 * Keeps the routers held by RouterService in line with the ServerBBRMap rows of one BES SQL server
 * database. The stored routers are loaded into a map keyed by router id plus BES SQL server id.
 * Each row removes its entry from that map and is then updated field by field, or added as a new
 * router, with its host resolved or created as a HostDBBean. Entries still in the map after the
 * loop had no row and are deleted.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.RouterDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.RouterService;
import de.cyranix.services.host.HostService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;

class BESRouterCheck extends BESDBCheck {

	private final Log logger;

	BESRouterCheck(LoggerFactory logFactory) {
		this.logger = logFactory.getLog(BESRouterCheck.class);
	}

	/** {@inheritDoc} */
	@Override
	protected void execute(Connection besSqlServerConnection) throws SQLException {
		HostService hostService = getServiceRegistry().getService(HostService.class);
		RouterService routerService = getServiceRegistry().getService(RouterService.class);

		this.logger.debug("Checking Routers");

		// Matched entries are removed from this map during the loop, so at the end it holds only
		// routers that are no longer listed.
		Map<RouterDBBean.Id, RouterDBBean> routerMap = routerService.getRouterMap(getBesSqlServerId());

		String statement = "SELECT Id, ServerConfigId, Host, Port, Sequence FROM ServerBBRMap";
		
		PreparedStatement pstmt = besSqlServerConnection.prepareStatement(statement);
		try {
		ResultSet serversResultSet = pstmt.executeQuery();
		while (serversResultSet.next()) {
			Long id = serversResultSet.getLong(1);
			Long serverConfigId = serversResultSet.getLong(2);
			String host = serversResultSet.getString(3);
			int port = serversResultSet.getInt(4);
			int sequence = serversResultSet.getInt(5);

			RouterDBBean.Id identifier = new RouterDBBean.Id(id, getBesSqlServerId());
			if (routerMap.containsKey(identifier)) {
				RouterDBBean router = routerMap.remove(identifier);
				boolean changed = false;
				// A stored hostname that differs from the listed host is re-resolved to a host,
				// creating the host if unknown.
				if (!Objects.equals(router.getHostname(), host)) {
					HostDBBean hostDBBean = null;
					try {
						hostDBBean = hostService.getHost(host);
					} catch (ItemNotFoundException e) {
						hostDBBean = new HostDBBean();
						hostDBBean.setHost(host);
						hostDBBean.setActive(true);
						hostDBBean.setUnreachable(false);
						hostDBBean.setAveragePingTime(0);
						hostService.addHost(hostDBBean);
					}
					// Both the host id and the hostname are stored, and the hostname is what the
					// next run compares against.
					router.setHostId(hostDBBean.getId());
					router.setHostname(host);
					changed = true;
				}
				if (router.getBesServerId() != serverConfigId) {
					changed = true;
					router.setBesServerId(serverConfigId);
				}
				if (router.getPort() != port) {
					changed = true;
					router.setPort(port);
				}
				if (router.getSequence() != sequence) {
					changed = true;
					router.setSequence(sequence);
				}
				// updateRouter is called only when at least one field differed.
				if (changed) {
					routerService.updateRouter(router);
				}
			} else {
				// A new router always resolves its host; an unknown host is added as active and
				// reachable with zero ping time before its id is read.
				HostDBBean hostDBBean = null;
				try {
					hostDBBean = hostService.getHost(host);
				} catch (ItemNotFoundException e) {
					hostDBBean = new HostDBBean();
					hostDBBean.setHost(host);
					hostDBBean.setActive(true);
					hostDBBean.setUnreachable(false);
					hostDBBean.setAveragePingTime(0);
					hostService.addHost(hostDBBean);
				}

				RouterDBBean router = new RouterDBBean();
				router.setId(identifier);
				router.setBesServerId(serverConfigId);
				router.setHostId(hostDBBean.getId());
				router.setHostname(host);
				router.setPort(port);
				router.setSequence(sequence);
				routerService.addRouter(router);
			}
		}
		} finally {
			pstmt.close();
		}
		// Each router left in the map had no ServerBBRMap row in this run and is deleted by its
		// numeric id and BES SQL server id.
		for (Iterator<RouterDBBean> iter = routerMap.values().iterator(); iter.hasNext();) {
			RouterDBBean router = iter.next();
			routerService.deleteRouter(router.getId().getId(), router.getBesSqlServerId());
		}
		this.logger.debug("Checking Routers finished");
	}

}
