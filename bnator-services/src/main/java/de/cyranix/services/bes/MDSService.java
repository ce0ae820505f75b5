/*
 * Extends the generic ObjectService for MDS server records with lookups by host id, by BES server
 * and by BES SQL server.
 */
package de.cyranix.services.bes;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MDSServerDBBean;

import java.util.List;

public interface MDSService extends ObjectService<MDSServerDBBean, MDSServerDBBean.Id>
{

	public MDSServerDBBean[] getMDSServers(Long hostId) throws MDSServiceException;

	public MDSServerDBBean[] getMDSServers(BESServerDBBean besServer) throws MDSServiceException;

	/**
	 * Unlike its siblings, this method declares no MDSServiceException.
	 */
	public List<MDSServerDBBean> getMDSPushServers(BESSqlServerDBBean besSqlServer);

	public List<MDSServerDBBean.Id> getMDSServerIds(BESSqlServerDBBean besSqlServer) throws MDSServiceException;

}
