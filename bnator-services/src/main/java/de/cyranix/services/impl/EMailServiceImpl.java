/*
 * Sends email over SMTP using settings read from the ConfigService found in the registry. The mail
 * Session is built lazily: newMessage and sendEMail call initEMail while the session is null, so a
 * missing or incomplete configuration is tried again on the next call. sendEMail(Message) sets the
 * configured sender, connects a fresh transport and closes it afterwards. The BES-user overload
 * builds a localized plain-text body addressed to the user's mailbox and passes it to
 * sendEMail(Message). Failures are logged and reported as null or false instead of being thrown.
 */
package de.cyranix.services.impl;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.services.ConfigService;
import de.cyranix.services.EMailService;
import de.cyranix.services.LanguageService;
import de.cyranix.services.crypto.PasswordService;

import java.util.Arrays;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

class EMailServiceImpl implements EMailService {

	private static final Logger logger = Logger.getLogger(EMailServiceImpl.class);

	private ServiceRegistry registry;
	/**
	 * Set once host and sender are configured, and used as the From address of every message sent.
	 */
	private String fromAddress;
	/**
	 * Stays null until initEMail succeeds; the public methods test it to decide whether mail can
	 * be sent.
	 */
	private Session session;

	EMailServiceImpl(ServiceRegistry registry) {
		this.registry = registry;
	}

	private void initEMail() {
		try {
			ConfigService configservice = registry.getService(ConfigService.class);

			final String smtpHost = (String) configservice.getValue(ConfigService.ConfigKey.SMTP_HOST);
			final String smtpFromAddress = (String) configservice.getValue(ConfigService.ConfigKey.SMTP_FROM_ADDRESS);
			final String smtpAuth = (String) configservice.getValue(ConfigService.ConfigKey.SMTP_AUTH);
			final String smtpUser = (String) configservice.getValue(ConfigService.ConfigKey.SMTP_USER);
			final String smtpPassEncrypted = (String) configservice.getValue(ConfigService.ConfigKey.SMTP_PASSWORD);
			// The stored password is encrypted and is decrypted here before it is used for
			// authentication.
			final String smtpPass = PasswordService.getInstance().decrypt(smtpPassEncrypted);

			// Both host and sender address are required; without them the session stays null.
			if (smtpHost == null || smtpHost.length() == 0 || smtpFromAddress == null
					|| smtpFromAddress.length() == 0) {
				logger.warn("Email not configured. Sending emails is unavailable");
			} else {
				fromAddress = smtpFromAddress;

				final Properties props = new Properties();
				props.setProperty("mail.transport.protocol", "smtp");
				props.setProperty("mail.host", smtpHost);

				// SMTP authentication is on only when the stored flag is exactly the text 1.
				final boolean useSmtpAuth = (smtpAuth != null) && ("1".equals(smtpAuth));

				if (useSmtpAuth) {
					// If authentication is requested but no user or password is set, no session is
					// created.
					if ((smtpUser == null) || (smtpUser.length() == 0) || (smtpPass == null)) {
						logger.warn("Email authentication not configured. Sending emails is unavailable");
					} else {
						props.setProperty("mail.smtp.auth", "true");

						Authenticator auth = new SMTPAuthenticator(smtpUser, smtpPass);
						// Session.getDefaultInstance reuses a JVM-wide default session once one
						// exists, so later properties and authenticators may not take effect.
						session = Session.getDefaultInstance(props, auth);
					}
				} else {
					session = Session.getDefaultInstance(props, null);
				}
			}
		} catch (Exception e) {
			// Any error while reading the configuration leaves the session null, so the next call
			// tries again.
			logger.error("failed to initialize mail service: " + e.getMessage());
			logger.debug(e.getMessage(), e);
		}

		if (logger.isDebugEnabled()) {
			CommandMap commandMap = CommandMap.getDefaultCommandMap();
			logger.debug("known mime types: " + Arrays.toString(commandMap.getMimeTypes()));
		}
	}

	/**
	 * Returns the fixed user name and password whenever the mail session asks for credentials.
	 */
	private static class SMTPAuthenticator extends Authenticator {
		private String username;
		private String password;

		public SMTPAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Message> T newMessage(Class<T> klass) {
		if (session == null) {
			initEMail();
		}
		if (session == null) {
			return null;
		}

		// Only MimeMessage is supported; any other class gives null.
		if (klass.equals(MimeMessage.class)) {
			return (T) new MimeMessage(session);
		} else {
			return null;
		}
	}

	public boolean sendEMail(Message message) {
		if (session == null) {
			initEMail();
		}
		if (session == null) {
			return false;
		}

		try {
			Transport transport = session.getTransport();

			try {
				// The From address is always overwritten with the configured sender.
				message.setFrom(new InternetAddress(fromAddress));
				if (!transport.isConnected()) {
					transport.connect();
				}
				transport.sendMessage(message, message.getAllRecipients());
				return true;
			} catch (MessagingException e) {
				logger.error("failed to send email: " + e.getMessage());
				logger.debug(e.getMessage(), e);
				return false;
			} finally {
				try {
					transport.close();
				} catch (MessagingException e) {
				}
			}
		} catch (NoSuchProviderException e) {
			// Having no SMTP transport provider is reported as false without any logging.
			return false;
		}
	}

	public boolean sendEMail(BESUserDBBean besUser, String subject, String messageBody) {
		MimeMessage message = newMessage(MimeMessage.class);
		// mail service not configured
		if (message == null) {
			return false;
		}

		// The body text is chosen in the user's language and combines the display name with the
		// given text; the subject is used as given.
		final int language = LanguageService.getInstance().getUserLanguage(besUser);

		final String content = LanguageService.getString(language, "email.besuser.body", new Object[]{
				besUser.getDisplayName(), messageBody});
		try {
			message.setSubject(subject);
			message.setContent(content, "text/plain");
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(besUser.getMailboxSMTPAddress()));
			return sendEMail(message);
		} catch (MessagingException e) {
			logger.error("failed to send email: " + e.getMessage());
			logger.debug(e.getMessage(), e);
			return false;
		}
	}
}
