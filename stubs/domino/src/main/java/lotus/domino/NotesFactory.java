package lotus.domino;

import stubs.domino.FolderSession;

/**
 * Stand-in for the Lotus Domino Java API (NCSO.jar): a DIIOP session to "host:port" is a session
 * on the data folder of that server (stubs.domino.FolderSession, see README).
 */
public class NotesFactory {
	public static Session createSession(String server, String user, String password) throws NotesException {
		return FolderSession.open(server, user, password);
	}
}
