package lotus.domino;

import java.util.Date;

/** Stand-in for the Lotus Domino Java API (NCSO.jar): only the members the monitor and the web app call. */
public interface DateTime {
	Date toJavaDate() throws NotesException;
}
