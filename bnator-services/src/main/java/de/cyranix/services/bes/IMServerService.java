/*
 * Declares add, update, delete and lookup operations for IM server records, keyed by an IM server
 * id together with a BES SQL server id. The single lookups take that pair or a BES server pair and
 * may raise ItemNotFoundException. The array queries cover all servers, one SQL server or one
 * host. The map methods index servers by IMServerIdentifier.
 */
package de.cyranix.services.bes;

import de.cyranix.db.materials.identifier.IMServerIdentifier;
import de.cyranix.materials.IMServerDBBean;
import de.cyranix.services.ItemNotFoundException;

import java.util.Map;

public interface IMServerService
{

    public void addIMServer(IMServerDBBean server) throws IMServerServiceException;

    public void updateIMServer(IMServerDBBean server) throws IMServerServiceException;

    public void deleteIMServer(Long imServerId, Long besSqlServerId) throws IMServerServiceException;

    public IMServerDBBean getIMServer(Long imServerId, Long besSqlServerId) throws IMServerServiceException,
            ItemNotFoundException;

    public IMServerDBBean getIMServerForBESServer(Long besServerId, Long besSqlServerId)
            throws IMServerServiceException, ItemNotFoundException;

    public IMServerDBBean[] getIMServers() throws IMServerServiceException;

    public IMServerDBBean[] getIMServersForBESSqlServer(Long sqlServerId) throws IMServerServiceException;

    public IMServerDBBean[] getIMServersByHostId(Long hostId) throws IMServerServiceException;

    public Map<IMServerIdentifier, IMServerDBBean> getImServerMap() throws IMServerServiceException;

    public Map<IMServerIdentifier, IMServerDBBean> getImServerMap(Long sqlServerId) throws IMServerServiceException;
}
