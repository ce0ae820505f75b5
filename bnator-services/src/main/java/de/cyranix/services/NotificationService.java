/*
 * Declares storage and lookup of notification records. Records can be added, fetched by id, listed
 * per user id, deleted by id, queried by time window and search text, and purged before a cutoff.
 * Only getNotificationById also declares ItemNotFoundException for a missing id.
 */
package de.cyranix.services;

import de.cyranix.materials.NotificationDBBean;

import java.util.Date;
import java.util.GregorianCalendar;

public interface NotificationService {
	public void addNotification(NotificationDBBean notification)
			throws NotificationServiceException;

	public NotificationDBBean getNotificationById(Long id)
			throws NotificationServiceException, ItemNotFoundException;

	public NotificationDBBean[] getNotificationsForUser(Long userId)
			throws NotificationServiceException;

	public void deleteNotification(Long id)
			throws NotificationServiceException;

	/**
	 * Queries by time window and search string.
	 */
	public NotificationDBBean[] getNotifications(Date from, Date to,
			String search) throws NotificationServiceException;

	public void deleteNotificationsBefore(GregorianCalendar before)
			throws NotificationServiceException;
}
