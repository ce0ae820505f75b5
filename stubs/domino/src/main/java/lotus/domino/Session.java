package lotus.domino;

import java.util.Date;
import java.util.Vector;

/** Stand-in for the Lotus Domino Java API (NCSO.jar): only the members the monitor and the web app call. */
public interface Session {
	DateTime createDateTime(Date date) throws NotesException;

	String getNotesVersion() throws NotesException;

	/** The formula's result for the document (null for none), e.g. @Modified or @Now. */
	Vector evaluate(String formula, Document document) throws NotesException;

	Database getDatabase(String server, String database) throws NotesException;

	DbDirectory getDbDirectory(String server) throws NotesException;

	String getServerName() throws NotesException;

	String getUserName() throws NotesException;

	void recycle() throws NotesException;

	String sendConsoleCommand(String server, String command) throws NotesException;
}
