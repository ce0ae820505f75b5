package de.cyranix.services.idokorro;

import de.cyranix.materials.idokorro.IdokorroManagedHost;

/**
 * Looks up, adds and removes managed hosts; lookups are by user id or by host id, and
 * getManagedHost returns null when nothing matches.
 */
public interface IdokorroManagedHostService {

	/**
	 * Liefert alle von diesem User verwalteten Rechner
	 * 
	 * @param userId
	 *            id des Users
	 * @return Liste aller von ihm verwalteten Rechner
	 * @throws IdokorroManagedHostServiceException
	 *             wenn ein interner Fehler auftrat
	 */
	public IdokorroManagedHost[] getIdokorroManagedHosts(Integer userId) throws IdokorroManagedHostServiceException;

	/**
	 * Fügt einen neuen Rechner hinzu
	 * 
	 * @param managedHost
	 *            der neue Rechner
	 * @throws IdokorroManagedHostServiceException
	 *             wenn ein interner Fehler auftrat
	 */
	public void addIdokorroManagedHost(IdokorroManagedHost managedHost) throws IdokorroManagedHostServiceException;

	/**
	 * Löscht einen Rechner
	 * 
	 * @param managedHost
	 *            zu löschender Rechner
	 * @throws IdokorroManagedHostServiceException
	 *             wenn ein interner Fehler auftrat
	 */
	public void deleteIdokorroManagedHost(IdokorroManagedHost managedHost) throws IdokorroManagedHostServiceException;

	/**
	 * Liefert den verwaltetten Rechner mit bestimmter Id zurück; null wenn
	 * nicht gefunden
	 * 
	 * @param id
	 *            zu suchende id
	 * @return gefundener Rechner
	 * @throws IdokorroManagedHostServiceException
	 *             wenn ein interner Fehler auftrat
	 */
	public IdokorroManagedHost getManagedHost(String id) throws IdokorroManagedHostServiceException;
}
