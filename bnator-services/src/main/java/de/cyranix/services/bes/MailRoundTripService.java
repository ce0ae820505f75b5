package de.cyranix.services.bes;

import com.drarivel.hibernate.services.ObjectService;

import de.cyranix.materials.bes.BESServerDBBean;
import de.cyranix.materials.bes.MailRoundTripMail;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Object service for round-trip test mails, keyed by an Integer.
 */
public interface MailRoundTripService extends ObjectService<MailRoundTripMail, Integer>
{

	/**
	 * Looks a mail up by its message id.
	 */
	public MailRoundTripMail getMailRoundTripMail(String messageId) throws MailRoundTripServiceException;

	public Iterator<MailRoundTripMail> getMailRoundTripMails(BESServerDBBean besServer) throws MailRoundTripServiceException;

	/**
	 * Get the sent MailRoundTripMail objects with no received date yet.
	 *
	 * @param before Only mails sent before this date are considered.
	 * @return The unreceived mails.
	 */
	public List<MailRoundTripMail> getUnreceivedMails(Date before);

	/**
	 * Removes mails older than the given date.
	 */
	public void deleteMailRoundTripMails(Date before) throws MailRoundTripServiceException;

}
