package de.cyranix.services.idokorro;

import de.cyranix.materials.idokorro.IdokorroUser;

/**
 * Adds, deletes and looks up Idokorro users; getIdokorroUsers takes the id of the requesting user.
 */
public interface IdokorroUserService {

	/**
	 * Legt einen neuen User an
	 * 
	 * @param user
	 *            neuer User
	 * @throws IdokorroUserServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public void addIdokorroUser(IdokorroUser user) throws IdokorroUserServiceException;

	/**
	 * Löscht einen User
	 * 
	 * @param user
	 *            zu löschender User
	 * @throws IdokorroUserServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public void deleteIdokorroUser(IdokorroUser user) throws IdokorroUserServiceException;

	/**
	 * Liefert den User mit bestimmter Id zurück
	 * 
	 * @param id
	 *            id des zu suchen Users
	 * @return gefundener User
	 * @throws IdokorroUserServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public IdokorroUser getIdokorroUser(String id) throws IdokorroUserServiceException;

	/**
	 * Liefert alle User zurück
	 * 
	 * @return Array mit Usern
	 * @throws IdokorroUserServiceException
	 *             wenn ein unerwarteter Fehler auftrat
	 */
	public IdokorroUser[] getIdokorroUsers(Integer userId) throws IdokorroUserServiceException;

}
