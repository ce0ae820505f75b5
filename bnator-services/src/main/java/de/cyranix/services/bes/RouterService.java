/*
 * Declares add, update, delete and lookup operations for router records, keyed by a router id
 * together with a BES SQL server id. The single lookups take that pair or a BES server pair and
 * may raise ItemNotFoundException. The array queries cover all routers, one SQL server or one
 * host. getRouterMap indexes one SQL server's routers by RouterDBBean.Id.
 */
package de.cyranix.services.bes;

import de.cyranix.materials.RouterDBBean;
import de.cyranix.services.ItemNotFoundException;

import java.util.Map;

public interface RouterService
{

	public void addRouter(RouterDBBean routerDBBean) throws RouterServiceException;

	public void updateRouter(RouterDBBean routerDBBean) throws RouterServiceException;

	public void deleteRouter(Long routerId, Long besSqlServerId) throws RouterServiceException;

	public RouterDBBean getRouter(Long routerId, Long besSqlServerId) throws RouterServiceException, ItemNotFoundException;

	public RouterDBBean getRouterForBESServer(Long besServerId, Long besSqlServerId) throws RouterServiceException, ItemNotFoundException;

	public RouterDBBean[] getRouters() throws RouterServiceException;

	public RouterDBBean[] getRoutersForBESSqlServerId(Long sqlServerId) throws RouterServiceException;

	public RouterDBBean[] getRoutersByHostId(Long hostId) throws RouterServiceException;

	public Map<RouterDBBean.Id, RouterDBBean> getRouterMap(Long sqlServerId) throws RouterServiceException;

}
