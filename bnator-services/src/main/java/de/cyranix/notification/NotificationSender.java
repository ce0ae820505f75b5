/*
 * Runnable that stores one notification through the NotificationService and then dispatches it by
 * its transport type, email going through the EMailService. Both services are looked up from the
 * registry when run executes, not at construction.
 */
package de.cyranix.notification;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.NotificationDBBean;
import de.cyranix.services.EMailService;
import de.cyranix.services.NotificationService;
import de.cyranix.services.NotificationServiceException;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class NotificationSender implements Runnable
{

	private final Log logger = LogFactory.getLog(NotificationSender.class);
	private ServiceRegistry serviceRegistry;
	private NotificationDBBean notification;

	NotificationSender(ServiceRegistry serviceRegistry, NotificationDBBean notification)
	{
		this.serviceRegistry = serviceRegistry;
		this.notification = notification;
	}

	public void run()
	{
		// Storing comes first: if addNotification throws, nothing is dispatched and the error is
		// only logged.
		NotificationService notificationService = serviceRegistry.getService(NotificationService.class);
		try
		{
			notificationService.addNotification(notification);
			// Case labels need compile-time constants, so the TRANSPORT_ values must stay constant
			// expressions; an unknown type is only logged, and the notification stays stored.
			switch(notification.getTransportType())
			{
				case NotificationDBBean.TRANSPORT_EMAIL:
					sendEmailNotification(notification);
					break;
				case NotificationDBBean.TRANSPORT_SMS:
					sendSMSNotification(notification);
					break;
				case NotificationDBBean.TRANSPORT_PUSH:
					sendPushNotification(notification);
					break;
				default:
					logger.warn("unknown transport type");
			}
		}
		catch(NotificationServiceException e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Any failure, including a receiver string that InternetAddress rejects, is caught and logged
	 * here so run never sees it; a null message from newMessage ends the send without a log entry.
	 */
	private void sendEmailNotification(NotificationDBBean notification)
	{
		EMailService eMailService = serviceRegistry.getService(EMailService.class);
		try
		{
			MimeMessage message = eMailService.newMessage(MimeMessage.class);
			if(message == null)
			{
				return;
			}
			message.setContent(notification.getMessage(), "text/plain");
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(notification.getReceiver()));
			message.setSubject(notification.getSubject());
			logger.debug("sending email notification '" + notification.getSubject() + "' to " + notification.getReceiver());
			eMailService.sendEMail(message);
		}
		catch(Exception e)
		{
			logger.error("failed to send email: " + e.getMessage(), e);
		}
	}

	private void sendPushNotification(NotificationDBBean notification)
	{
		// TODO: implement me
	}

	private void sendSMSNotification(NotificationDBBean notification)
	{
		// TODO: implement me
	}

	protected NotificationDBBean getNotification()
	{
		return notification;
	}

}
