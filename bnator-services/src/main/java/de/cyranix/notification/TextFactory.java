package de.cyranix.notification;

import java.util.Locale;

/**
 * Produces subject and message text lazily, for whichever locale the recipient uses.
 */
interface TextFactory
{
	/**
	 * Gets the subject according to the locale.
	 * 
	 * @param locale
	 * 		The locale.
	 * @return The subject.
	 */
	public String getSubject(Locale locale);

	/**
	 * Gets the message according to the locale.
	 * 
	 * @param locale
	 * 		The locale.
	 * @return The message.
	 */
	public String getMessage(Locale locale);
}
