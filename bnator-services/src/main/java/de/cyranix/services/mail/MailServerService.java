/*
 * Service contract for mail servers keyed by Long ids, covering generic MailServer records along
 * with Exchange and Domino variants. Lookups that must find exactly one server declare
 * ItemNotFoundException next to MailServerServiceException. Callers must therefore tell a missing
 * match apart from a service failure. List lookups return arrays, except the by-host lookup, which
 * returns a List. The Exchange- and Domino-specific add and update methods are deprecated.
 */
package de.cyranix.services.mail;

import de.cyranix.materials.HostDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.materials.mail.ExchangeServer;
import de.cyranix.materials.mail.MailServer;
import de.cyranix.materials.mail.MailServerPermissions;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.ServerService;

import java.util.List;

public interface MailServerService extends ServerService<MailServer, Long, MailServerPermissions> {

	public void addMailServer(MailServer server) throws MailServerServiceException;

	public void updateMailServer(MailServer server) throws MailServerServiceException;

	public void deleteMailServer(Long id) throws MailServerServiceException;

	public MailServer[] getMailServers() throws MailServerServiceException;

	public MailServer[] getMailServersWithoutHost() throws MailServerServiceException;

	public MailServer getMailServerById(Long id) throws MailServerServiceException, ItemNotFoundException;

	/**
	 * Returns a List instead of an array, so a host id can map to several mail servers.
	 */
	public List<MailServer> getMailServersByHostId(Long hostId) throws MailServerServiceException;

	/**
	 * Needs both the BES server id and the BES SQL server id to select the servers.
	 */
	public MailServer[] getMailServersForBESServer(Long besServerId, Long besSqlServerId) throws MailServerServiceException;

	public MailServer getMailServerByServerDN(String serverDN) throws MailServerServiceException, ItemNotFoundException;

	@Deprecated
	public void addExchangeServer(ExchangeServer exchangeServer) throws MailServerServiceException;

	@Deprecated
	public void updateExchangeServer(ExchangeServer exchangeServer) throws MailServerServiceException;

	public ExchangeServer[] getExchangeServers() throws MailServerServiceException;

	/**
	 * Declares only ItemNotFoundException, so callers need not handle MailServerServiceException
	 * for this host lookup.
	 */
	public ExchangeServer getExchangeServer(HostDBBean host) throws ItemNotFoundException;

	public ExchangeServer getExchangeServerByHostId(Long hostId) throws MailServerServiceException, ItemNotFoundException;

	public ExchangeServer getExchangeServerByMailServerId(Long mailServerId) throws MailServerServiceException,
			ItemNotFoundException;

	@Deprecated
	public void addDominoServer(DominoMailServer dominoServer) throws MailServerServiceException;

	@Deprecated
	public void updateDominoServer(DominoMailServer dominoServer) throws MailServerServiceException;

	public DominoMailServer[] getDominoServers() throws MailServerServiceException;

	/**
	 * Takes a primitive long, so a null host id cannot be passed here, unlike
	 * getExchangeServerByHostId.
	 */
	public DominoMailServer getDominoServerByHostId(long hostId) throws MailServerServiceException, ItemNotFoundException;

	public DominoMailServer getDominoServerByMailServerId(long id) throws MailServerServiceException, ItemNotFoundException;

	public DominoMailServer getDominoMailServerByDominoServer(DominoServer dominoServer) throws MailServerServiceException,
			ItemNotFoundException;

	/**
	 * Count of BlackBerry users for the given mail server id.
	 */
	public long getBlackBerryUserCount(Long mailServerId) throws MailServerServiceException;
}
