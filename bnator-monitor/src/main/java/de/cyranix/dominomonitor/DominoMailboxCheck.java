/*
 * Copies directory and mailbox figures from a Domino server into the records of its mail server
 * and of its BES users. If no DominoMailServer is linked to the server, it does nothing. It opens
 * names.nsf once, saves the directory's title and size on the mail server, and then runs doUser
 * for each BES user whose mail server matches. doUser shares the open directory database and
 * DbDirectory, and the finally block in doDominoWork recycles both.
 */
package de.cyranix.dominomonitor;

import com.drarivel.serviceregistry.ServiceException;
import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.materials.ModuleTaskConfig;
import de.cyranix.materials.bes.BESUserDBBean;
import de.cyranix.materials.domino.DominoServer;
import de.cyranix.materials.mail.DominoMailServer;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.bes.BESService;
import de.cyranix.services.bes.BESUserFilter;
import de.cyranix.services.bes.BESUserFilterRestriction;
import de.cyranix.services.mail.MailServerService;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DominoMailboxCheck extends DominoMonitorTask {
	private final Log logger = LogFactory.getLog(DominoMailboxCheck.class);

	DominoMailboxCheck(ModuleTaskConfig config,
			ServiceRegistry serviceRegistry) {
		super(config, serviceRegistry);
	}

	public void doDominoWork(Session session, DominoServer dominoServer) {		
		
		MailServerService mailServerService = getServiceRegistry().getService(MailServerService.class);
		BESService besService = getServiceRegistry().getService(BESService.class);
		DominoMailServer dominoMailServer;
		try {
			dominoMailServer = mailServerService.getDominoMailServerByDominoServer(dominoServer);
		} catch (ItemNotFoundException e) {
			// Servers with no linked mail server are skipped without any log message.
			return;
		}
		logger.info("checking Domino mailbox data for DominoMailServer "
				+ dominoMailServer.getId());
		
		Database database = null;
		DbDirectory dir = null;
		try {

			dir = session.getDbDirectory(null);
			database = dir.openDatabase("names.nsf");

			String title = database.getTitle();
			double size = database.getSize();

			dominoMailServer.setDirectoryTitle(title);
			// The size is read as a double and cast, so any fraction is cut off.
			dominoMailServer.setDirectorySize((long) size);
			mailServerService.updateMailServer(dominoMailServer);

			BESUserFilter filter = besService.createBESUserFilter();
			filter.add(BESUserFilterRestriction.eq(BESUserFilter.Field.MAIL_SERVER, dominoMailServer));
			
			Iterable<BESUserDBBean> besUsers = besService.getBESUserIterable(filter);

			for (BESUserDBBean besUser : besUsers) {
				try {
					doUser(besUser, database, dir);
				} catch (NotesException e) {
					logger.warn("error getting mailbox information for user "
							+ besUser.getDisplayName() + ": " + e.getMessage());
				}
			}

		} catch (NotesException e) {
			logger.error("error during domino mailbox check: " + e.getMessage());
		} finally {
			try {
				if (database != null) {
					database.recycle();
				}
				if (dir != null) {
					dir.recycle();
				}
			} catch (NotesException e) {
				logger.warn("error releasing names.nsf: " + e.getMessage());
			}
		}
	}

	/**
	 * Finds the user's Person document by mail address, opens the mail file named in it, and
	 * copies size, quota, warning size, document count, title and mail domain onto the BES user
	 * before saving it. A user is skipped if they have no SMTP address or no matching Person
	 * document.
	 */
	private void doUser(BESUserDBBean besUser, Database database, DbDirectory dir)
			throws NotesException, ServiceException {
		BESService besService = getServiceRegistry().getService(BESService.class);
		
		if (besUser.getMailboxSMTPAddress() == null) {
			logger.warn("skipping user " + besUser.getDisplayName()
					+ " because of missing MailboxSMTPAddr");
			return;
		}

		// escape the address for use inside a formula string literal
		String searchString = "Type = \"Person\" & @LowerCase(InternetAddress) = \""
				+ besUser.getMailboxSMTPAddress().toLowerCase().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		DocumentCollection documents = database.search(searchString);

		Document document = documents.getFirstDocument();
		if (document == null) {
			logger.warn("skipping user " + besUser.getDisplayName()
					+ " because of missing Document in names.nsf");
			documents.recycle();
			return;
		}

		String mailFile = document.getItemValueString("MailFile");
		// MailFile is a path relative to the server's directory and is opened through the same
		// DbDirectory as names.nsf.
		Database mailDatabase = dir.openDatabase(mailFile);
		
		String mailDomain = document.getItemValueString("MailDomain");
		
		double size = mailDatabase.getSize();
		
		int sizeQuota = mailDatabase.getSizeQuota();
		long sizeWarning = mailDatabase.getSizeWarning();
		int count = mailDatabase.getAllDocuments().getCount();
		String title = mailDatabase.getTitle();
		
		// The mail database is released as soon as its figures are read and before the user is
		// saved.
		mailDatabase.recycle();
		
		besUser.setMailboxSize((long) size);
		besUser.setTotalItems(count);
		besUser.setMailboxDisplayName(title);
		besUser.setMailDomain(mailDomain);
		besUser.setSizeQuota(sizeQuota);
		besUser.setSizeWarning(sizeWarning);
		besService.updateBESUser(besUser);
		document.recycle();
		documents.recycle();
		
		logger.debug("updated domino information for user "
				+ besUser.getDisplayName());
	}

}
