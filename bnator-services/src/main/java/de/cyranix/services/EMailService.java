package de.cyranix.services;

import de.cyranix.materials.bes.BESUserDBBean;

import javax.mail.Message;

/**
 * service interface to send emails
 * 
 *
 */
public interface EMailService {

	/**
	 * create and return a new {@link Message} of given type
	 * 
	 * @param <T>
	 * @param type the type of {@link Message} to create
	 * @return created {@link Message}
	 */
	public abstract <T extends Message> T newMessage(Class<T> type);

	/**
	 * send an email
	 * 
	 * @param message the {@link Message} to send
	 * @return true on success, false on failure
	 */
	public abstract boolean sendEMail(Message message);

	/**
	 * send an email to given {@link BESUserDBBean} with given text and subject
	 * 
	 * @param user the {@link BESUserDBBean} to send message to
	 * @param subject the email subject
	 * @param text the email text 
	 * @return true on success, false on failure
	 */
	public abstract boolean sendEMail(BESUserDBBean user, String subject, String text);

}
